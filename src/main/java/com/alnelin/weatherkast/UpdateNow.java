/*
 * Loads stored current-weather rows for the given display names on a background thread, then on
 * the UI thread turns each row into a rounded temperature label and an icon for the matching entry
 * in MainActivity.locationA. When a row matches the entry at the first index of the messenger's
 * getAbposition(), it also builds a new WeatherD, publishes it as MainActivity.weatherpop, fills
 * the main condition and temperature views and starts the icon animation. The database opened in
 * doInBackground is kept in a field so onPostExecute can close it after reading the cursor.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

public class UpdateNow extends AsyncTask<String, Void, Cursor> {

	/**
	 * Gives the target list index through getAbposition().get(0) and, through getOrigin(), which
	 * matching rule the list update below uses.
	 */
	Messenger lsearch;
	Context context;
	NowDataBase database;
	UpdateNow(Context context,Messenger lsearch) {
		this.lsearch = lsearch;
		this.context=context;
	}

	@Override
	protected Cursor doInBackground(String... params) {
		// Opened on the worker thread and left open, because the returned cursor still reads from
		// it until onPostExecute closes both.
		database=new NowDataBase(context);
		Cursor c= database.getByDisplay(params,null);
		return c;
	}

	@Override
	protected void onPostExecute(Cursor c) {
		try {
			if (c != null && c.getCount() > 0) {
				// Resets to before the first row so moveToNext visits every row, whatever position
				// the cursor was left at.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					Location l = new Location();
					l.setDisplay(c.getString(c.getColumnIndex("DISPLAY")));
					float floattempt =  Float.parseFloat(c.getString(c.getColumnIndex("TEMP")));
					// Math.round rounds half up, so "12.6" gives "13°" and "-2.5" gives "-2°"; a
					// TEMP that is not numeric throws NumberFormatException, which the catch below
					// does not cover.
					String currentT = Math.round(floattempt)+ "°";
					l.setTemp(currentT);
					l.setLongitude(c.getString(c.getColumnIndex("LONGITUDE")));
					l.setLatitude(c.getString(c.getColumnIndex("LATITUDE")));
					l.setIcon(c.getString(c.getColumnIndex("ICONID")));
					// A row counts as the selected location only when both the display text and
					// the latitude string equal those of the entry at getAbposition().get(0).
					if (l.getDisplay().equals(
							MainActivity.locationA.get(lsearch.getAbposition().get(0)).getDisplay())) {
						if (l.getLatitude()
								.equals(MainActivity.locationA.get(
										lsearch.getAbposition().get(0))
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
							MainActivity.weatherpop = w;
							String condt=w.currentCondition.getDescription();
							// Capitalises only the first letter, so "light rain" becomes "Light
							// rain"; an empty description throws StringIndexOutOfBoundsException,
							// which the IndexOutOfBoundsException catch takes, ending the loop
							// early.
							MainActivity.cond.setText(Character.toUpperCase(condt.charAt(0)) + condt.substring(1));
							MainActivity.temp.setText(currentT);
							String ico = w.currentCondition.getIconID();
							NowAnimation.animate(context,MainActivity.flnow, ico);
							// Reveals the detail view only when it exists, is hidden, and vpop is
							// null.
							if ((MainActivity.tdetail != null)
									&& (MainActivity.tdetail.getVisibility() == View.INVISIBLE)
									&& (MainActivity.vpop == null)) {
								MainActivity.tdetail.setVisibility(View.VISIBLE);
							}
						}
					}
					// With origin 3 only the selected entry can change, and its display is
					// compared ignoring case; otherwise the first entry anywhere in the list with
					// equal display and latitude takes the new temperature and icon.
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
				// One refresh after all rows, so the list redraws once per query.
				MainActivity.adapter.notifyDataSetChanged();
			}
		}catch(IndexOutOfBoundsException e){
			// An empty getAbposition() or a position past the end of locationA also lands here.
			e.printStackTrace();
		}
		c.close();
		database.closedb();
	}
}
