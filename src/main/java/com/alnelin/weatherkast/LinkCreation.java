/*
 * Builds weather request URLs for the location picked by the first index in the messenger's
 * position list, then starts background tasks that fetch them. It reads shared static state on
 * MainActivity: the saved locations, the chosen provider, the unit query fragments and the
 * connectivity check. With provider 0, or provider 1 without coordinates, it queries the
 * openweathermap.org endpoints for current, hourly and daily data using three separate tasks. With
 * provider 1 and coordinates, it sends one request built from a resource string. Locations with no
 * usable identifier are removed from the list, and the adapter is told to refresh; the messenger's
 * forecastio flag is set on each request path before any task starts.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.net.Uri;

public class LinkCreation {
    /**
     * Does nothing when there are no saved locations, when there is no connection, or when the
     * provider is neither 0 nor 1.
     */
    public void createlink (Context context, Messenger ms ){

        // ms must hold at least one position, because it is read before any check. Its first entry
        // must be a valid index into locationA for the branches below.
        int i = ms.getAbposition().get(0);

        if (MainActivity.locationA.size()>0 && MainActivity.checkInternetConnection(context)) {

            if (MainActivity.provider == 0) {
                ms.setForecastio(false);
                String qc;

                // Each field counts as absent when it is null or holds the text "null". Preference
                // order is city id, then coordinates, then display name.
                if (MainActivity.locationA.get(i).getCityid() != null &&
                        !MainActivity.locationA.get(i).getCityid().equals("null")) {

                    qc = "&id=" + MainActivity.locationA.get(i).getCityid();
                }
                else if (MainActivity.locationA.get(i).getLatitude() != null &&
                        !MainActivity.locationA.get(i).getLatitude().equals("null")) {

                    qc = "&lat=" + MainActivity.locationA.get(i).getLatitude() + "&lon=" + MainActivity.locationA.get(i).getLongitude();
                }
                else if (MainActivity.locationA.get(i).getDisplay() != null &&
                        !MainActivity.locationA.get(i).getDisplay().equals("null")) {

                    // Only the first two ", "-separated parts of the display name are sent, joined
                    // by a bare comma; "Paris, Ile-de-France, France" becomes
                    // "Paris,Ile-de-France". Uri.encode leaves that comma unescaped while encoding
                    // spaces and other reserved characters.
                    String[] sa = MainActivity.locationA.get(i).getDisplay().split("\\, ");
                    String sa0;

                    if (sa.length > 1) {
                        sa0 = sa[0] + "," + sa[1];
                    } else {
                        sa0 = sa[0];
                    }

                    qc = "&q=" + Uri.encode(sa0, ",");

                } else {
                    // The unusable entry is dropped and no request is made; the return skips the
                    // URL building below.
                    MainActivity.locationA.remove(i);
                    MainActivity.adapter.notifyDataSetChanged();
                    return;
                }

                // Each query string is unito followed by qc, and qc always begins with "&".
                String citynow = "http://api.openweathermap.org/data/2.5/weather?" + MainActivity.unito + qc;
                String cityhour = "http://api.openweathermap.org/data/2.5/forecast?" + MainActivity.unito + qc;
                String cityday = "http://api.openweathermap.org/data/2.5/forecast/daily?" + MainActivity.unito + qc;

                // Each endpoint gets its own task sharing the same messenger, and all three are
                // started without waiting for one another.
                TaskNow tn = new TaskNow(context, ms);
                tn.execute(citynow);

                TaskHour th = new TaskHour(context, ms);
                th.execute(cityhour);

                TaskDay td = new TaskDay(context, ms);
                td.execute(cityday);
            }
            else if (MainActivity.provider == 1) {

                if (MainActivity.locationA.get(i).getLatitude() != null &&
                        !MainActivity.locationA.get(i).getLatitude().equals("null")) {
                    // Coordinates are joined as "lat,lon" and placed between the resource prefix
                    // and unitf, with minutely data excluded; only one task is started on this
                    // path.
                    String ql = MainActivity.locationA.get(i).getLatitude() + "," + MainActivity.locationA.get(i).getLongitude();
                    String cityf = context.getResources().getString(R.string.forecast) + ql + MainActivity.unitf + "&exclude=minutely";
                    ms.setForecastio(true);
                    TaskNow tn0 = new TaskNow(context, ms);
                    tn0.execute(cityf);
                }
                else if (MainActivity.locationA.get(i).getDisplay() != null &&
                        !MainActivity.locationA.get(i).getDisplay().equals("null"))
                {
                    // Without coordinates, fall back to OpenWeatherMap by name
                    String[] sa = MainActivity.locationA.get(i).getDisplay().split("\\, ");
                    String sa0;

                    if (sa.length > 1) {
                        sa0 = sa[0] + "," + sa[1];
                    } else {
                        sa0 = sa[0];
                    }

                    String qc = "&q=" + Uri.encode(sa0, ",");

                    String citynow = "http://api.openweathermap.org/data/2.5/weather?" + MainActivity.unito + qc;
                    String cityhour = "http://api.openweathermap.org/data/2.5/forecast?" + MainActivity.unito + qc;
                    String cityday = "http://api.openweathermap.org/data/2.5/forecast/daily?" + MainActivity.unito + qc;

                    ms.setForecastio(false);
                    TaskNow tn = new TaskNow(context, ms);
                    tn.execute(citynow);

                    TaskHour th = new TaskHour(context, ms);
                    th.execute(cityhour);

                    TaskDay td = new TaskDay(context, ms);
                    td.execute(cityday);
                }
                else
                {
                    // As with provider 0, an entry with neither coordinates nor a display name is
                    // removed. The city id is not consulted for this provider.
                    MainActivity.locationA.remove(i);
                    MainActivity.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
