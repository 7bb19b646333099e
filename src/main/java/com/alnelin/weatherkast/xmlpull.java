/*
 * Parses an XML location-search response into Location objects and fills city with display labels.
 * Tags are read in document order: areaName and country must come before region, and latitude
 * before longitude. One Location is added at each longitude tag. Both lists are instance fields,
 * so repeated calls on one object keep adding to them.
 */
package com.alnelin.weatherkast;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class xmlpull {

	public ArrayList<String> city = new ArrayList<String>();
	public ArrayList<Location> slocation = new ArrayList<Location>();
	
	public ArrayList<Location> parse(String data){
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(data));
			int event = xpp.getEventType();
			String ln=null;
			String lr=null;
			String lc=null;
			String llon;
			String llat=null;
			// Holds every country seen so far; icheck counts how many times the current country
			// occurs, including the one just added.
			ArrayList<String> check = new ArrayList<String>();
			int icheck=0;
		
			while(event!=XmlPullParser.END_DOCUMENT){
				switch(event){
					case XmlPullParser.START_TAG:
						String tagName = xpp.getName();
						if(tagName.equalsIgnoreCase("areaName"))
						{ 
							xpp.nextToken();
							ln=xpp.getText();
						}
						else if(tagName.equalsIgnoreCase("country"))
						{
							xpp.nextToken();
							lc=xpp.getText();
							check.add(lc);
							for(String x : check){
							if (x.equals(lc))
								icheck++;
							}
							// matches tests the whole string. The first result from a non-US
							// country is labelled "A, France"; a repeated country waits for its
							// region and becomes "B, R, France".
							if (!(lc.matches("United States Of America"))&&icheck<2){
								String ld=(ln+", "+lc);
								city.add(ld);
								}
							
						}
						else if(tagName.equalsIgnoreCase("region"))
						{ 
							xpp.nextToken();
							lr=xpp.getText();
							// US results are always labelled with their region instead of the
							// country.
							if (lc.matches("United States Of America")){
								String ld=(ln+", "+lr);
								city.add(ld);
							}else if ((!(lc.matches("United States Of America")))&&icheck>1){
								String ld=(ln+", "+lr+", "+lc);
								city.add(ld);
							}
							// Resetting here keeps one result's count from carrying into the next.
							icheck=0;
						}
						else if(tagName.equalsIgnoreCase("latitude"))
						{ 
							xpp.next();
							llat=xpp.getText();
						}
						else if(tagName.equalsIgnoreCase("longitude"))
						{ 
							xpp.next();
							llon=xpp.getText();
							Location l=new Location();
							l.setCity(ln);
							l.setCountry(lc);
							l.setRegion(lr);
							l.setLatitude(llat);
							l.setLongitude(llon);
							slocation.add(l);
						}
					}
					event = xpp.next();
			}
			return slocation;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Any parse error, read error, or a region tag seen before any country makes the method
		// return null.
		return null;
	}
}
