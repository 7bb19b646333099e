/*
 * Refreshes every widget placed through WidgetProviderL, following the same steps as the plain
 * widget service but with the widget_layoutl layout and a scenic background chosen from the
 * weather. buildUpdate reads each widget's '*'-separated saved record, shows the city, builds an
 * OpenWeatherMap query and starts a WidgetTask. The task fetches and parses the weather off the
 * main thread, then sets temperatures, the small icon and a background image picked by icon id and
 * cropped by screen density. It pushes the views through the shared manager field and stops the
 * service.
 */
package com.alnelin.weatherkast;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

public class WidgetServiceL extends Service {

	/**
	 * Set in buildUpdate before any task starts and used by each task's onPostExecute to push its
	 * views.
	 */
	AppWidgetManager manager;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate();
        // A killed service is not restarted; the next start request runs a new round.
        return START_NOT_STICKY;
    }

    private void buildUpdate() {
        
        manager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, WidgetProviderL.class);
        int[] allWidgetIds = manager.getAppWidgetIds(thisWidget);
        final int N = allWidgetIds.length;
        // A finished task stops the service, so without one it stops here.
        boolean started = false;
        
        for (int i=0; i<N; i++) {
            int awID = allWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(this.getPackageName(),R.layout.widget_layoutl);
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
				// Only the first four fields (city, city id, latitude, longitude) are read here,
				// so a record with fewer than four makes the index reads throw; any further field
				// is ignored.
				String info[]=winfo.split("\\*");
				String city=info[0];
				String cityid=info[1];
				String lat=info[2];
				String lon=info[3];
				remoteViews.setTextViewText(R.id.wcity, city);


				String qc=null;
				
				// The query prefers the city id, then coordinates, then the name, where "Paris,
				// FR" becomes "&q=Paris,FR" with the comma left unencoded.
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

    /**
     * True only when an active network exists and is connected or connecting; with no active
     * network it returns false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo netInfo = null;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = mConnectivityManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }	
    
    /**
     * Carries one widget's views and id from buildUpdate through the fetch to the widget update;
     * doInBackground runs off the main thread and onPostExecute on it.
     */
    public class WidgetTask extends AsyncTask<String, Void, WeatherD> {
    	
    	int awid;
    	RemoteViews rview;
    	
    	public WidgetTask(RemoteViews rv,int aid){
    		rview=rv;
    		awid=aid;
    	}
    	
    	@Override
    	protected WeatherD doInBackground(String... params) {
    		
			// When offline no request is made and null goes to onPostExecute.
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

        	// A null result skips every value and background change but still installs the tap
        	// actions and pushes the city text.
        	if (wd!=null) {
        		// Text values are rounded to whole degrees: "21.6" shows "22°", and a max of
        		// "25.4" with a min of "18.5" shows "25°/19°".
        		rview.setTextViewText(R.id.wtemp, Math.round(Float.parseFloat(wd.temperature.getTemp()))+"°");
        		rview.setTextViewText(R.id.wtemphl, Math.round(Float.parseFloat(wd.temperature.getMaxTemp()))+"°"+"/"+Math.round(Float.parseFloat(wd.temperature.getMinTemp()))+"°");

				try {
					// The small icon is found by reflection as "mc" plus IconValidator's result,
					// and a missing field is caught and logged; the background choice below
					// matches the raw id instead.
					if (wd.currentCondition.getIconID()!=null)
						rview.setImageViewResource(R.id.wigticon, R.drawable.class.getField("mc"+IconValidator.validate(wd.currentCondition.getIconID())).getInt(0));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
        		
        		// mh is how many rows are cut from the background image's height, picked by exact
        		// match on screen density: 0.75 gives 125, 1 gives 150, 2 gives 250, 1.33125 gives
        		// 190, and any other density, such as 1.5 or 3, keeps 236. Each crop needs its
        		// start row no greater than mh and the image taller than mh.
        		int mh=236;
        		float dp=getResources().getDisplayMetrics().density;
				if (dp==0.75)
					mh=125;
				else if (dp==1)
					mh=150;
				else if (dp==2)
					mh=250;
				else if (dp==1.33125f)
					mh=190;

        		// A null icon id, like a code that matches no branch, leaves the layout's default
        		// background and image.
        		String icon=wd.currentCondition.getIconID()!=null ? wd.currentCondition.getIconID() : "";

				// For a 600-row image at density 2, mh is 250, so the crop starts at row 50 with
				// height 600 - 250 = 350, ending at row 399 inside the image because 50 is no more
				// than 250.
				if (icon.equals("01d")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_cs1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 50, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdclr);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);				
				
				} else if (icon.equals("01n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_csn1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnclr);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);				
					
				} else if (icon.equals("02d")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_pc1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 40, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdpc);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("02n")) {
					// The day image is drawn at alpha 100 of 255 over the night background, so
					// that background shows through.
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_pc1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 40, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnclr);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 100);
					
				} else if (icon.equals("03d")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_mc11);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdmc);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("03n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_mc11);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnclr);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 100);
					
				} else if (icon.equals("04d")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_c11);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 30, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy1);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("04n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_c11);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 30, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnclr);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 100);
					
				} else if (icon.equals("w50")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_cs1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 50, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("t50")) {
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewResource(R.id.wigtbgimg, R.drawable.a_wigt_thunder);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("09d") || icon.equals("10d") || icon.equals("r")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_rain1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("09n") || icon.equals("10n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_rain1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnrain);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 200);
					
				} else if (icon.equals("13d") || icon.equals("sn50")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_snow1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("13n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_snow1);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnrain);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 200);
					
				} else if (icon.equals("11d")) {
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewResource(R.id.wigtbgimg, R.drawable.a_wigt_thunder);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("11n")) {
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnrain);
					rview.setImageViewResource(R.id.wigtbgimg, R.drawable.a_wigt_thunder);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("50d")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_fog);
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), screen.getHeight()-mh);
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gdcldy);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
					
				} else if (icon.equals("50n")) {
					Bitmap screen = BitmapFactory.decodeResource(getResources(), R.drawable.a_fog);
					// This crop starts at row 140, so at least 140 rows are cut from its height to
					// fit inside the source image.
					Bitmap screenCropped = Bitmap.createBitmap(screen, 0, 140, screen.getWidth(), screen.getHeight()-Math.max(mh, 140));
					rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.gnrain);
					rview.setImageViewBitmap(R.id.wigtbgimg,screenCropped);
					rview.setInt(R.id.wigtbgimg, "setAlpha", 255);
				}             		
        	}
            // Tapping the widget body opens MainActivity.
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            rview.setOnClickPendingIntent(R.id.wigtlayout, pIntent);

            // The refresh button broadcasts an update request to WidgetProviderL carrying only
            // this widget's id.
            Intent clickIntent = new Intent(getApplicationContext(),WidgetProviderL.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { awid });
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            rview.setOnClickPendingIntent(R.id.wigtrefresh, pendingIntent);

            // The views are pushed before stopSelf, and every finished task asks the service to
            // stop.
            manager.updateAppWidget(awid, rview);
            stopSelf();
    	}
    }
    
}
