/*
 * Runs in the background over the given forecast URLs, downloading and parsing each daily
 * forecast. When a response names a city, the stored daily rows of the matching saved place are
 * replaced with the new days. The messenger's abposition list maps each URL's index to an index in
 * MainActivity.locationA, so it needs at least as many entries as there are URLs.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Fetches daily forecasts for each URL and stores them in DailyDatabase. The first URL may also
 * refresh FragmentDay.
 */
public class TaskDay extends AsyncTask<String, Integer, String> {

	DailyDatabase db;
	Messenger messenger;
	Context context;
	ArrayList<WeatherD> weatherList;

	TaskDay(Context context,Messenger messenger){
		this.messenger=messenger;
		this.context=context;
	}

	/**
	 * weatherList is written on the background thread just before publishProgress, so it already
	 * holds the parsed days when this runs on the UI thread.
	 */
	protected void onProgressUpdate(Integer...progress){
			FragmentDay.aw=weatherList;
			FragmentDay.la.notifyDataSetChanged();
	}

	@Override
	protected String doInBackground(String... params) {
		try{
		// Without a connection nothing is fetched, and the task returns null.
		if(MainActivity.checkInternetConnection(context)){
			db = new DailyDatabase(context);
			int counter=0;
			// counter walks messenger's abposition in step with params, as in TaskHour.
			for(String x:params){
			ArrayList<WeatherD> awd = JsonOpenDaily.parse((new WeatherHttpClient()).getWeatherData(x));
			if(awd!=null){
				// Only the first URL can refresh the page, and only when no tab is selected (-1)
				// or the selected tab is the first tracked position.
				if(messenger.isUpdatepage()&&(counter==0)){
					int index=MainActivity.ab.getSelectedNavigationIndex();
				if(index==-1||index==messenger.getAbposition().get(0)){
				weatherList=awd;
				publishProgress(1);}
			    }
			if(awd.size()>0&&awd.get(0).location.getCity()!=null){
					int p=messenger.getAbposition().get(counter);
					// Deleting by display name and latitude first makes a re-fetch replace the
					// place's rows instead of adding a second copy of each day.
					db.deleteDL(MainActivity.locationA.get(p).getDisplay(), MainActivity.locationA.get(p).getLatitude());
					for(int i=0;i<awd.size();i++){
						WeatherD w=awd.get(i);
						db.addDataShort(MainActivity.locationA.get(p).getDisplay(), MainActivity.locationA.get(p).getLatitude(), w.location.getTime(),
								w.currentCondition.getDescription(), w.currentCondition.getIconID(), w.currentCondition.getHumidity(), w.currentCondition.getPressure(),
								w.temperature.getMinTemp(), w.temperature.getMaxTemp(), w.wind.getSpeed(), w.wind.getCode(), w.clouds.getPercent(),
								w.rain.getAmount(), w.snow.getAmount(), w.clouds.getProbability());
					}
			}
			}
			counter++;
			}
			db.closedb();
		}
		} catch (IndexOutOfBoundsException e){
		e.printStackTrace();
		db.closedb();
		}
		return null;
		}
}
