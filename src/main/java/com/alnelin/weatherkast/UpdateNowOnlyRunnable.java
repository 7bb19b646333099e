/*
 * Does the same query-and-apply work as UpdateNowOnly, but as a plain Runnable, so the caller
 * chooses the thread; all view and list changes are posted to MainActivity.tmhandler. Only rows
 * matching the selected entry (display and latitude at getAbposition().get(0)) have any effect:
 * each fills the caller's WeatherD and posts one update of the views, weatherpop, that entry's
 * temperature and icon, and the list adapter. A locked database leaves the cursor null, so the run
 * only closes the database.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.widget.TextView;

public class UpdateNowOnlyRunnable implements Runnable {

	Messenger ms;
	Context context;
	WeatherD w;
	TextView condition;
	TextView temp;
	String[] display;
	NowDataBase database;

	UpdateNowOnlyRunnable(String[] display, Context context,
			Messenger ms, TextView condition, TextView temp,
			WeatherD weatherpopf) {
		this.ms = ms;
		this.context = context;
		this.condition = condition;
		this.temp = temp;
		this.w = weatherpopf;
		this.display = display;
	}

	@Override
	public void run() {
		database=new NowDataBase(context);
		// Starts as null so a locked-database failure skips the loop and still reaches the close
		// steps.
		Cursor c = null;
		try {
			c = database.getByDisplay(display, null);
		} catch (SQLiteDatabaseLockedException e1) {
			e1.printStackTrace();
		}
		try {
			if (c != null && c.getCount() > 0) {
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					// Final so the posted Runnable can read it after this loop iteration and the
					// cursor have moved on.
					final Location l = new Location();
					l.setDisplay(c.getString(c
							.getColumnIndex("DISPLAY")));
					float floattempt =  Float.parseFloat(c.getString(c
							.getColumnIndex("TEMP")));
					// For example "7.5" rounds to 8 and becomes "8°".
					String currentT = Math.round(floattempt)+ "°";
					l.setTemp(currentT);
					l.setLongitude(c.getString(c
							.getColumnIndex("LONGITUDE")));
					l.setLatitude(c
							.getString(c.getColumnIndex("LATITUDE")));
					l.setIcon(c.getString(c.getColumnIndex("ICONID")));
					if (l.getDisplay().equals(
							MainActivity.locationA
									.get(ms.getAbposition().get(0))
									.getDisplay())) {
						if (l.getLatitude()
								.equals(MainActivity.locationA
										.get(ms
												.getAbposition().get(0))
										.getLatitude())) {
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
							// Values are copied out of the cursor into l and w before posting,
							// because the cursor is closed at the end of run() and may already be
							// closed when the posted code executes.
							MainActivity.tmhandler.post(new Runnable() {
								@Override
								public void run() {
									// A null condition view skips the view, weatherpop and
									// animation updates, but the list entry below is still
									// updated.
									if (condition != null) {
										String condt = w.currentCondition
												.getDescription();
										condition.setText(Character
												.toUpperCase(condt.charAt(0))
												+ condt.substring(1));
										temp.setText(l.getTemp());
										if (MainActivity.ab
												.getSelectedNavigationIndex() == ms
												.getAbposition().get(0)) {
											MainActivity.weatherpop = w;
											if (MainActivity.locationA.get(
													ms
															.getAbposition()
															.get(0)).getIcon() != w.currentCondition
													.getIconID()) {
												String ico = w.currentCondition
														.getIconID();
												NowAnimation.animate(context,MainActivity.flnow,
														ico);
											}
										}
									}
									// Runs after the icon check above, so that check still sees
									// the entry's previous icon.
									MainActivity.locationA.get(
											ms.getAbposition().get(0))
											.setTemp(l.getTemp());
									MainActivity.locationA.get(
											ms.getAbposition().get(0))
											.setIcon(l.getIcon());
									MainActivity.adapter
											.notifyDataSetChanged();
								}
							});
						}
					}
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Only exceptions raised on this thread are caught; anything thrown inside the posted
			// Runnable happens later on the handler's thread.
			e.printStackTrace();
		}
		// The cursor may be null after a locked database, so it is closed only when present; the
		// database is closed in both cases.
		if (c != null) {
			c.close();
		}
		database.closedb();
	}
}
