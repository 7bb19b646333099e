/*
 * Translates a forecast icon name into the icon id string the rest of the app uses, through a
 * chain of case-insensitive comparisons; any name not listed yields "_launcher".
 */
package com.alnelin.weatherkast;

/**
 * Class to map forecast icon names to the weather code ids used for the app's weather icons.
 */
public class IconConversion {

    /**
     * Several names share one id: "snow", "sleet" and "hail" all return "13n". A null icon throws
     * NullPointerException at the first comparison.
     */
    public static String convert(String icon) {
        String icon_id;
        // Case is ignored, so "Clear-Day" also yields "01d".
        if (icon.equalsIgnoreCase("clear-day")) {
            icon_id = "01d";
        } else if (icon.equalsIgnoreCase("clear-night")) {
            icon_id = "01n";
        } else if (icon.equalsIgnoreCase("partly-cloudy-day")) {
            icon_id = "03d";
        } else if (icon.equalsIgnoreCase("partly-cloudy-night")) {
            icon_id = "03n";
        } else if (icon.equalsIgnoreCase("cloudy")) {
            icon_id = "04d";
        } else if (icon.equalsIgnoreCase("rain")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("snow")) {
            icon_id = "13n";
        } else if (icon.equalsIgnoreCase("wind")) {
            icon_id = "w50";
        } else if (icon.equalsIgnoreCase("fog")) {
            icon_id = "50d";
        } else if (icon.equalsIgnoreCase("sleet")) {
            icon_id = "13n";
        }  else if (icon.equalsIgnoreCase("hail")) {
            icon_id = "13n";
        } else if (icon.equalsIgnoreCase("thunderstorm")) {
            icon_id = "t50";
        } else {
            icon_id = "_launcher";
        }
        return icon_id;
    }
}
