/*
 * Looks up a friend's coordinates and then starts the weather downloads for that friend's entry in
 * MainActivity.locationA, the slot named by the first index in the messenger's abposition list.
 * doInBackground writes the latitude and longitude straight into that shared entry. onPostExecute
 * then reads them back on the UI thread to build the request URLs. A successful lookup queries
 * weather by coordinates, and a failed one queries by the entry's display name.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFriendLocation extends AsyncTask<String, Void, String> {

	
	Context context;
	Messenger messenger;
	
	TaskFriendLocation(Context context,Messenger messenger){
		this.messenger=messenger;
		this.context=context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		// Only params[0] is used, so any further ids passed to execute are ignored.
		String url = "https://graph.facebook.com/"+params[0]+"?fields=location";
		
		String data = ((new WeatherHttpClient()).getWeatherData(url));
		if(data!=null){
			JSONObject jobj;
			try {
				jobj = new JSONObject(data);
				
				// A reply without a location object throws JSONException, so the method falls
				// through to return null and leaves the entry's coordinates unchanged.
				MainActivity.locationA.get(messenger.getAbposition().get(0)).setLatitude(jobj.getJSONObject("location").getString("latitude"));
				MainActivity.locationA.get(messenger.getAbposition().get(0)).setLongitude(jobj.getJSONObject("location").getString("longitude"));
			
				return "ok";
				
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}
		
		return null;
	}

	protected void onPostExecute(String result) {
		
		if(result!=null){
			// Provider 0 gets three separate requests, handled by TaskNow, TaskDay and TaskHour;
			// any other provider gets one combined request, which TaskNow parses.
			if(MainActivity.provider==0){
		      String qc = "&lat="+ MainActivity.locationA.get(messenger.getAbposition().get(0)).getLatitude()+ "&lon=" + MainActivity.locationA.get(messenger.getAbposition().get(0)).getLongitude();
			  String cityn = "http://api.openweathermap.org/data/2.5/weather?" +MainActivity.unito + qc;
			  String cityh = "http://api.openweathermap.org/data/2.5/forecast?" +MainActivity.unito + qc;
			  String cityd = "http://api.openweathermap.org/data/2.5/forecast/daily?" +MainActivity.unito + qc;	
			  
			  TaskNow tnsuggest = new TaskNow(context,messenger);
					tnsuggest.execute(cityn);
				
			
			TaskDay tdsuggest = new TaskDay(context,messenger);
					tdsuggest.execute(cityd);
				
			
			TaskHour thsuggest = new TaskHour(context,messenger);
					thsuggest.execute(cityh);
				
			}else{
				String ql=MainActivity.locationA.get(messenger.getAbposition().get(0)).getLatitude()+","+MainActivity.locationA.get(messenger.getAbposition().get(0)).getLongitude();
				String cityf = context.getResources().getString(R.string.forecast)+ql+MainActivity.unitf+"&exclude=minutely";
				// This must be set before execute, because TaskNow's doInBackground reads the flag
				// to choose which JSON parser to use.
				messenger.setForecastio(true);
				TaskNow tnsuggest = new TaskNow(context,messenger);
				tnsuggest.execute(cityf);
				
				
			}
		
			
		}else{
			// Uri.encode escapes spaces and commas here, so a display name such as "Oslo, Norway"
			// is sent as "Oslo%2C%20Norway".
			String qc = "&q=" + Uri.encode(MainActivity.locationA.get(messenger.getAbposition().get(0)).getDisplay());
			String cityn = "http://api.openweathermap.org/data/2.5/weather?" +MainActivity.unito + qc;
			String cityh = "http://api.openweathermap.org/data/2.5/forecast?" +MainActivity.unito + qc;
			String cityd = "http://api.openweathermap.org/data/2.5/forecast/daily?" +MainActivity.unito + qc;	
			
			TaskNow tnsuggest = new TaskNow(context,messenger);
					tnsuggest.execute(cityn);
				
			
			
			TaskDay tdsuggest = new TaskDay(context,messenger);
					tdsuggest.execute(cityd);
				
			
					TaskHour thsuggest = new TaskHour(context,messenger);
					thsuggest.execute(cityh);
				
		}
	}

}
