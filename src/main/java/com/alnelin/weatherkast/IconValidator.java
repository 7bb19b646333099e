/*
 * Normalises an icon id into the set of ids the app has icons for, using a case-insensitive
 * if/else chain. Known ids either pass through unchanged or are folded onto another id, and
 * anything else becomes "_launcher". It also accepts the non-numeric ids that
 * IconConversion.convert returns, such as "w50" and "t50".
 */
package com.alnelin.weatherkast;

/**
 * Validate the icon id using the standard weather condition codes
 */
public class IconValidator {

    /**
     * A null icon throws NullPointerException at the first comparison.
     */
    public static String validate(String icon) {
        String icon_id;
        if (icon.equalsIgnoreCase("01d")) {
            icon_id = "01d";
        } else if (icon.equalsIgnoreCase("01n")) {
            icon_id = "01n";
        } else if (icon.equalsIgnoreCase("02d")) {
            icon_id = "02d";
        } else if (icon.equalsIgnoreCase("02n")) {
            icon_id = "03n";
        } else if (icon.equalsIgnoreCase("03d")) {
            icon_id = "03d";
        } else if (icon.equalsIgnoreCase("03n")) {
            icon_id = "03n";
        } else if (icon.equalsIgnoreCase("04d")) {
            icon_id = "04n";
        } else if (icon.equalsIgnoreCase("04n")) {
            icon_id = "04n";
        } else if (icon.equalsIgnoreCase("09d")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("09n")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("10d")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("10n")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("r")) {
            icon_id = "09n";
        } else if (icon.equalsIgnoreCase("11d")) {
            icon_id = "11n";
        } else if (icon.equalsIgnoreCase("11n")) {
            icon_id = "11n";
        } else if (icon.equalsIgnoreCase("t50")) {
            icon_id = "11n";
        } else if (icon.equalsIgnoreCase("13d")) {
            icon_id = "13n";
        } else if (icon.equalsIgnoreCase("13n")) {
            icon_id = "13n";
        } else if (icon.equalsIgnoreCase("sn50")) {
            icon_id = "13n";
        } else if (icon.equalsIgnoreCase("w50")) {
            icon_id = "w50";
        } else if (icon.equalsIgnoreCase("50d")) {
            icon_id = "50d";
        } else if (icon.equalsIgnoreCase("50n")) {
            icon_id = "50n";
        } else if (icon.equalsIgnoreCase("01dd")) {
            icon_id = "01d";
        } else {
            icon_id = "_launcher";
        }
        return icon_id;
    }
}
