/*
 * Turns a multi-entry forecast JSON text into a list of WeatherD records, one for each element of
 * "list". City name, id, country and coordinates come from the single "city" object and are copied
 * into every record, while time, main readings, the first condition, clouds, precipitation and
 * wind come from each entry. Clouds, precipitation and wind direction are parsed inside inner try
 * blocks, so a failure there only leaves those fields unset or defaulted. Any other JSONException
 * or NullPointerException abandons the whole parse and returns null instead of a partial list. The
 * unit switch for precipitation is read from the static MainActivity.degC at parse time.
 */
package com.alnelin.weatherkast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOpenHourly {
    /**
     * Returns null rather than an empty list on malformed input, so callers can tell a failure
     * (null) from a valid response whose "list" is empty (empty list).
     */
    public static ArrayList<WeatherD> parse (String data) {
        ArrayList<WeatherD> wharray = new ArrayList<>();
        try {
            JSONObject jObj = new JSONObject(data);
            JSONObject jObjp = jObj.getJSONObject("city");
            JSONObject jObjpc = jObjp.getJSONObject("coord");
            JSONArray listArray = jObj.getJSONArray("list");

            for (int ii = 0; ii < listArray.length(); ii++) {
                WeatherD wh = new WeatherD();

                JSONObject listObj = listArray.getJSONObject(ii);

                wh.location.setLongitude(jObjpc.getString("lon"));
                wh.location.setLatitude(jObjpc.getString("lat"));
                wh.location.setCountry(jObjp.getString("country"));
                wh.location.setCity(jObjp.getString("name"));
                wh.location.setCityid(jObjp.getString("id"));
                wh.location.setTime(listObj.getLong("dt"));

                JSONObject mainO = listObj.getJSONObject("main");

                wh.currentCondition.setHumidity(mainO.getString("humidity"));
                wh.currentCondition.setPressure(mainO.getString("pressure"));
                wh.temperature.setTemp(mainO.getString("temp"));
                wh.temperature.setMinTemp(mainO.getString("temp_min"));
                wh.temperature.setMaxTemp(mainO.getString("temp_max"));

                JSONArray jArr = listObj.getJSONArray("weather");
                // Only the first element of "weather" is used; an empty array throws and aborts
                // the whole parse.
                JSONObject jOb = jArr.getJSONObject(0);

                wh.currentCondition.setWeatherId(jOb.getString("id"));
                wh.currentCondition.setIdMeaning(jOb.getString("main"));
                wh.currentCondition.setDescription(jOb.getString("description"));
                wh.currentCondition.setIconID(jOb.getString("icon"));

                // Clouds and precipitation share this try. A missing "clouds" object, or a
                // "rain"/"snow" object without "3h", is logged and the record is still added,
                // though the rain or snow amount then stays unset.
                try {
                    wh.clouds.setPercent(listObj.getJSONObject("clouds").getInt("all"));

                    // Non-metric units: millimetres are converted to inches
                    if (listObj.has("rain")) {
                        // Rain is checked before snow, so an entry carrying both keeps only rain.
                        // Metric amounts are stored as the text received.
                        if(MainActivity.degC){
                            wh.rain.setAmount(listObj.getJSONObject("rain").getString("3h"));
                        }
                        else {
                            // Example: 5 mm becomes 5 × 0.0393701 = 0.19685, formatted with
                            // Locale.US (dot as decimal separator) as "0.197".
                            wh.rain.setAmount(String.format(Locale.US, "%.3f", listObj.getJSONObject("rain").getDouble("3h") * 0.0393701));
                        }
                    }
                    else if (listObj.has("snow")) {
                        if(MainActivity.degC){
                            wh.snow.setAmount(listObj.getJSONObject("snow").getString("3h"));
                        }
                        else {
                            wh.snow.setAmount(String.format(Locale.US, "%.3f", listObj.getJSONObject("snow").getDouble("3h") * 0.0393701));
                        }
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                }

                JSONObject windO = listObj.getJSONObject("wind");

                wh.wind.setSpeed(windO.getString("speed"));

                // A missing or non-integer "deg" falls back to the code "N" instead of failing the
                // entry.
                try {
                    wh.wind.setCode(WindDegCar.convert(windO.getInt("deg")));
                }
                catch (JSONException ex) {
                    wh.wind.setCode("N");
                    ex.printStackTrace();
                }

                wharray.add(wh);
            }

            return wharray;
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
