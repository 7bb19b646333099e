/*
 * Reads the daily and then the hourly forecast rows for one display name and shows them in the two
 * fragment lists. Rows are kept only if their latitude equals that of the location at the
 * Messenger's first abposition index. Matching rows become WeatherD objects in dailyWeather and
 * hourlyWeather. The daily list is published with false and the hourly list with true, and
 * onProgressUpdate swaps the matching fragment's list and notifies its adapter. The same Messenger
 * is passed to LinkCreation when a download is triggered.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Loads the daily and hourly weather of a location from the databases and
 * shows it in the daily and hourly fragment lists. When no daily rows exist
 * and the location was stamped less than five minutes ago, a new download
 * link is created.
 */
public class UpdateDayHour extends AsyncTask<String, Boolean, String> {

	/**
	 * Written in doInBackground and read in onProgressUpdate. Each is replaced by a fresh list
	 * before its query, so the views never see leftovers from an earlier run.
	 */
	ArrayList<WeatherD> dailyWeather, hourlyWeather;
	Messenger messenger;
	Context context;

	UpdateDayHour(Context context, Messenger messenger) {
		this.messenger = messenger;
		this.context = context;
	}

	@Override
	protected void onProgressUpdate(Boolean... check) {
		if (check[0]) {
			FragmentHour.aw = hourlyWeather;
			FragmentHour.la.notifyDataSetChanged();
		} else {
			FragmentDay.aw = dailyWeather;
			FragmentDay.la.notifyDataSetChanged();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String[] dis;
		// With one parameter it is the display name itself. Otherwise the parameters are indexed
		// by the selected position, e.g. params {"A","B","C"} with abposition[0] = 1 gives dis
		// {"B"}.
		if (params.length == 1) {
			dis = new String[] { params[0] };
		} else {
			dis = new String[] { params[messenger.getAbposition()
					.get(0)] };
		}
		DailyDatabase dailyDB = null;
		HourlyDatabase hourDB = null;
		Cursor cursor = null, hourlyCursor = null;

		// get Daily weather
		try {
			dailyDB = new DailyDatabase(context);
			cursor = dailyDB.getByDisplay(dis, null);

			dailyWeather = new ArrayList<WeatherD>();
			if (cursor != null && cursor.getCount() > 0) {
				// add daily weather objects to ArrayList
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					// getByDisplay filters by display name only, so two saved locations with the
					// same name are separated here by latitude.
					if (MainActivity.locationA.get(
							messenger.getAbposition().get(0))
							.getLatitude().equals(
									cursor.getString(cursor
											.getColumnIndex("LATITUDE")))) {
						WeatherD currentWeather = new WeatherD();

						currentWeather.currentCondition
								.setDescription(cursor.getString(cursor
										.getColumnIndex("DESCRIPTION")));
						currentWeather.currentCondition.setIconID(cursor
								.getString(cursor
										.getColumnIndex("ICONID")));
						currentWeather.currentCondition
								.setHumidity(cursor.getString(cursor
										.getColumnIndex("HUMIDITY")));
						currentWeather.currentCondition
								.setPressure(cursor.getString(cursor
										.getColumnIndex("PRESSURE")));
						currentWeather.location.setTime(cursor.getLong(cursor
								.getColumnIndex("TIME")));
						currentWeather.temperature.setMinTemp(cursor
								.getString(cursor
										.getColumnIndex("MINTEMP")));
						currentWeather.temperature.setMaxTemp(cursor
								.getString(cursor
										.getColumnIndex("MAXTEMP")));
						currentWeather.wind
								.setSpeed(cursor.getString(cursor
										.getColumnIndex("WINDSPEED")));
						currentWeather.wind
								.setCode(cursor.getString(cursor
										.getColumnIndex("WINDCODE")));
						currentWeather.clouds.setPercent(cursor.getInt(cursor
								.getColumnIndex("CLOUD")));
						currentWeather.rain
								.setAmount(cursor.getString(cursor
										.getColumnIndex("RAIN")));
						currentWeather.snow
								.setAmount(cursor.getString(cursor
										.getColumnIndex("SNOW")));
						currentWeather.clouds.setProbability(cursor
								.getString(cursor
										.getColumnIndex("CHANCE")));

						dailyWeather.add(currentWeather);
					}
				}
				// Published even if no row passed the latitude filter, which leaves the daily view
				// with an empty list.
				publishProgress(false);
			} else {
				if (System.currentTimeMillis()
						- MainActivity.locationA.get(
								messenger.getAbposition().get(0))
								.getTimeStamp() < 300000) {
					// The empty daily list is still published after this, so the view clears while
					// the new download is under way.
					LinkCreation linkC = new LinkCreation();
					linkC.createlink(context, messenger);
				}
				publishProgress(false);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		cursor.close();
		dailyDB.closedb();

		// get Hourly weather
		try {
			hourDB = new HourlyDatabase(context);
			hourlyCursor = hourDB.getByDisplay(dis, null);

			hourlyWeather = new ArrayList<WeatherD>();
			if (hourlyCursor != null && hourlyCursor.getCount() > 0) {
				// add hour weather objects to ArrayList
				hourlyCursor.moveToPosition(-1);
				while (hourlyCursor.moveToNext()) {
					if (MainActivity.locationA.get(
							messenger.getAbposition().get(0))
							.getLatitude().equals(
									hourlyCursor.getString(hourlyCursor
											.getColumnIndex("LATITUDE")))) {
						WeatherD hourWeather = new WeatherD();

						hourWeather.currentCondition
								.setDescription(hourlyCursor.getString(hourlyCursor
										.getColumnIndex("DESCRIPTION")));
						hourWeather.currentCondition.setIconID(hourlyCursor
								.getString(hourlyCursor
										.getColumnIndex("ICONID")));
						hourWeather.currentCondition
								.setHumidity(hourlyCursor.getString(hourlyCursor
										.getColumnIndex("HUMIDITY")));
						hourWeather.location.setTime(hourlyCursor.getLong(hourlyCursor
								.getColumnIndex("TIME")));
						hourWeather.temperature
								.setTemp(hourlyCursor.getString(hourlyCursor
										.getColumnIndex("TEMP")));

						hourlyWeather.add(hourWeather);
					}
				}
				publishProgress(true);
			} else {
				// Always published, so the hourly view shows an empty list when no rows exist.
				publishProgress(true);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		hourlyCursor.close();
		hourDB.closedb();

		return null;
	}

}
