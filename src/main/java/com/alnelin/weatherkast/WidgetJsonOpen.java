package com.alnelin.weatherkast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A utility class which builds WeatherD object(all the data present in the json output).It builds the
 * WeatherD object for the widget services.
 */
public class WidgetJsonOpen {
	/**
	 * 
	 * @param data the json returned by the openweathermap service
	 * @return WeatherD object existing the data fetched via openweathermap service, or null if parsing fails.
	 */
	public static WeatherD parse (String data) {

		// Parses one current-weather JSON object. Every field read is required: a missing key, a
		// wrong type or bad text throws, and both catch paths return null.
		WeatherD weather=new WeatherD() ;

		
		try {
			// getString also accepts numbers and returns their text, e.g. temp 21.6 becomes
			// "21.6".
			JSONObject jObj= new JSONObject(data);
			JSONObject coordObj=jObj.getJSONObject("coord");
			weather.location.setLongitude(coordObj.getString("lon"));
			weather.location.setLatitude(coordObj.getString("lat"));
			
			JSONObject sysObj=jObj.getJSONObject("sys");
			weather.location.setCountry(sysObj.getString("country"));
			
			weather.location.setCity(jObj.getString("name"));
			weather.location.setCityid(jObj.getString("id"));
			
			JSONArray weatherObj=jObj.getJSONArray("weather");
			// Only the first entry of "weather" is used; an empty array throws and gives null.
			JSONObject JSONweather=weatherObj.getJSONObject(0);
			weather.currentCondition.setWeatherId(JSONweather.getString("id"));
			weather.currentCondition.setIdMeaning(JSONweather.getString("main"));
			weather.currentCondition.setDescription(JSONweather.getString("description"));
			weather.currentCondition.setIconID(JSONweather.getString("icon"));
			
			JSONObject mainObj=jObj.getJSONObject("main");
			weather.currentCondition.setHumidity(mainObj.getString("humidity"));
			weather.currentCondition.setPressure(mainObj.getString("pressure"));
			weather.temperature.setTemp(mainObj.getString("temp"));
			weather.temperature.setMinTemp(mainObj.getString("temp_min"));
			weather.temperature.setMaxTemp(mainObj.getString("temp_max"));
			return weather;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (NullPointerException e){
			e.printStackTrace();
			return null;
		}
		
		return null;
	}
}
