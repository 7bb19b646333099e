/*
 * Resolves coordinates for a batch of friends, appends them as new pages of MainActivity.locationA
 * and requests current weather for some of them. The n-th id passed to execute fills the n-th
 * element of friendloclist, so the two must be in the same order. onPostExecute runs on the UI
 * thread after every lookup has finished, so the list is complete before it is merged.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskFriendNowonly extends AsyncTask<String, Void, String> {

	
	Context context;
	ArrayList<Location> friendloclist;
	
	TaskFriendNowonly(Context context,ArrayList<Location> friendloclist){
		this.friendloclist=friendloclist;
		this.context=context;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		for(int i=0;i<params.length;i++){
		
		String url = "https://graph.facebook.com/"+params[i]+"?fields=location";
		
		String data = ((new WeatherHttpClient()).getWeatherData(url));
		if(data!=null){
			JSONObject jobj;
			try {
				jobj = new JSONObject(data);
				
				// A failed download or a JSONException leaves this friend's latitude unset, which
				// sends it to the display-name branch in onPostExecute.
				friendloclist.get(i).setLatitude(jobj.getJSONObject("location").getString("latitude"));
				friendloclist.get(i).setLongitude(jobj.getJSONObject("location").getString("longitude"));
			
				
				}catch (JSONException e) {
					
				e.printStackTrace();
			}
		}
		}
		
		return null;
	}

	protected void onPostExecute(String result) {
		int oldSize=MainActivity.locationA.size();
		MainActivity.locationA.addAll(friendloclist);
		
		
		MainActivity.panow.notifyDataSetChanged();
		
		// The pager jumps to the first new friend, whose index is the old list size.
		MainActivity.vp.setCurrentItem(oldSize, true);
		if(friendloclist.size()>2){
		// Requests start at oldSize+2 and run only when more than two friends were added. For
		// example, with oldSize 3 and five friends the list grows to 8 and i runs from 5 to 7, so
		// three requests are made.
		for(int i=(oldSize+2);i<MainActivity.locationA.size();i++){
		if(MainActivity.locationA.get(i).getLatitude()!=null){	
		if(MainActivity.provider==0){
		      String qc = "&lat="+ MainActivity.locationA.get(i).getLatitude()+ "&lon=" + MainActivity.locationA.get(i).getLongitude();
			  String cityn = "http://api.openweathermap.org/data/2.5/weather?" +MainActivity.unito + qc;
			 
			  Messenger messenger = new Messenger(2,false,false);
			  messenger.getAbposition().add(i);
			  TaskNowOnly tnsuggest = new TaskNowOnly(context,messenger,null,null,null);
					tnsuggest.execute(cityn);
				
			}else{
				String ql=MainActivity.locationA.get(i).getLatitude()+","+MainActivity.locationA.get(i).getLongitude();
				// Minutely and hourly blocks are excluded because only current conditions are
				// needed here.
				String cityf = context.getResources().getString(R.string.forecast)+ql+MainActivity.unitf+"&exclude=minutely,hourly";
				
				Messenger messenger = new Messenger(2,false,true);
				  messenger.getAbposition().add(i);
				  TaskNowOnly tnsuggest = new TaskNowOnly(context,messenger,null,null,null);
				  tnsuggest.execute(cityf);
						
				
			}
		} else{
			// Only the first two ", "-separated parts of the display name are kept. For example,
			// "Oslo, Norway, Europe" becomes "Oslo,Norway", and Uri.encode(ql, ",") leaves that
			// comma unescaped.
			String sa[]=MainActivity.locationA.get(i).getDisplay().split("\\, ");
			String ql;
			if(sa.length>1)
			ql=sa[0]+","+sa[1];
			else
				ql=sa[0];
			
			  String qc = "&q=" + Uri.encode(ql, ",");
			  String cityn = "http://api.openweathermap.org/data/2.5/weather?" +MainActivity.unito + qc;
			 
			  Messenger messenger = new Messenger(2,false,false);
			  messenger.getAbposition().add(i);
			  TaskNowOnly tnsuggest = new TaskNowOnly(context,messenger,null,null,null);
					tnsuggest.execute(cityn);
					
				
				
		}
	  }
		
	   }
	}

}
