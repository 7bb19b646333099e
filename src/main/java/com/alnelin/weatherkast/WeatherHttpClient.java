package com.alnelin.weatherkast;

import android.net.http.AndroidHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Makes the http request and returns the body of the response for a given URL.
 */
public class WeatherHttpClient {

	/**
	 * @param location
	 * @return body of the http response, or null if the request failed
	 */
	public String getWeatherData(String location) {
		String json = null;
		 // A new client per call, closed in finally, so the connection is released on every path.
		 AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
		
		try {
			// A malformed URL throws IllegalArgumentException, caught below, and null is returned.
			HttpGet httpGet = new HttpGet(location);
			HttpResponse httpResp = httpClient.execute(httpGet);
			// Non-200 responses also return null.
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String line = "";
				HttpEntity entity = httpResp.getEntity();
				InputStream content = entity.getContent();
				StringBuffer buffer = new StringBuffer();
				BufferedReader bf = new BufferedReader(
						new InputStreamReader(content));
				// readLine drops line breaks, so "{\n\"a\":1\n}" comes back as "{\"a\":1}".
				while ((line = bf.readLine()) != null) {
					buffer.append(line);
				}
				content.close();
				json = buffer.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}  catch (IllegalStateException e2) {
			e2.printStackTrace();
		} catch (IllegalArgumentException e3) {
			e3.printStackTrace();
		} finally {
			httpClient.close();
		}
		return json;
	}
}
