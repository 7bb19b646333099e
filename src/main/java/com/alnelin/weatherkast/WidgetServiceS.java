/*
 * Refreshes every home-screen widget of WidgetProviderS with current weather from OpenWeatherMap.
 * For each widget id, buildUpdate reads that widget's saved location from the "weather"
 * preferences and sets the city name and background. It then builds a request URL and starts a
 * WidgetTask. The task downloads and parses the data in the background, then sets the temperature,
 * icon and click action and pushes the views. The shared manager field, set in buildUpdate before
 * any task starts, is what the tasks use to push their views.
 */
package com.alnelin.weatherkast;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetServiceS extends Service {
	/**
	 * Assigned in buildUpdate and read by every WidgetTask's onPostExecute.
	 */
	AppWidgetManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		buildUpdate();
		// The system will not recreate the service after killing it; only a new start intent runs
		// it again.
		return START_NOT_STICKY;
	}

	private void buildUpdate() {
		manager = AppWidgetManager.getInstance(this);
		ComponentName thisWidget = new ComponentName(this,
				WidgetProviderS.class);
		int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
		final int N = allWidgetIds.length;
		// A finished task stops the service, so without one it stops here.
		boolean started = false;
		for (int i = 0; i < N; ++i) {
			int awID = allWidgetIds[i];

			RemoteViews rview = new RemoteViews(this.getPackageName(),
					R.layout.widget_layouts);
			String unito;
			MyPreferences mp = new MyPreferences();
			if (mp.getDeg(getApplicationContext())) {
				unito = "units=metric";
			} else {
				unito = "units=imperial";
			}
			String wkey = "widget" + awID;
			SharedPreferences wpr = getApplicationContext().getSharedPreferences(
					"weather", Context.MODE_PRIVATE);

			// Stored as "city*cityid*lat*lon*background"
			String winfo = wpr.getString(wkey, "notfound");

			if (!(winfo.equals("notfound"))) {
				// The saved value must hold at least five star-separated fields, or indexing
				// splitr[4] throws.
				String[] splitr = winfo.split("\\*");
				String city = splitr[0];
				String cityid = splitr[1];
				String lat = splitr[2];
				String lon = splitr[3];
				String bgno = splitr[4];
				rview.setTextViewText(R.id.wcity, city);
				
				try {
					// Looks up the drawable by field name, so bgno "3" selects R.drawable.wigt3;
					// if no such field exists the exception is logged and the layout keeps its
					// default background.
					rview.setInt(R.id.wigtlayout, "setBackgroundResource",
							R.drawable.class.getField("wigt" + bgno).getInt(0));
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (NoSuchFieldException e1) {
					e1.printStackTrace();
				}
				String citynow;
				String qc = null;
				// The literal text "null" marks an absent field. The city id is preferred, then
				// latitude/longitude, then the city name. If all three are absent, qc stays null
				// and the URL ends with the text "null".
				if (cityid != null && (!(cityid.equals("null")))) {
					qc = "&id=" + cityid;
				} else if (lat != null && (!(lat.equals("null")))) {
					qc = "&lat=" + lat + "&lon=" + lon;
				} else if (city != null && (!(city.equals("null")))) {
					// "London, GB" splits into ["London", "GB"] and becomes "London,GB". Passing
					// "," as allowed keeps the comma unescaped in "&q=London,GB".
					String[] parts = city.split("\\, ");
					String query;
					if (parts.length > 1)
						query = parts[0] + "," + parts[1];
					else
						query = parts[0];
					qc = "&q=" + Uri.encode(query, ",");
				}

				citynow = "http://api.openweathermap.org/data/2.5/weather?"
						+ unito + qc;

				// Each widget gets its own RemoteViews and task, so updates for different ids do
				// not share view state.
				WidgetTask tw = new WidgetTask(rview, awID);

				tw.execute(citynow);
				started = true;
			}
		}
		if (!started) {
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Returns false when there is no active network, so callers skip the download rather than
	 * attempt it.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs one widget's fetch off the main thread, then applies the result to that widget's views
	 * on the main thread.
	 */
	public class WidgetTask extends AsyncTask<String, Void, WeatherD> {
		RemoteViews rview;
		int awid;

		public WidgetTask(RemoteViews rview, int awid) {
			this.rview = rview;
			this.awid = awid;
		}

		@Override
		protected WeatherD doInBackground(String... args) {
			if (checkInternetConnection(getApplicationContext())) {
				WeatherHttpClient client = new WeatherHttpClient();
				String result = client.getWeatherData(args[0]);
				return WidgetJsonOpen.parse(result);
			} else {
				// A null result still reaches onPostExecute, which then only attaches the click
				// action and pushes the city and background already set.
				return null;
			}
		}

		@Override
		protected void onPostExecute(WeatherD w) {
			if (w != null) {
				// The temperature text is parsed and rounded, so "12.6" shows as "13°".
				rview.setTextViewText(R.id.wtemp, String.valueOf(Math
						.round(Float.parseFloat(w.temperature.getTemp())))
						+ "\u00B0");
				try {
					// The icon drawable is the field named "mc" plus the validated icon id.
					if (w.currentCondition.getIconID()!=null){
					rview.setImageViewResource(R.id.wigticon, R.drawable.class
							.getField(
									"mc"
											+ IconValidator
													.validate(w.currentCondition
															.getIconID()))
							.getInt(0));}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, 0);
			rview.setOnClickPendingIntent(R.id.wigtlayout, pIntent);
			manager.updateAppWidget(awid, rview);
			// stopSelf without a start id ends the service as soon as any one task finishes.
			stopSelf();
		}
	}

}
