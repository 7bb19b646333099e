/*
 * Parses a current-weather search result into one WeatherD, using only the first element of its
 * "list" array. Coordinates, country, name and id fill the location, the first weather entry fills
 * the condition, and the "main" and "wind" objects supply temperature, humidity, pressure and
 * wind. Values are stored as the JSON text, without rounding or formatting.
 */
package com.alnelin.weatherkast;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonOpenFindNow {

    /**
     * Get available data from JSON data
     *
     * @return WeatherD class obj for one location
     */
    public static WeatherD parse(String data) {

        WeatherD weather = new WeatherD();

        try {
            JSONObject jObj = new JSONObject(data);
            // An empty list makes getJSONObject(0) throw, which yields null, as does every other
            // missing field except the wind direction.
            JSONObject listObj = jObj.getJSONArray("list").getJSONObject(0);

            JSONObject coordObj = listObj.getJSONObject("coord");
            weather.location.setLongitude(coordObj.getString("lon"));
            weather.location.setLatitude(coordObj.getString("lat"));

            JSONObject sysObj = listObj.getJSONObject("sys");
            weather.location.setCountry(sysObj.getString("country"));
            weather.location.setCity(listObj.getString("name"));
            weather.location.setCityid(listObj.getString("id"));

            JSONObject subObj = listObj.getJSONArray("weather").getJSONObject(0);
            weather.currentCondition.setWeatherId(subObj.getString("id"));
            weather.currentCondition.setIdMeaning(subObj.getString("main"));
            weather.currentCondition.setDescription(subObj.getString("description"));
            weather.currentCondition.setIconID(subObj.getString("icon"));

            JSONObject mainObj = listObj.getJSONObject("main");
            weather.currentCondition.setHumidity(mainObj.getString("humidity"));
            weather.currentCondition.setPressure(mainObj.getString("pressure"));
            weather.temperature.setTemp(mainObj.getString("temp"));
            weather.temperature.setMinTemp(mainObj.getString("temp_min"));
            weather.temperature.setMaxTemp(mainObj.getString("temp_max"));

            JSONObject windObj = listObj.getJSONObject("wind");
            // Unlike JsonOpenDaily, the speed is not reformatted to one decimal.
            weather.wind.setSpeed(windObj.getString("speed"));
            // A missing or non-integer "deg" leaves the weather usable, with code "N".
            try {
                weather.wind.setCode(WindDegCar.convert(windObj.getInt("deg")));
            } catch (JSONException e) {
                weather.wind.setCode("N");
            }
            return weather;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
