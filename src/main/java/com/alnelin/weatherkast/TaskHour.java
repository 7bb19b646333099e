/*
 * Downloads hourly forecasts, stores them in the hourly database under the matching saved
 * locations, and can push the first result into FragmentHour's list. The n-th URL belongs to the
 * entry at abposition(n) in MainActivity.locationA, so the index list must line up with the
 * execute arguments. When MainActivity.cleartable exceeds 5, it also prunes the now, daily and
 * hourly tables and resets the count.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

public class TaskHour extends AsyncTask<String, Integer, String> {

	HourlyDatabase db;
	Messenger messenger;
	Context context;
	ArrayList<WeatherD> weatherList;
	
	
	TaskHour(Context context,Messenger messenger){
		this.messenger=messenger;
		this.context=context;
	}
	
	/**
	 * This runs on the UI thread after publishProgress and shows whatever is in weatherList, so
	 * that field must be set before publishing.
	 */
	protected void onProgressUpdate(Integer...progress){
			
			FragmentHour.aw=weatherList;
			FragmentHour.la.notifyDataSetChanged();
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		try{
		if(MainActivity.checkInternetConnection(context)){	
			db = new HourlyDatabase(context);
			int counter=0;
			
			for(String x:params){
			ArrayList<WeatherD> awh = JsonOpenHourly.parse((new WeatherHttpClient()).getWeatherData(x));
			
			
			
			if(awh!=null){
				// Only the first URL's list can replace the visible one; -1 means no navigation
				// item is selected.
				if(messenger.isUpdatepage()&&(counter==0)){
					int index=MainActivity.ab.getSelectedNavigationIndex();
				if(index==-1||index==messenger.getAbposition().get(0)){
				weatherList=awh;	
				publishProgress(1);}
			    }
				
			// An empty list throws IndexOutOfBoundsException here, which the catch turns into
			// closing the database and ending the task.
			if(awh.get(0).location.getCity()!=null){
					
					// Old rows are deleted by display name and latitude before inserting, so
					// repeated runs do not pile up duplicates.
					db.deleteDL((MainActivity.locationA.get(messenger.getAbposition().get(counter)).getDisplay()), MainActivity.locationA.get(messenger.getAbposition().get(counter)).getLatitude());
				
				
					for(int i=0;i<awh.size();i++){
						int p=messenger.getAbposition().get(counter);
					   // Stamping each item with the saved entry's display and coordinates makes
					   // the stored rows match the keys that deleteDL uses.
					   awh.get(i).location.setDisplay(MainActivity.locationA.get(p).getDisplay());
						
						awh.get(i).location.setLongitude(MainActivity.locationA.get(p).getLongitude());
						awh.get(i).location.setLatitude(MainActivity.locationA.get(p).getLatitude());
					    
					 
					    db.addDataShort(awh.get(i).location.getCity(), awh.get(i).location.getRegion(), awh.get(i).location.getCityid(), awh.get(i).location.getDisplay(),awh.get(i).location.getLongitude(), awh.get(i).location.getLatitude() , awh.get(i).location.getTime(),
								awh.get(i).currentCondition.getDescription(),awh.get(i).currentCondition.getIconID() , awh.get(i).currentCondition.getHumidity(),awh.get(i).temperature.getTemp());
						    
					}
			}
			}
			// counter rises once per URL even when parsing fails, which keeps it aligned with
			// abposition.
			counter++;   
			}
			if(MainActivity.cleartable>5){
				// The same array, holding every saved latitude in list order, is passed to
				// deleteRows on all three databases.
				String lat[] = new String[MainActivity.locationA.size()];
				for(int i=0;i<MainActivity.locationA.size();i++){
					lat[i] = MainActivity.locationA.get(i).getLatitude();
				}
				NowDataBase nd = new NowDataBase(context);
				nd.deleteRows(lat);
				nd.closedb();
				DailyDatabase dd= new DailyDatabase(context);
				dd.deleteRows(lat);
				dd.closedb();
				db.deleteRows(lat);
				MainActivity.cleartable=0;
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
