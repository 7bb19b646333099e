/*
 * Returns the last known location from the provider LocationManager rates best for an empty
 * Criteria, including disabled providers; the result may be null when that provider has no fix.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class GpsTracker0 {

	private Context mContext;

	public GpsTracker0(Context context){
		mContext = context;
	}
	
	public Location getLocation() {       
		LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
		
		Criteria criteria = new Criteria();
		String bestProvider = lm.getBestProvider(criteria, false);
		return lm.getLastKnownLocation(bestProvider);
	}
}
