/*
 * Formats a Unix time in seconds, shifted by a whole-hour offset, in one of eight patterns chosen
 * by timeOption. The formatter is pinned to GMT, so the added offset is the only zone shift
 * applied.
 */
package com.alnelin.weatherkast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeConversion {

    public static String gmteToLocalhm(long unixTime, int offset, int timeOption) {

        // Converts seconds to milliseconds and hours to milliseconds; for example, an offset of -5
        // subtracts 18,000,000 ms.
        Date date = new Date(unixTime * 1000 + offset * 3600 * 1000);
        SimpleDateFormat sdf = null;
        switch (timeOption) {
            case 1:
                sdf = new SimpleDateFormat("h:mm", Locale.US);
                break;   //Time
            case 8:
                sdf = new SimpleDateFormat("hh a", Locale.US);    //2 PM
                break;
            case 7:
                sdf = new SimpleDateFormat("dd", Locale.US);
                break; //day
            case 2:
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                break;   //ISO8601-like:
            case 3:
                sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                break;           //short date
            case 4:
                // k counts hours 1 to 24, so midnight prints as 24:00 rather than 0:00.
                sdf = new SimpleDateFormat("k:mm", Locale.US);
                break;              //24hr time
            case 5:
                sdf = new SimpleDateFormat("EEEE", Locale.US);
                break;              //Full day of the week
            case 6:
                sdf = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
                break;    //short date with day of the week
            default:
                break;
        }
        // GMT keeps the device zone out of the result; unixTime 0 with offset 2 gives 2:00 under
        // option 1 or option 4.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }
}
