/*
 * Builds one WeatherD from a current-conditions JSON response. Location comes from "coord", "sys"
 * and the top-level name and id; the record also gets the first "weather" condition, the "main"
 * readings, wind and, when present, clouds and precipitation. Wind direction and the
 * clouds/precipitation block are guarded by inner catches, so problems there leave defaults or
 * unset fields while the record is still returned. Any other JSONException or NullPointerException
 * makes parse return null. Precipitation handling follows the hourly parser but also accepts
 * one-hour amounts and marks three-hour amounts with a "*3h" suffix.
 */
package com.alnelin.weatherkast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonOpenNow {
    /**
     * The WeatherD is created before parsing but discarded on failure, so callers receive either a
     * filled object or null.
     */
    public static WeatherD parse (String data) {
        WeatherD weather = new WeatherD();

        try{
            JSONObject jObj = new JSONObject(data);

            JSONObject coordObj = jObj.getJSONObject("coord");
            weather.location.setLongitude(coordObj.getString("lon"));
            weather.location.setLatitude(coordObj.getString("lat"));

            JSONObject sysO = jObj.getJSONObject("sys");
            weather.location.setCountry(sysO.getString("country"));
            weather.location.setCity(jObj.getString("name"));
            weather.location.setCityid(jObj.getString("id"));
            weather.location.setSunrise(sysO.getLong("sunrise"));
            weather.location.setSunset(sysO.getLong("sunset"));

            JSONArray jArr = jObj.getJSONArray("weather");
            // Only the first condition is kept; an empty "weather" array throws and the method
            // returns null.
            JSONObject JSonWeather = jArr.getJSONObject(0);
            weather.currentCondition.setWeatherId(JSonWeather.getString("id"));
            weather.currentCondition.setIdMeaning(JSonWeather.getString("main"));
            weather.currentCondition.setDescription(JSonWeather.getString("description"));
            weather.currentCondition.setIconID(JSonWeather.getString("icon"));

            JSONObject mainO = jObj.getJSONObject("main");

            weather.currentCondition.setHumidity(mainO.getString("humidity"));
            weather.currentCondition.setPressure(mainO.getString("pressure"));
            weather.temperature.setTemp(mainO.getString("temp"));
            weather.temperature.setMinTemp(mainO.getString("temp_min"));
            weather.temperature.setMaxTemp(mainO.getString("temp_max"));

            JSONObject windO = jObj.getJSONObject("wind");

            // Speed is reformatted to one decimal with a dot separator, so 3.456 becomes "3.5".
            // The hourly parser stores the raw string instead.
            weather.wind.setSpeed(String.format(Locale.US, "%.1f", windO.getDouble("speed")));

            try {
                weather.wind.setCode(WindDegCar.convert(windO.getInt("deg")));
            }
            catch(JSONException ex){
                weather.wind.setCode("N");
            }

            // Clouds are set first, so a later failure in rain or snow still keeps the cloud
            // percentage.
            try {
                weather.clouds.setPercent(jObj.getJSONObject("clouds").getInt("all"));

                // Non-metric units: millimetres are converted to inches; 3-hour amounts are tagged with "*3h"
                if (jObj.has("rain")) {
                    // "3h" wins over "1h" when both exist, and rain wins over snow. If neither key
                    // is present, the amount stays unset and no exception is thrown.
                    if (jObj.getJSONObject("rain").has("3h")){
                        if(MainActivity.degC){
                            weather.rain.setAmount(jObj.getJSONObject("rain").getString("3h") + "*3h");
                        }
                        else {
                            // Example: 2.5 mm over three hours gives 2.5 × 0.0393701 = 0.0984,
                            // stored as "0.098*3h".
                            weather.rain.setAmount(String.format(Locale.US, "%.3f", jObj.getJSONObject("rain").getDouble("3h") * 0.0393701) + "*3h");
                        }
                    }
                    else if (jObj.getJSONObject("rain").has("1h")){
                        if(MainActivity.degC){
                            weather.rain.setAmount(jObj.getJSONObject("rain").getString("1h"));
                        }
                        else {
                            // One-hour amounts carry no suffix; for example, 1 mm becomes "0.039".
                            weather.rain.setAmount(String.format(Locale.US, "%.3f", jObj.getJSONObject("rain").getDouble("1h") * 0.0393701));
                        }
                    }
                }
                else if (jObj.has("snow")) {
                    if (jObj.getJSONObject("snow").has("3h")){
                        if(MainActivity.degC){
                            weather.snow.setAmount(jObj.getJSONObject("snow").getString("3h") + "*3h");
                        }
                        else {
                            weather.snow.setAmount(String.format(Locale.US, "%.3f", jObj.getJSONObject("snow").getDouble("3h") * 0.0393701) + "*3h");
                        }
                    }
                    else if (jObj.getJSONObject("snow").has("1h")){
                        if(MainActivity.degC){
                            weather.snow.setAmount(jObj.getJSONObject("snow").getString("1h"));
                        }
                        else {
                            weather.snow.setAmount(String.format(Locale.US, "%.3f", jObj.getJSONObject("snow").getDouble("1h") * 0.0393701));
                        }
                    }
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

            return weather;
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
