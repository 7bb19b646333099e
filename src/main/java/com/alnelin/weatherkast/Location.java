package com.alnelin.weatherkast;

import java.util.ArrayList;

/**
 * A saved or parsed place. An offset of 13 marks a place whose time zone is not known yet; the
 * friend lists are never null.
 */
public class Location {

	private String city, country, region, cityid, display, longitude, latitude, temp, icon;
	private long timeStamp, time, sunrise, sunset;
	private int offset;
	private ArrayList<StringListParcel> friendname = new ArrayList<StringListParcel>();
	private ArrayList<StringListParcel> friendid = new ArrayList<StringListParcel>();

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public String getCityid() { return cityid; }
	public void setCityid(String cityid) { this.cityid = cityid; }
	public String getDisplay() { return display; }
	public void setDisplay(String display) { this.display = display; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getTemp() { return temp; }
	public void setTemp(String temp) { this.temp = temp; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public long getTimeStamp() { return timeStamp; }
	public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public long getSunrise() { return sunrise; }
	public void setSunrise(long sunrise) { this.sunrise = sunrise; }
	public long getSunset() { return sunset; }
	public void setSunset(long sunset) { this.sunset = sunset; }
	public int getOffset() { return offset; }
	public void setOffset(int offset) { this.offset = offset; }
	public ArrayList<StringListParcel> getFriendname() { return friendname; }
	public void setFriendname(ArrayList<StringListParcel> friendname) { this.friendname = friendname; }
	public ArrayList<StringListParcel> getFriendid() { return friendid; }
	public void setFriendid(ArrayList<StringListParcel> friendid) { this.friendid = friendid; }
}
