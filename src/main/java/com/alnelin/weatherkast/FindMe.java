/*
 * Finds the device's position and puts a "My Location" entry at the front of MainActivity's shared
 * location list, then starts weather downloads for it. find tries the GPS tracker first. When the
 * tracker gives no fix, it falls back to Taskip, which reads latitude and longitude from an IP
 * geolocation reply and then calls getweather. getweather branches on MainActivity.provider: for 0
 * it builds the entry locally and starts three download tasks. For any other value, Taskfind first
 * asks a search service for the place name, then updates the list and sends one forecast request.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindMe {
	
	Context context;
	/**
	 * Set only on the GPS path of find; the IP fallback keeps its own lat and lon inside Taskip.
	 */
	String lat, lon;
	
	public FindMe(Context context){
		this.context = context;
	}
	
	/**
	 * A null location from the tracker selects the IP fallback. If that lookup also fails, nothing
	 * changes and no error is shown.
	 */
	public void find(){
		GpsTracker0 gps = new GpsTracker0(context);
		android.location.Location mloc = gps.getLocation();
		if(mloc != null){
			this.lat = String.valueOf(mloc.getLatitude());
			this.lon = String.valueOf(mloc.getLongitude());
			getweather(lat,lon);
		}else{ 
			Taskip tip = new Taskip();
			tip.execute(new String[]{"start"});		
		}
	}
	
	private void getweather(String lat2, String lon2) {	
		if(MainActivity.provider == 0){
			Location l = new Location();
			l.setDisplay("My Location");
			l.setCity("m");
			l.setCountry("x");
			l.setLongitude(lon2);
			l.setLatitude(lat2);
			l.setTemp(null);			
			// Removes earlier entries whose city is the marker "m" before the new entry is
			// inserted at index 0.
			if(MainActivity.locationA.size()>0){
				for (int i=0;i<MainActivity.locationA.size();i++){
					if(MainActivity.locationA.get(i).getCity() != null){
					if(MainActivity.locationA.get(i).getCity().equals("m")){
						MainActivity.locationA.remove(i);
					}
				}
			}
			}
			MainActivity.locationA.add(0, l);
			MainActivity.adapter.notifyDataSetChanged();
			
			// If item 0 is not selected, this code only selects it. If item 0 is already selected,
			// displayfn runs and the downloads for current, daily and hourly weather start here,
			// all sharing one Messenger.
			if(MainActivity.nowonly == false){
				if (MainActivity.ab.getSelectedNavigationIndex() != 0){
					MainActivity.ab.setSelectedNavigationItem(0);
				}else{
					MainActivity.displayfn(0);					
					int itemPosition = 0;
					Messenger ms = new Messenger(3, true, false);				
					ms.getAbposition().add(itemPosition);
					// The coordinates are appended as query parameters after the unit setting from
					// MainActivity.unito.
					String qc = "&lat="+ l.getLatitude() + "&lon=" + l.getLongitude();
			        String cityn = "http://api.openweathermap.org/data/2.5/weather?"+MainActivity.unito+qc;
			        String cityh = "http://api.openweathermap.org/data/2.5/forecast?"+MainActivity.unito+qc;
			        String cityd = "http://api.openweathermap.org/data/2.5/forecast/daily?"+MainActivity.unito+qc;
					TaskNowgps tnnav = new TaskNowgps(context, ms);
					tnnav.execute(new String[]{cityn});
				    TaskDay tdnav = new TaskDay(context,ms);
				    tdnav.execute(new String[]{cityd});
				    TaskHour thnav = new TaskHour(context,ms);
				    thnav.execute(new String[]{cityh});
				}
			}else{
				// In now-only mode no download starts here. displayfn(0) runs, the now pager
				// adapter is refreshed and the pager moves to page 0 with animation.
				MainActivity.displayfn(0);
				MainActivity.panow.notifyDataSetChanged();
				MainActivity.vp.setCurrentItem(0, true);
			}
		}else{		
		// The search query is "lat,lon" with num_of_results=1, so at most one candidate place
		// comes back.
		String qc = lat2+","+lon2;
		String find = "http://api.worldweatheronline.com/free/v1/search.ashx?" + context.getResources().getString(R.string.world0) + "&num_of_results=1&format=json&query=" + qc;
		Taskfind tf =  new Taskfind();
		tf.execute(new String[]{find});
		}
	}
	
	/**
	 * Looks up the place for the coordinates. doInBackground fetches and parses the search reply
	 * off the main thread and returns null when there is no data or a key is missing.
	 * onPostExecute then updates the list as getweather does and requests one forecast.
	 */
	public class Taskfind extends AsyncTask<String, Void, Location> {
					
		@Override
		protected Location doInBackground(String... params) {
			String data = ((new WeatherHttpClient()).getWeatherData(params[0]));
			
			if(data!=null){
		      try {
		        	Location location = new Location();
		            JSONObject jsonObject = new JSONObject(data);
		            JSONObject search = jsonObject.getJSONObject("search_api");
		            JSONArray reso = search.getJSONArray("result");

		            // Only the first result is read. An empty result array throws JSONException,
		            // and the task then yields null.
		            JSONObject resulto = reso.getJSONObject(0);

		            location.setDisplay(resulto.getJSONArray("areaName").getJSONObject(0).getString("value"));
		            location.setCountry(resulto.getJSONArray("country").getJSONObject(0).getString("value"));
		            location.setRegion(resulto.getJSONArray("region").getJSONObject(0).getString("value"));            
		            location.setLatitude(resulto.getString("latitude"));
		            location.setLongitude(resulto.getString("longitude"));    
					// City "m" marks this as the own-location entry, so a later run can find and
					// replace it.
					location.setCity("m");
					location.setTemp(null);		
			
					return location;
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		        return null;
		}

	     @Override
	     protected void onPostExecute(Location result) {	     
	     if(result!=null){
	    	 
				if(MainActivity.locationA.size()>0){
					for (int i=0;i<MainActivity.locationA.size();i++){
						if(MainActivity.locationA.get(i).getCity() != null){
						if(MainActivity.locationA.get(i).getCity().equals("m")){
							MainActivity.locationA.remove(i);
						}
					}
				}
				}
			MainActivity.locationA.add(0, result);
			MainActivity.adapter.notifyDataSetChanged();
				
			if(MainActivity.nowonly == false){
			  if (MainActivity.ab.getSelectedNavigationIndex() != 0){
				   MainActivity.ab.setSelectedNavigationItem(0);
			  }else{
				   MainActivity.displayfn(0);					
			  	   int itemPosition = 0;
				   Messenger ms = new Messenger(3, true, true);
			  	   ms.getAbposition().add(itemPosition);
			   	   // This branch sends a single request whose URL is the forecast resource string,
			   	   // then "lat,lon", the unit suffix and a flag excluding minutely data.
			   	   String ql = result.getLatitude() + "," + result.getLongitude();	
			   	   String cityf = context.getResources().getString(R.string.forecast) + ql + MainActivity.unitf + "&exclude=minutely";
			   	   TaskNowgps tnnav = new TaskNowgps(context, ms);
			   	   tnnav.execute(new String[]{cityf});
			  }				
			}else{
				MainActivity.displayfn(0);
				MainActivity.panow.notifyDataSetChanged();
				MainActivity.vp.setCurrentItem(0, true);
			}
		}
	}
}
	
	/**
	 * Fallback when GPS gives no location: reads latitude and longitude from an IP geolocation
	 * JSON reply and hands them to getweather.
	 */
	private class Taskip extends AsyncTask<String, Void, String> {

		private static final String link = "http://freegeoip.net/json/";
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes these writes
		 * visible to the main thread.
		 */
		String lat,lon;
		
		@Override
		protected String doInBackground(String... params) {
			String data = ((new WeatherHttpClient()).getWeatherData(link));
			
			if(data!=null){
		      try {
		            JSONObject jmain = new JSONObject(data);            
		            lat= jmain.getString("latitude");
		            lon= jmain.getString("longitude");  
			
					// Any non-null string marks success; the coordinates themselves travel in the
					// fields.
					return "ok";
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		        return null;
		}

	     @Override
	     protected void onPostExecute(String result) {	     
	     // A null result means there was no reply or a key was missing, and the lookup ends
	     // without further action.
	     if(result!=null){
	    	 
	    	 getweather(lat,lon);  
	    
	     }
	   }
	}
}
