/*
 * Maps a wind direction in degrees to one of eight compass labels.
 */
package com.alnelin.weatherkast;

public class WindDegCar {
    public static String convert(int deg){
    	String wca;
    	// 90 gives "E" and 300 gives "NW"; any value outside 0–360 also falls through to "NW".
    	if ((deg>=0&&deg<=22)||(deg>=338&&deg<=360)){wca="N";}else
    	if (deg>=23&&deg<=68){wca="NE";}else	
    	if (deg>=69&&deg<=112){wca="E";}else	
    	if (deg>=113&&deg<=158){wca="SE";}else	
    	if (deg>=159&&deg<=202){wca="S";}else	
    	if (deg>=203&&deg<=248){wca="SW";}else	
    	if (deg>=249&&deg<=292){wca="W";}else {wca="NW";}
    	return wca;
    }
}
