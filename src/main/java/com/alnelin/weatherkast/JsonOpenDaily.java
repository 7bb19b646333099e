/*
 * Turns a daily forecast JSON document into one WeatherD per element of its "list" array, in array
 * order. Every element gets the same city name, id, country and coordinates from the top-level
 * "city" object, plus its own time, temperature range, humidity, pressure, first weather entry,
 * clouds, precipitation and wind. Rain and snow amounts depend on the static MainActivity.degC
 * flag. A failure outside the inner try blocks discards all elements parsed so far and returns
 * null.
 */
package com.alnelin.weatherkast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOpenDaily {

    /**
     * Get available data from JSON data
     *
     * @return ArrayList with all the available data loaded in
     */
    public static ArrayList<WeatherD> parse(String data) {

        ArrayList<WeatherD> wdarray = new ArrayList<>();

        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject cityObj = jObj.getJSONObject("city");
            JSONObject coordObj = cityObj.getJSONObject("coord");

            JSONArray jList = jObj.getJSONArray("list");
            // An empty list yields an empty ArrayList rather than null.
            for (int i = 0; i < jList.length(); i++) {
                WeatherD wd = new WeatherD();
                JSONObject listObj = jList.getJSONObject(i);
                wd.location.setLongitude(coordObj.getString("lon"));
                wd.location.setLatitude(coordObj.getString("lat"));
                wd.location.setCountry(cityObj.getString("country"));
                wd.location.setCity(cityObj.getString("name"));
                wd.location.setCityid(cityObj.getString("id"));
                wd.location.setTime(listObj.getLong("dt"));
                JSONObject tempObj = listObj.getJSONObject("temp");
                wd.temperature.setMinTemp(tempObj.getString("min"));
                wd.temperature.setMaxTemp(tempObj.getString("max"));
                wd.currentCondition.setHumidity(listObj.getString("humidity"));
                // Pressure is rounded to a whole number, e.g. 1013.6 becomes "1014".
                wd.currentCondition.setPressure(String.valueOf(Math.round(listObj
                        .getDouble("pressure"))));
                JSONObject subObj = listObj.getJSONArray("weather").getJSONObject(0);
                wd.currentCondition.setWeatherId(subObj.getString("id"));
                wd.currentCondition.setIdMeaning(subObj.getString("main"));
                wd.currentCondition.setDescription(subObj.getString("description"));
                wd.currentCondition.setIconID(subObj.getString("icon"));
                // Clouds, rain and snow are best-effort: a JSONException here is logged and the
                // element is still added, possibly without these values. If clouds fails, rain and
                // snow are not read.
                try {
                    wd.clouds.setPercent(listObj.getInt("clouds"));
                    // Rain takes precedence, so snow is only read when no rain key exists.
                    if (listObj.has("rain")) {
                        if (MainActivity.degC) {
                            wd.rain.setAmount(listObj.getString("rain"));
                        } else {
                            // When degC is false, the amount is scaled by 0.0393701 and kept to
                            // three decimals, e.g. 2.5 gives "0.098".
                            wd.rain.setAmount(String.format(Locale.US,"%.3f",
                                    listObj.getDouble("rain") * 0.0393701));
                        }
                    } else if (listObj.has("snow")) {
                        if (MainActivity.degC) {
                            wd.snow.setAmount(listObj.getString("snow"));
                        } else {
                            wd.snow.setAmount(String.format(Locale.US,"%.3f",
                                    listObj.getDouble("snow")*0.0393701));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                wd.wind.setSpeed(String.format(Locale.US,"%.1f", listObj.getDouble("speed")));
                // A missing deg falls back to "N" and does not drop the element.
                try {
                    wd.wind.setCode(WindDegCar.convert(listObj.getInt("deg")));
                } catch (JSONException e) {
                    wd.wind.setCode("N");
                    e.printStackTrace();
                }
                wdarray.add(wd);
            }
            return wdarray;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;

    }
}
