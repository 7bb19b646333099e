/*
 * Converts a GMT time string, made of two hour digits followed by the minutes, to a 12-hour local
 * time by adding offsetTime, which setOffsetTime must supply first.
 */
package com.alnelin.weatherkast;

public class GMTtoLocalTime {

	private String currentLocalTime;
	private double offsetTime;
	
	public String convertTime(String timeGMT){
		String hourGMT=timeGMT.substring(0, 2);
		String minGMT=timeGMT.substring(2);
		double hourD=Double.parseDouble(hourGMT);
		double localHourD=(hourD+offsetTime);
		double localHourDM = 0;
		
		// Sums outside 0..24 are wrapped by one day and then folded to 12-hour form; a sum of
		// exactly 12 is kept as 12.
		if (localHourD<0) {
			localHourDM=localHourD+24;
			if (localHourDM>12) {
				localHourDM=localHourDM-12;
			}
		}
		else if (localHourD>12 && localHourD<24) {
			localHourDM=localHourD-12;
		}
		else if (localHourD>=24) {
			localHourDM=localHourD-24;
			if (localHourDM>12) {
				localHourDM=localHourDM-12;
			}
		}
		else{localHourDM=localHourD;}
		// midnight reads 12 on the 12-hour clock
		if (localHourDM==0) {
			localHourDM=12;
		}
		
		String localHourS=String.valueOf(localHourDM);
		int l=localHourS.length();
		// Strips the two-character ".0" suffix; for example, "1530" with offset -5 gives 10.0,
		// then "10", then "1030". A fractional offset such as 5.5 instead loses its fraction
		// ("8.5" becomes "8").
		String timeLocal=localHourS.substring(0, l-2)+minGMT;
		return timeLocal;
		
	}
	public String getCurrentLocalTime() {
		return currentLocalTime;
	}

	public double getOffsetTime() {
		return offsetTime;
	}

	public void setCurrentLocalTime(String currentLocalTime) {
		this.currentLocalTime = currentLocalTime;
	}

	public void setOffsetTime(double offsetTime) {
		this.offsetTime = offsetTime;
	}

	
	
}
