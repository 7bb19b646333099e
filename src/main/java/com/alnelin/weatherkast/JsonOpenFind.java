/*
 * Parses a location search result into one Location per element of the "list" array, holding the
 * coordinates, the country from "sys", the name and the id as strings.
 */
package com.alnelin.weatherkast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOpenFind {

    /**
     * Get available data from JSON data
     *
     */
    public static ArrayList<Location> parse(String data) {

        // Any missing field in any element discards the whole list and returns null; an empty
        // "list" array gives an empty ArrayList.
        try {
            ArrayList<Location> list = new ArrayList<>();
            JSONObject jObj = new JSONObject(data);
            JSONArray jList = jObj.getJSONArray("list");
            for (int i = 0; i < jList.length(); i++) {
                Location l = new Location();
                JSONObject listObj = jList.getJSONObject(i);
                JSONObject coordObj = listObj.getJSONObject("coord");
                // getString also accepts numeric JSON values, so coordinates are stored in their
                // text form.
                l.setLongitude(coordObj.getString("lon"));
                l.setLatitude(coordObj.getString("lat"));
                JSONObject sysObj = listObj.getJSONObject("sys");
                l.setCountry(sysObj.getString("country"));
                l.setCity(listObj.getString("name"));
                l.setCityid(listObj.getString("id"));
                list.add(l);
            }

            return list;
       } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
