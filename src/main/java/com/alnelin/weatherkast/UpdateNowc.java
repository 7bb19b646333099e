/*
 * Applies cursor rows the caller has already fetched to the shared location list, synchronously on
 * the calling thread, with no database or task of its own. update follows the same rules as
 * UpdateNow's post-execute step, building a new WeatherD for the selected entry and calling
 * setText on MainActivity views, so Android requires it on the UI thread. updatenowonly only
 * refreshes temperature and icon of matching list entries. Both skip rows with a null DISPLAY,
 * notify the adapter once after a non-empty cursor, and close the cursor they are given.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;

public class UpdateNowc {
	public UpdateNowc() {
	}

	/**
	 * Closes the cursor it is given, which may be null. With no try/catch, an empty getAbposition()
	 * or stale position throws to the caller.
	 */
	public void update(Context context, Cursor c, Messenger lsearch) {
		// An empty cursor skips the adapter refresh but still reaches the close below.
		if (c != null && c.getCount() > 0) {
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				// A row with a null display is skipped entirely, before Float.parseFloat reads its
				// TEMP.
				if (c.getString(c.getColumnIndex("DISPLAY")) != null) {
					Location l = new Location();
					l.setDisplay(c.getString(c
							.getColumnIndex("DISPLAY")));
					float floattempt =  Float.parseFloat(c.getString(c
							.getColumnIndex("TEMP")));
					// Math.round rounds half up, so "-0.4" gives "0°" and "3.5" gives "4°".
					String currentT = Math.round(floattempt)+ "°";
					l.setTemp(currentT);
					l.setLongitude(c.getString(c
							.getColumnIndex("LONGITUDE")));
					l.setLatitude(c
							.getString(c.getColumnIndex("LATITUDE")));
					l.setIcon(c.getString(c.getColumnIndex("ICONID")));
					// Selected-entry test: exact display and exact latitude against the entry at
					// getAbposition().get(0).
					if (l.getDisplay().equals(
							MainActivity.locationA.get(
									lsearch.getAbposition().get(0))
									.getDisplay())) {
						if (l.getLatitude()
								.equals(MainActivity.locationA
										.get(lsearch.getAbposition().get(0))
										.getLatitude())) {
							WeatherD w = new WeatherD();
							w.currentCondition.setDescription(c.getString(c
									.getColumnIndex("DESCRIPTION")));
							w.currentCondition.setHumidity(c.getString(c
									.getColumnIndex("HUMIDITY")));
							w.currentCondition.setPressure(c.getString(c
									.getColumnIndex("PRESSURE")));
							w.currentCondition.setIconID(c.getString(c
									.getColumnIndex("ICONID")));
							w.location.setSunrise(c.getLong(c
									.getColumnIndex("SUNRISE")));
							w.location.setSunset(c.getLong(c
									.getColumnIndex("SUNSET")));
							w.temperature.setTemp(c.getString(c
									.getColumnIndex("TEMP")));
							w.temperature.setMinTemp(c.getString(c
									.getColumnIndex("MINTEMP")));
							w.temperature.setMaxTemp(c.getString(c
									.getColumnIndex("MAXTEMP")));
							w.wind.setSpeed(c.getString(c
									.getColumnIndex("WINDSPEED")));
							w.wind.setCode(c.getString(c
									.getColumnIndex("WINDDEGREE")));
							w.clouds.setPercent(c.getInt(c
									.getColumnIndex("CLOUD")));
							w.rain.setAmount(c.getString(c
									.getColumnIndex("RAIN")));
							w.snow.setAmount(c.getString(c
									.getColumnIndex("SNOW")));
							w.clouds.setProbability(c.getString(c
									.getColumnIndex("CHANCE")));
							// Replaces weatherpop with a new object rather than mutating the
							// previous one, so any holder of the old reference keeps the old
							// values.
							MainActivity.weatherpop = w;
							String condt=w.currentCondition.getDescription();
							// Capitalises the first letter, "clear sky" becoming "Clear sky"; an
							// empty description throws StringIndexOutOfBoundsException straight to
							// the caller.
							MainActivity.cond.setText(Character
									.toUpperCase(condt.charAt(0))
									+ condt.substring(1));
							MainActivity.temp.setText(currentT);
							String ico = w.currentCondition
									.getIconID();
							NowAnimation.animate(context,MainActivity.flnow,ico);
						}
					}
					// With origin 3 only the selected entry can change, compared ignoring case on
					// display; otherwise the whole list is searched.
					if (lsearch.getOrigin() == 3) {
						if (MainActivity.locationA
								.get(lsearch.getAbposition().get(0))
								.getDisplay().equalsIgnoreCase(l.getDisplay())) {
							if (MainActivity.locationA
									.get(lsearch.getAbposition().get(0))
									.getLatitude().equals(l.getLatitude())) {
								MainActivity.locationA.get(
										lsearch.getAbposition().get(0)).setTemp(
										l.getTemp());
								MainActivity.locationA.get(
										lsearch.getAbposition().get(0)).setIcon(
										l.getIcon());
							}
						}
					} else {
						// Stays -1 when no entry has equal display and latitude, and the row then
						// changes nothing in the list.
						int position = -1;
						for (int i = 0; i < MainActivity.locationA.size(); i++) {
							if (MainActivity.locationA.get(i).getDisplay()
									.equals(l.getDisplay()))
								if (MainActivity.locationA.get(i).getLatitude()
										.equals(l.getLatitude())) {
									position = i;
									break;
								}
						}
						if (position != -1) {
							MainActivity.locationA.get(position).setTemp(
									l.getTemp());
							MainActivity.locationA.get(position).setIcon(
									l.getIcon());
						}
					}
				}
			}
			MainActivity.adapter.notifyDataSetChanged();
		}
		if (c != null) {
			c.close();
		}
	}

	/**
	 * For each row with a display, copies the rounded temperature and icon into the first list
	 * entry with equal display and latitude; it reads no longitude or weather details and never
	 * touches weatherpop or the main views, so it needs no messenger or context.
	 */
	public void updatenowonly(Cursor c) {
		if (c != null && c.getCount() > 0) {
			c.moveToPosition(-1);
			while (c.moveToNext()) {
				if (c.getString(c.getColumnIndex("DISPLAY")) != null) {
					Location l = new Location();
					l.setDisplay(c.getString(c
							.getColumnIndex("DISPLAY")));
					float floattempt =  Float.parseFloat(c.getString(c
							.getColumnIndex("TEMP")));
					String currentT = Math.round(floattempt)+ "°";
					l.setTemp(currentT);
					l.setLatitude(c
							.getString(c.getColumnIndex("LATITUDE")));
					l.setIcon(c.getString(c.getColumnIndex("ICONID")));
					int position = -1;
					for (int i = 0; i < MainActivity.locationA.size(); i++) {
						if (MainActivity.locationA.get(i).getDisplay()
								.equals(l.getDisplay()))
							if (MainActivity.locationA.get(i).getLatitude()
									.equals(l.getLatitude())) {
								position = i;
								break;
							}
					}
					// Rows with no matching entry are dropped without error.
					if (position != -1) {
						MainActivity.locationA.get(position).setTemp(
								l.getTemp());
						MainActivity.locationA.get(position).setIcon(
								l.getIcon());
					}
				}
			}
			// One adapter refresh per non-empty cursor, after all rows are applied.
			MainActivity.adapter.notifyDataSetChanged();
		}
		// Closes the cursor it was given, so callers must not use it afterwards.
		if (c != null) {
			c.close();
		}
	}
}
