/*
 * Keeps the "Updated … ago" label current for one saved location. It posts a runnable on
 * MainActivity.tmhandler that measures the minutes since that location's timestamp, writes a
 * phrase, and reposts itself every five minutes. The runnable stops only when the handler's
 * callbacks are removed.
 */
package com.alnelin.weatherkast;

public class TimerHandler {


    public TimerHandler() {
    }

    public void timer(final int position) {

        Runnable re = new Runnable() {
            @Override
            public void run() {
                // Integer division floors the elapsed time to whole minutes.
                int tmin = (int) ((System.currentTimeMillis() - MainActivity.locationA.get(position).getTimeStamp()) / 60000);
                if (tmin < 5) {
                    MainActivity.timer.setText("Updated moments ago");
                } else if (tmin >= 5 && tmin < 60) {
                    MainActivity.timer.setText("Updated " + tmin + " minutes ago");
                } else if (tmin >= 60 && tmin < 1440) {
                    // Floors again to whole hours: 90 minutes prints "1 hour ago" and 150 minutes
                    // prints "2 hours ago".
                    int thour = tmin / 60;
                    if (thour > 1)
                        MainActivity.timer.setText("Updated " + thour + " hours ago");
                    else
                        MainActivity.timer.setText("Updated " + thour + " hour ago");
                } else if (tmin >= 1440) {
                    int tday = tmin / 1440;
                    if (tday > 1)
                        MainActivity.timer.setText("Updated " + tday + " days ago");
                    else
                        MainActivity.timer.setText("Updated " + tday + " day ago");
                }
                // Reschedules itself, so the label keeps refreshing until tmhandler's callbacks
                // are cleared.
                MainActivity.tmhandler.postDelayed(this, 1000 * 60 * 5);
            }
        };
        // The first update runs as soon as the handler processes it, with no delay.
        MainActivity.tmhandler.post(re);
    }
}
