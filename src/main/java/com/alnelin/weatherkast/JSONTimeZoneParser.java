/*
 * Reads the first entry of the "time_zone" array under the top-level "data" object and copies its
 * "localtime" string and numeric "utcOffset" into a new GMTtoLocalTime.
 */
package com.alnelin.weatherkast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTimeZoneParser {

    /**
     * Get timezone available from JSON data
     *
     * @return GMTtoLocalTime with local time and UTC offset, or null on failure
     */
    public static GMTtoLocalTime getTimeOffset(String data) {

        GMTtoLocalTime gmtl = new GMTtoLocalTime();

        // A missing key, an empty array, or a JSONException or NullPointerException anywhere here
        // is logged and turns into a null return, so callers must check for null.
        try {
            JSONObject dayObj = new JSONObject(data);

            JSONObject locObj = dayObj.getJSONObject("data");
            JSONArray jArr = locObj.getJSONArray("time_zone");
            JSONObject subObj = jArr.getJSONObject(0);
            gmtl.setCurrentLocalTime(subObj.getString("localtime"));
            gmtl.setOffsetTime(subObj.getDouble("utcOffset"));

            return gmtl;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }

}
