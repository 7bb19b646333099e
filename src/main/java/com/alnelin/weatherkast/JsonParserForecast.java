/*
 * Parses a single response holding current conditions, an hourly series and a daily series into a
 * Transporter: wc for now, whArray for hours and wdArray for days. Latitude and longitude are read
 * once and copied into every record, while the time offset is stored only on wc. The daily loop
 * shortens each summary to one or two words, and for the first day it copies sunrise, sunset and
 * min/max temperature into wc, which gets them from nowhere else. Icon names pass through
 * IconConversion, wind bearings pass through WindDegCar with "N" as fallback, and 0–1 fractions
 * such as humidity and cloud cover become whole percentages. A null input, or any JSONException or
 * NullPointerException, yields null instead of a partly filled Transporter.
 */
package com.alnelin.weatherkast;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserForecast {
    /**
     * The three containers are allocated before parsing, so a failure partway discards them
     * together with t.
     */
    public static Transporter parse(String data){

        if (data!=null) {
            Transporter t = new Transporter();
            t.wc = new WeatherD();
            t.whArray = new ArrayList<>();
            t.wdArray = new ArrayList<>();

            try {
                JSONObject jm = new JSONObject(data);

                String lat = jm.getString("latitude");
                String lon = jm.getString("longitude");
                int offset = jm.getInt("offset");
                JSONObject jc = jm.getJSONObject("currently");

                t.wc.location.setLatitude(lat);
                t.wc.location.setLongitude(lon);
                t.wc.location.setOffset(offset);
                t.wc.location.setTime(jc.getLong("time"));
                t.wc.currentCondition.setDescription(jc.getString("summary"));
                t.wc.currentCondition.setIconID(IconConversion.convert(jc.getString("icon")));

                // Without "precipType", neither rain, snow nor the precipitation probability is
                // set for wc. A type other than "rain" or "snow" still sets the probability.
                if (jc.has("precipType")){

                    if (jc.getString("precipType").equals("rain")){
                        // The intensity is formatted to three decimals with no unit conversion
                        // here; for example, 0.0123 becomes "0.012".
                        t.wc.rain.setAmount(String.format(Locale.US, "%.3f", jc.getDouble("precipIntensity")));
                    }
                    else if (jc.getString("precipType").equals("snow")){
                        t.wc.snow.setAmount(String.format(Locale.US, "%.3f", jc.getDouble("precipIntensity")));
                    }
                    // Probability is kept as a percentage string: 0.37 × 100 = 37, stored as "37".
                    t.wc.clouds.setProbability(String.valueOf(Math.round((jc.getDouble("precipProbability")) * 100)));
                }
                // Cloud cover is required; if it is missing, the whole parse aborts. Example:
                // 0.425 × 100 = 42.5, which Math.round turns into 43.
                t.wc.clouds.setPercent((int) Math.round(jc.getDouble("cloudCover") * 100));
                t.wc.temperature.setTemp(jc.getString("temperature"));
                t.wc.wind.setSpeed(String.format(Locale.US, "%.1f", jc.getDouble("windSpeed")));
                try {
                    t.wc.wind.setCode(WindDegCar.convert(jc.getInt("windBearing")));
                }
                catch (JSONException ex){
                    t.wc.wind.setCode("N");
                }
                // Humidity 0.83 gives Math.round(83.0) = 83, stored as "83".
                t.wc.currentCondition.setHumidity(String.valueOf(Math.round(jc.getDouble("humidity") * 100)));
                t.wc.currentCondition.setPressure(jc.getString("pressure"));

                JSONObject jh = jm.getJSONObject("hourly");
                JSONArray jha = jh.getJSONArray("data");

                // Hourly records get no precipitation, clouds, min/max temperature or
                // sunrise/sunset here.
                for (int i = 0; i < jha.length(); i++) {
                    WeatherD wh = new WeatherD();
                    JSONObject j = jha.getJSONObject(i);

                    wh.location.setLatitude(lat);
                    wh.location.setLongitude(lon);
                    wh.location.setTime(j.getLong("time"));
                    wh.currentCondition.setDescription(j.getString("summary"));
                    wh.currentCondition.setIconID(IconConversion.convert(j.getString("icon")));
                    wh.temperature.setTemp(j.getString("temperature"));
                    wh.wind.setSpeed(String.format(Locale.US, "%.1f", j.getDouble("windSpeed")));

                    try {
                        wh.wind.setCode(WindDegCar.convert(j.getInt("windBearing")));
                    }
                    catch (JSONException ex){
                        wh.wind.setCode("N");
                    }
                    wh.currentCondition.setHumidity(String.valueOf(Math.round(j.getDouble("humidity") * 100)));
                    wh.currentCondition.setPressure(j.getString("pressure"));

                    t.whArray.add(wh);
                }

                JSONObject jd = jm.getJSONObject("daily");
                JSONArray jda = jd.getJSONArray("data");

                for (int di = 0; di < jda.length(); di++) {
                    WeatherD wd = new WeatherD();
                    JSONObject j = jda.getJSONObject(di);

                    wd.location.setLatitude(lat);
                    wd.location.setLongitude(lon);
                    wd.location.setTime(j.getLong("time"));
                    wd.location.setSunrise(j.getLong("sunriseTime"));
                    wd.location.setSunset(j.getLong("sunsetTime"));

                    String deso = j.getString("summary");
                    String des;

                    // Shorten the daily summary to one or two words, using the icon name for windy days
                    if(deso.contains("Windy") || deso.contains("Breezy"))
                    {
                        // The icon name is split on hyphens, and its part count chooses the
                        // wording. With a one-part icon such as "wind", which starts with "w",
                        // "Breezy in the morning." becomes "Breezy". With "rain", which does not,
                        // "Windy and rain" becomes "Windy rain".
                        String[] iwords = j.getString("icon").split("-");
                        if (iwords.length == 1){
                            String[] words = deso.split(" ");
                            if (iwords[0].startsWith("w")){
                                des = words[0];
                            }
                            else {
                                des = words[0] + " " + iwords[0];
                            }
                        }
                        else if (iwords.length == 2){
                            // Two-part icons keep their first part with a capital letter; for
                            // example, "clear-day" gives "Clear".
                            String desp = iwords[0];
                            des = String.valueOf(Character.toUpperCase(desp.charAt(0)))
                                    + desp.substring(1);
                        }
                        else {
                            // Icons with three or more parts keep the first two; for example,
                            // "partly-cloudy-day" gives "Partly cloudy".
                            String desp = iwords[0] + " " + iwords[1];
                            des = String.valueOf(Character.toUpperCase(desp.charAt(0)))
                                    + desp.substring(1);
                        }
                    }
                    else {
                        String[] words = deso.split(" ");
                        // The match is case-sensitive. Summaries containing these words keep their
                        // first two words, so "Light rain throughout the day." gives "Light rain".
                        // Other summaries keep one word, so "Clear throughout the day." gives
                        // "Clear".
                        if(deso.contains("cloudy") || deso.contains("snow") || deso.contains("rain") || deso.contains("sleet")){
                            des = words[0] + " " + words[1];
                        }
                        else {
                            des = words[0];
                        }
                    }

                    wd.currentCondition.setDescription(des);
                    wd.currentCondition.setIconID(IconConversion.convert(j.getString("icon")));
                    wd.clouds.setProbability(String.valueOf(Math.round((j.getDouble("precipProbability")) * 100)));

                    // Only accumulation is recorded, and always as snow. With degC set the value
                    // is multiplied by ten, so 1.5 becomes "15.0"; otherwise it is kept as "1.5".
                    if (j.has("precipAccumulation")){

                        if(MainActivity.degC){
                            wd.snow.setAmount(String.format(Locale.US, "%.1f", (j.getDouble("precipAccumulation")) * 10));
                        }
                        else {
                            wd.snow.setAmount(String.format(Locale.US, "%.1f", (j.getDouble("precipAccumulation"))));
                        }
                    }

                    // Min, max and wind speed are optional for a day and stay unset when absent.
                    // Cloud cover, humidity and pressure below are required and abort the parse if
                    // missing.
                    if(j.has("temperatureMin")){
                        wd.temperature.setMinTemp(j.getString("temperatureMin"));
                    }
                    if(j.has("temperatureMax")){
                        wd.temperature.setMaxTemp(j.getString("temperatureMax"));
                    }
                    if(j.has("windSpeed")){
                        wd.wind.setSpeed(String.format(Locale.US, "%.1f", j.getDouble("windSpeed")));
                    }

                    try {
                        wd.wind.setCode(WindDegCar.convert(j.getInt("windBearing")));
                    }
                    catch (JSONException ex){
                        wd.wind.setCode("N");
                    }
                    wd.clouds.setPercent((int) Math.round(j.getDouble("cloudCover") * 100));
                    wd.currentCondition.setHumidity(String.valueOf(Math.round(j.getDouble("humidity") * 100)));
                    // Daily pressure is rounded to a whole number, so 1013.6 becomes "1014".
                    // Current and hourly pressure keep the raw text.
                    wd.currentCondition.setPressure(String.format(Locale.US, "%.0f", j.getDouble("pressure")));

                    // The first daily entry stands in for today: its sunrise, sunset and min/max
                    // fill the matching wc fields, and min or max stays unset on wc if that day
                    // lacks it.
                    if (di==0){
                        t.wc.location.setSunrise(wd.location.getSunrise());
                        t.wc.location.setSunset(wd.location.getSunset());
                        t.wc.temperature.setMinTemp(wd.temperature.getMinTemp());
                        t.wc.temperature.setMaxTemp(wd.temperature.getMaxTemp());
                    }

                    t.wdArray.add(wd);
                }
                return t;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
