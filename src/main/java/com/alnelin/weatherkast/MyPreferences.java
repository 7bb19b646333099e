/*
 * Persists app settings in one private SharedPreferences file named by WP: simple flags and
 * integers each under its own key, and the whole saved location list packed into a single string
 * under LOCATION. setLocation flattens each Location into eleven '*'-separated fields joined by
 * '|', and getLocation splits that string back by position in the same order, so the two methods
 * must change together. Every setter writes synchronously with commit().
 */
package com.alnelin.weatherkast;

import android.content.Context;

import java.util.ArrayList;

public class MyPreferences {
	private static final String LOCATION = "location";
	private static final String DEG = "deg";
	private static final String WP = "weather";
	private static final String PROVIDER = "provider";
	private static final String CLEAR = "clear";
	private static final String NOWONLY = "nowonly";
	private static final String NEWCOMER = "newcomer";
	private static final String NEWCOMERL = "newcomerl";
	private static final String RATE = "rate";
	
	public ArrayList<Location> getLocation(Context c){
		ArrayList<Location> al = new ArrayList<Location>();
		String l = c.getSharedPreferences(WP, Context.MODE_PRIVATE).getString(LOCATION, "notfound");
		
		
		if (l != "notfound"){
			// '|' and '*' are escaped because split takes a regular expression.
			String[] places = l.split("\\|");
			 for (int i=0; i<places.length; i++){
				 // Fields are read by position 0 to 10, matching the order setLocation writes
				 // them; a record with fewer fields throws ArrayIndexOutOfBoundsException.
				 String[] place = places[i].split("\\*");
				 
				 Location mlocation = new Location();
				 mlocation.setCity(place[0]);
				 mlocation.setCountry(place[1]);
				 mlocation.setRegion(place[2]);
				 mlocation.setCityid(place[3]);
				 mlocation.setDisplay(place[4]);
				 mlocation.setLongitude(place[5]);
				 mlocation.setLatitude(place[6]);
				 // If the timestamp fails to parse, the offset is skipped too, but the location is
				 // still added to the list.
				 try{
					 mlocation.setTimeStamp(Long.parseLong(place[7]));
					 mlocation.setOffset(Integer.parseInt(place[8]));
				 } catch (NumberFormatException e){e.printStackTrace();}
				 String[] fname = place[9].split("%");
				 String[] fid = place[10].split("%");
				 // setLocation writes the literal text null when a location has no friends, so a
				 // lone "null" entry means an empty list. Otherwise names and ids pair by index,
				 // e.g. "Ann%Bo" with "11%12".
				 if (!(fname.length == 1 && fname[0].equals("null"))){
					 for (int j=0; j<fname.length; j++){
						 mlocation.getFriendname().add(new StringListParcel(fname[j]));
						 mlocation.getFriendid().add(new StringListParcel(fid[j]));
					 } 
				 }
				 al.add(mlocation);
			 }
		}
		return al;
	}
	
	public void setLocation(Context c, ArrayList<Location> al){
		String places = null;
		for (int i=0; i< al.size(); i++){
			Location l = al.get(i);
			String friendname = null;
			String friendid = null;
			// Names and ids are joined with '%' in parallel, so the id list must be at least as
			// long as the name list.
			if (l.getFriendname().size() > 0){
				for (int j=0; j< l.getFriendname().size(); j++){
					if (j==0){
						friendname = l.getFriendname().get(j).getString();
						friendid = l.getFriendid().get(j).getString();
					} else {
						friendname += "%" + l.getFriendname().get(j).getString();
						friendid += "%" + l.getFriendid().get(j).getString();
					}
				}
					
			}
			// Concatenating a null friendname yields the text "null", which getLocation reads as
			// no friends. No field may contain '*', '|' or '%', or the split on reading shifts the
			// fields.
			String place = l.getCity() + "*" +
							l.getCountry() + "*" +
							l.getRegion() + "*" +
							l.getCityid() + "*" +
							l.getDisplay() + "*" +
							l.getLongitude() + "*" +
							l.getLatitude() + "*" +
							l.getTimeStamp() + "*" +
							l.getOffset() + "*" +
							friendname + "*" +
							friendid;
			// Records after the first get a '|' prefix, so two places give "A*...|B*...".
			if (places != null)
				places = places + "|" + place;
			else
				places = place;
		}
		// The new string replaces the whole stored list rather than adding to it.
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putString(LOCATION, places).commit();
	}
	
	public boolean getDeg(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getBoolean(DEG, false);
	}

	public void setDeg(Context c, boolean degc) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putBoolean(DEG, degc).commit();
	}
	
	/**
	 * Each getter returns its default, false or 0, when the key was never set.
	 */
	public int getProvider(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getInt(PROVIDER, 0);
	}

	public void setProvider(Context c, int i) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putInt(PROVIDER, i).commit();
	}
	
	public int getCleartable(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getInt(CLEAR, 0);
	}

	public void setCleartable(Context c, int i) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putInt(CLEAR, i).commit();
	}
	
	public boolean getNowonly(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getBoolean(NOWONLY, false);
	}
	
	public void setNowonly(Context c, boolean s) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putBoolean(NOWONLY, s).commit();
	}
	
	public boolean getNewcomer(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getBoolean(NEWCOMER, false);
	}
	
	public void setNewcomer(Context c, boolean s) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putBoolean(NEWCOMER, s).commit();
	}
	
	public boolean getNewcomerl(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getBoolean(NEWCOMERL, false);
	}
	
	public void setNewcomerl(Context c, boolean s) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putBoolean(NEWCOMERL, s).commit();
	}
	
	public boolean getRate(Context c) {
		return c.getSharedPreferences(WP, Context.MODE_PRIVATE).getBoolean(RATE, false);
	}
	
	public void setRate(Context c, boolean s) {
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().putBoolean(RATE, s).commit();
	}
	
	/**
	 * Clears only the saved locations; the other settings under WP stay.
	 */
	public void remove(Context c){
		c.getSharedPreferences(WP, Context.MODE_PRIVATE).edit().remove(LOCATION).commit();
	}
	
}
