/*
 * Refreshes every home-screen widget placed through WidgetProvider with current weather. For each
 * widget id, buildUpdate reads a '*'-separated record saved under "widget"+id, shows the city,
 * sets a background, builds an OpenWeatherMap query and hands it to a WidgetTask. Each task
 * fetches and parses the data off the main thread, then fills in temperatures and icon, wires the
 * two tap targets and pushes the views through the shared manager field.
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

public class WidgetService extends Service {

	/**
	 * Set in buildUpdate before any task starts and read later by every task's onPostExecute to
	 * push its views.
	 */
	AppWidgetManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate();
        // A killed service is not recreated; the next start request runs a fresh round of updates.
        return START_NOT_STICKY;
    }

    private void buildUpdate() {
        
        manager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
        int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
        final int N = allWidgetIds.length;
        // A finished task stops the service, so without one it stops here.
        boolean started = false;
        
        for (int i=0; i<N; i++) {
            int awID = allWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(),R.layout.widget_layout);
			String unito;
			
			MyPreferences mp=new MyPreferences();
			// getDeg true selects metric units, otherwise imperial.
			if (mp.getDeg(getApplicationContext()))
				unito="units=metric";
			else
				unito="units=imperial";
            
			String wkey="widget"+awID;
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					"weather", Context.MODE_PRIVATE);
			String winfo=prefs.getString(wkey, "notfound");
			if (!winfo.equals("notfound"))
			{
				// The record must yield at least five fields (city, city id, latitude, longitude,
				// background number) or the index reads throw; the literal text "null" marks an
				// absent field.
				String info[]=winfo.split("\\*");
				String city=info[0];
				String cityid=info[1];
				String lat=info[2];
				String lon=info[3];
				String bgno=info[4];
				remoteViews.setTextViewText(R.id.wcity, city);
            	try {
					// Reads the static drawable field "wigt" plus the background number by
					// reflection; a number with no such field is caught and logged, leaving the
					// layout's own background.
					remoteViews.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.class.getField("wigt"+bgno).getInt(0));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}


				String qc=null;
				
				// The query prefers the city id, then coordinates, then the name. "New York, US"
				// splits into "New York" and "US", joins as "New York,US" and encodes with the
				// comma kept, giving "&q=New%20York,US".
				if (cityid!=null && !cityid.equals("null")) {
				 qc="&id="+cityid;
				} else
				if (lat!=null && !lat.equals("null")) {
					qc="&lat="+lat+"&lon="+lon;
				} else
				if (city!=null && !city.equals("null")) {
					String[] sa=city.split("\\, ");
					String sloc=sa[0];
					if (sa.length>1)
						sloc+=","+sa[1];
					qc="&q="+Uri.encode(sloc, ",");
				}
				
				String citynow="http://api.openweathermap.org/data/2.5/weather?"+unito+qc;
				WidgetTask tw=new WidgetTask(remoteViews,awID);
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
    
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo netInfo = null;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = mConnectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }	
    
    public class WidgetTask extends AsyncTask<String, Void, WeatherD> {
    	
    	int awid;
    	RemoteViews rview;
    	
    	public WidgetTask(RemoteViews rv,int aid){
    		rview=rv;
    		awid=aid;
    	}
    	
    	@Override
    	protected WeatherD doInBackground(String... params) {
    		
			// With no active connected or connecting network no request is made and null goes to
			// onPostExecute.
			if (checkInternetConnection(getApplicationContext())) {
				WeatherHttpClient wclient = new WeatherHttpClient();
				String data = wclient.getWeatherData(params[0]);
				return WidgetJsonOpen.parse(data);
			}
			else
			{
				return null;
			}
    	}

    	
    	@Override
    	protected void onPostExecute(WeatherD wd) {

        	// A null result skips the values but still installs the tap actions and pushes the
        	// city and background already set.
        	if (wd!=null) {
        		// Values arrive as text and are rounded to whole degrees: temp "21.6", max "25.4"
        		// and min "18.5" show "22°" and "25°/19°".
        		rview.setTextViewText(R.id.wtemp, Math.round(Float.parseFloat(wd.temperature.getTemp()))+"°");
        		rview.setTextViewText(R.id.wtemphl, Math.round(Float.parseFloat(wd.temperature.getMaxTemp()))+"°"+"/"+Math.round(Float.parseFloat(wd.temperature.getMinTemp()))+"°");

				try {
					// The icon drawable is found by reflection as "mc" plus IconValidator's
					// result; a missing field is caught and the default image stays.
					if (wd.currentCondition.getIconID()!=null)
						rview.setImageViewResource(R.id.wigticon, R.drawable.class.getField("mc"+IconValidator.validate(wd.currentCondition.getIconID())).getInt(0));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
        	}
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            rview.setOnClickPendingIntent(R.id.wigtlayout, pIntent);

            // The refresh button broadcasts an update request to WidgetProvider carrying only this
            // widget's id.
            Intent clickIntent = new Intent(getApplicationContext(),WidgetProvider.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { awid });
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rview.setOnClickPendingIntent(R.id.wigtrefresh, pendingIntent);

            manager.updateAppWidget(awid, rview);
            stopSelf();
    	}
    }
    
}
