/*
 * Follows the same query-then-apply flow as UpdateNow, but the selected location's row is written
 * into a WeatherD supplied by the caller and shown in the caller's condition and temperature views
 * rather than the main screen views. MainActivity.weatherpop and the icon animation change only
 * when the action bar's selected navigation index equals the target position, so refreshing a
 * location that is not on screen updates its views and list entry without changing what is shown.
 * Every row still refreshes temperature and icon in MainActivity.locationA.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

public class UpdateNowOnly extends AsyncTask<String, Void, Cursor> {

	Messenger lsearch;
	Context context;
	/**
	 * Filled in place, so whoever holds this WeatherD sees the new values; no new object is
	 * created.
	 */
	WeatherD w;
	TextView condition;
	TextView temp;
	NowDataBase database;
	UpdateNowOnly(Context context, Messenger l,TextView condition,
			TextView temp,WeatherD weatherpopf) {
		this.lsearch = l;
		this.context=context;
		this.condition=condition;
		this.temp=temp;
		this.w=weatherpopf;
	}

	@Override
	protected Cursor doInBackground(String... params) {
		// Kept in a field so onPostExecute, which runs after this on the UI thread, can close it
		// once the cursor is read.
		database=new NowDataBase(context);
		Cursor c= database.getByDisplay(params,null);
		return c;
	}

	@Override
	protected void onPostExecute(Cursor c) {
		try {
			if (c != null && c.getCount() > 0) {
				// Resets to before the first row so moveToNext visits every row.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					Location l = new Location();
					l.setDisplay(c.getString(c
							.getColumnIndex("DISPLAY")));
					float floattempt =  Float.parseFloat(c.getString(c.getColumnIndex("TEMP")));
					// For example "21.4" rounds to 21 and becomes "21°"; this label, not the raw
					// TEMP, goes to the temp view and the list.
					String currentT = Math.round(floattempt)+ "°";
					l.setTemp(currentT);
					l.setLongitude(c.getString(c
							.getColumnIndex("LONGITUDE")));
					l.setLatitude(c
							.getString(c.getColumnIndex("LATITUDE")));
					l.setIcon(c.getString(c.getColumnIndex("ICONID")));
					if (l.getDisplay().equals(
							MainActivity.locationA.get(
									lsearch.getAbposition().get(0))
									.getDisplay())) {
						if (l.getLatitude()
								.equals(MainActivity.locationA
										.get(lsearch.getAbposition().get(0))
										.getLatitude())) {
							// Overwrites each field of the caller's object; if several rows match
							// the selected entry, the last one wins.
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
							// A null condition view skips every screen update, including
							// weatherpop and the animation, while w is still filled.
							if (condition != null) {
								String condt=w.currentCondition.getDescription();
								condition.setText(Character.toUpperCase(condt.charAt(0))
										+ condt.substring(1));
								temp.setText(l.getTemp());
								// Only the location currently selected in the action bar may
								// replace weatherpop and restart the animation.
								if (MainActivity.ab.getSelectedNavigationIndex() == lsearch
										.getAbposition().get(0)) {
									MainActivity.weatherpop = w;
										String ico = w.currentCondition
									.getIconID();
									NowAnimation.animate(context,MainActivity.flnow,
									ico);
								}
							}
						}
					}
					// With origin 3 only the selected entry is updated, matched on display
					// ignoring case; otherwise the first exact display and latitude match in the
					// whole list is updated.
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
				MainActivity.adapter.notifyDataSetChanged();
			}
		} catch (IndexOutOfBoundsException e) {
			// Catches an empty getAbposition(), a stale position, or an empty description from the
			// capitalisation above.
			e.printStackTrace();
		}
		// The cursor is closed before the database it reads from.
		c.close();
		database.closedb();
	}
}
