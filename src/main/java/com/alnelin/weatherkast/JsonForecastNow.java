/*
 * Builds a Transporter whose WeatherD holds the current conditions and today's sunrise, sunset and
 * temperature range from a forecast JSON document. The location comes from the top-level
 * coordinates and offset, current values come from the "currently" object, and day values come
 * from the first element of "daily.data". Icon names are converted with IconConversion.convert.
 * Null input, or any required field missing, gives null instead of a partly filled result.
 */
package com.alnelin.weatherkast;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonForecastNow {

    /**
     * Get what's needed for current forecast and location description from forecast data
     *
     */
    public static Transporter parse(String data) {
        if (data != null) {
            Transporter t = new Transporter();
            t.wc = new WeatherD();

            try {
                JSONObject jObj = new JSONObject(data);
                String lat = jObj.getString("latitude");
                String lon = jObj.getString("longitude");
                int off = jObj.getInt("offset");
                JSONObject jObjCurr= jObj.getJSONObject("currently");

                t.wc.location.setLatitude(lat);
                t.wc.location.setLongitude(lon);
                t.wc.location.setOffset(off);
                t.wc.location.setTime(jObjCurr.getLong("time"));

                t.wc.currentCondition.setDescription(jObjCurr.getString("summary"));
                t.wc.currentCondition.setIconID(IconConversion.convert(jObjCurr.getString("icon")));
                // precipType is optional; when it is present, precipIntensity and
                // precipProbability become required. The intensity is stored only for "rain" or
                // "snow", e.g. 0.0421 formats as "0.042", and a probability of 0.35 becomes "35".
                if (jObjCurr.has("precipType")) {
                    if (jObjCurr.getString("precipType").equals("rain")) {
                        t.wc.rain.setAmount(String.format(Locale.US,"%.3f", jObjCurr.getDouble("precipIntensity")));
                    } else if (jObjCurr.getString("precipType").equals("snow")) {
                        t.wc.snow.setAmount(String.format(Locale.US,"%.3f", jObjCurr.getDouble("precipIntensity")));
                    }
                    t.wc.clouds.setProbability(String.valueOf(Math.round(jObjCurr.getDouble("precipProbability") * 100.)));
                }
                    // cloudCover is read on every path, so its absence fails the whole parse; 0.62
                    // gives 62.
                    t.wc.clouds.setPercent((int)Math.round(jObjCurr.getDouble("cloudCover") * 100));

                t.wc.temperature.setTemp(jObjCurr.getString("temperature"));

                t.wc.wind.setSpeed(String.format(Locale.US,"%.1f", jObjCurr.getDouble("windSpeed")));
                // A missing windBearing does not fail the parse; the code falls back to "N".
                try {
                    t.wc.wind.setCode(WindDegCar.convert(jObjCurr.getInt("windBearing")));
                } catch (JSONException e) {
                    t.wc.wind.setCode("N");
                }

                // Humidity arrives as a fraction: 0.81 * 100 rounds to "81".
                t.wc.currentCondition.setHumidity(String.valueOf(Math.round(jObjCurr.getDouble("humidity") * 100.)));
                t.wc.currentCondition.setPressure(jObjCurr.getString("pressure"));

                JSONObject jObjFore = jObj.getJSONObject("daily");
                JSONArray jArr = jObjFore.getJSONArray("data");
                JSONObject j = jArr.getJSONObject(0);
                t.wc.location.setSunrise(j.getLong("sunriseTime"));
                t.wc.location.setSunset(j.getLong("sunsetTime"));

                // The min and max temperatures are optional and are left unset when absent.
                if (j.has("temperatureMin")) {
                    t.wc.temperature.setMinTemp(j.getString("temperatureMin"));
                } if (j.has("temperatureMax")) {
                    t.wc.temperature.setMaxTemp(j.getString("temperatureMax"));
                }

                return t;

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
