/*
 * Refreshes current conditions for one or more saved locations on a background thread and, when
 * asked, shows the first one on the visible page. doInBackground fetches each URL in order and
 * ties the parsed result to an entry of MainActivity.locationA through the Messenger's position
 * list. It then merges names, coordinates, temperature and icon in both directions, may look up a
 * time offset, and replaces that location's row in NowDataBase. Page results reach the UI thread
 * through the published field and a fresh Messenger with case 2. Any other published Messenger
 * counts as a failure, and onProgressUpdate hands it to backup, which starts a new task on the
 * other provider for the same position.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

public class TaskNowOnly extends AsyncTask<String, Messenger, WeatherD> {
	/**
	 * lsearch carries the provider flag, origin and positions. published holds the transporter
	 * that onProgressUpdate reads, kept apart from transporter, which the loop replaces for each
	 * URL.
	 */
	Messenger lsearch;
	TextView condition,temp;
	WeatherD weather;
	Context context;
	Transporter transporter, published;
	NowDataBase database;

	/**
	 * The two views and weatherpopf are filled in place by onProgressUpdate. The context serves
	 * the connectivity check, the database, string resources and the animation.
	 */
	TaskNowOnly(Context context,Messenger l,TextView condition,TextView temp,WeatherD weatherpopf) {
		lsearch = l;
		this.context=context;
		this.condition=condition;
		this.temp=temp;
		this.weather=weatherpopf;
	}

	@Override
	protected void onProgressUpdate(Messenger... values) {
		// The published position's transporter: the loop may already hold the next one's.
		Transporter transporter = published;
		// Case 2 is set only on the fresh Messenger built in doInBackground. lsearch itself is
		// published after a failed fetch or a rejected location, so it falls to backup.
		if(values[0].getCases()==2){
			// With no condition view, a case-2 update changes neither the page nor the weather
			// copy.
			if (condition != null) {
				String c =transporter.wc.currentCondition.getDescription();
				// Only the first character is upper-cased, e.g. "light rain" becomes "Light rain".
				condition.setText(Character.toUpperCase(c.charAt(0)) +c.substring(1));
				// The temperature text is parsed as a float and rounded, e.g. "21.6" shows as 22°.
				temp.setText(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"°");

				// Fields are copied one by one into the caller's WeatherD object rather than
				// replacing it.
				weather.currentCondition.setDescription(transporter.wc.currentCondition.getDescription());
				weather.currentCondition.setHumidity(transporter.wc.currentCondition.getHumidity());
				weather.currentCondition.setPressure(transporter.wc.currentCondition.getPressure());
				weather.currentCondition.setIconID(transporter.wc.currentCondition.getIconID());
				weather.location.setSunrise(transporter.wc.location.getSunrise());
				weather.location.setSunset(transporter.wc.location.getSunset());
				weather.temperature.setTemp(transporter.wc.temperature.getTemp());
				weather.temperature.setMinTemp(transporter.wc.temperature.getMinTemp());
				weather.temperature.setMaxTemp(transporter.wc.temperature.getMaxTemp());
				weather.wind.setSpeed(transporter.wc.wind.getSpeed());
				weather.wind.setCode(transporter.wc.wind.getCode());
				weather.clouds.setPercent(transporter.wc.clouds.getPercent());
				weather.rain.setAmount(transporter.wc.rain.getAmount());
				weather.snow.setAmount(transporter.wc.snow.getAmount());
				weather.clouds.setProbability(transporter.wc.clouds.getProbability());

				// The list refresh, the shared current weather and the animation change only while
				// the selected action-bar tab is the first requested position.
				if(MainActivity.ab.getSelectedNavigationIndex()==lsearch.getAbposition().get(0)) {
					MainActivity.adapter.notifyDataSetChanged();
					MainActivity.weatherpop =transporter.wc;

					String ico = transporter.wc.currentCondition.getIconID();
					NowAnimation.animate(context, MainActivity.flnow, ico);
				}
			}
		}else{
			// A Messenger without case 2 means the fetch failed or was rejected, so the same
			// position is retried with the other provider.
			backup(values[0]);
		}
	}

	@Override
	protected WeatherD doInBackground(String... params) {
		try{
		// When offline, nothing is fetched and null is returned at once.
		if (MainActivity.checkInternetConnection(context)) {
			database = new NowDataBase(context);
			int counter = 0;
			// counter indexes lsearch's position list and advances only after a parsed result.
			for (String city : params) {
				if (isCancelled()) { 
					break;
				} 

				// The provider flag chooses the parser. The non-Forecast parser yields only a
				// WeatherD, so it is wrapped in a new Transporter.
				if (!lsearch.isForecastio()) {
					transporter = new Transporter();
					transporter.wc = JsonOpenNow.parse((new WeatherHttpClient().getWeatherData(city)));
				} else {
					transporter =  JsonForecastNow.parse((new WeatherHttpClient().getWeatherData(city)));
				}
				if (transporter == null || transporter.wc == null) {
					// Failures are reported unless the origin is 4, the value backup passes when
					// it builds the fallback Messenger, so a failing fallback does not start
					// another.
					if (lsearch.getOrigin() != 4) {
						publishProgress(lsearch);
					}
				} else {
					if (transporter.wc != null) {
						// p starts at this URL's position but may move below to the entry the
						// response really belongs to.
						int p = lsearch.getAbposition().get(counter);
						MainActivity.locationA.get(p).setTimeStamp(System.currentTimeMillis());
						boolean syncopen = false, syncforecast = false;
						if (lsearch.getOrigin() == 2){
							// Origin 2 trusts the saved position. A latitude 1 degree or more away
							// counts as a wrong answer unless the response reports 0,0. For
							// example, saved 48.1 against returned 49.3 publishes lsearch for
							// backup and cancels the task.
							if (!(Math.abs(Double.parseDouble(transporter.wc.location.getLatitude()) - 
									Double.parseDouble(MainActivity.locationA.get(p).getLatitude()))<1)
									&& !(Double.parseDouble(transporter.wc.location.getLatitude())==0 && Double.parseDouble(transporter.wc.location.getLongitude())==0)){
								publishProgress(lsearch);
								cancel(true);
							}else{
								if (!lsearch.isForecastio()) {
									syncopen = true;
								} else {
									syncforecast = true;

								}
							}
						}else{
							if (!lsearch.isForecastio()) {
								// Without a known city id, the response is accepted only if its
								// latitude is within 1 degree or it reports 0,0; otherwise nothing
								// is synced.
								if(MainActivity.locationA.get(p).getCityid()==null || MainActivity.locationA.get(p).getCityid().equals("null")){
									if ((Math.abs(Double.parseDouble(transporter.wc.location.getLatitude()) - 
											Double.parseDouble(MainActivity.locationA.get(p).getLatitude()))<1)
											|| (Double.parseDouble(transporter.wc.location.getLatitude())==0 && Double.parseDouble(transporter.wc.location.getLongitude())==0)){
										syncopen = true;
									}
								}else{
									// When the ids differ, the response is attached to whichever
									// saved location carries its id. If none does, nothing is
									// synced or stored.
									if(!transporter.wc.location.getCityid().equals(MainActivity.locationA.get(p).getCityid())){
										for(int i=0;i<MainActivity.locationA.size();i++ ){
											if(MainActivity.locationA.get(i).getCityid()!=null){
												if(MainActivity.locationA.get(i).getCityid().equals(transporter.wc.location.getCityid())){
													p=i;
													syncopen=true;
													break;
												}
											}
										}
									}else{
										syncopen = true;
									}
								}
							} else if (lsearch.isForecastio()) {
								// Forecast results are matched by exact equality of the parsed
								// latitudes, first against p and then across the whole list.
								if (Double.parseDouble(transporter.wc.location.getLatitude()) != Double.parseDouble(MainActivity.locationA.get(p).getLatitude())) {
									for (int i = 0; i < MainActivity.locationA.size(); i++) {
										if (Double.parseDouble(transporter.wc.location.getLatitude()) == Double.parseDouble(MainActivity.locationA.get(i).getLatitude())) {
											p = i;
											syncforecast = true;
											break;
										}
									}
								} else {
									syncforecast = true;
								}
							}
						}
						if (syncopen) {
							// A saved city of "m" keeps that value in the response, while the
							// saved entry takes the returned city as its display name and the
							// returned country.
							if(MainActivity.locationA.get(p).getCity()!=null){
								if(MainActivity.locationA.get(p).getCity().equals("m")){
									MainActivity.locationA.get(p).setDisplay(transporter.wc.location.getCity());
									MainActivity.locationA.get(p).setCountry(transporter.wc.location.getCountry());
									transporter.wc.location.setCity(MainActivity.locationA.get(p).getCity());
								}
							}
							
							MainActivity.locationA.get(p).setCityid(transporter.wc.location.getCityid());
							MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"°");
							MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());
							// Saved coordinates win when present; otherwise the entry adopts the
							// response's coordinates.
							if(MainActivity.locationA.get(p).getLatitude()!=null){
								transporter.wc.location.setLatitude(MainActivity.locationA.get(p).getLatitude());
								transporter.wc.location.setLongitude(MainActivity.locationA.get(p).getLongitude());
							}else{
								MainActivity.locationA.get(p).setLatitude(transporter.wc.location.getLatitude());
								MainActivity.locationA.get(p).setLongitude(transporter.wc.location.getLongitude());
							}
							// The display name and region stored with the row always come from the
							// saved entry.
							transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
							transporter.wc.location.setRegion(MainActivity.locationA.get(p).getRegion());

						}
						if (syncforecast) {
							if(MainActivity.locationA.get(p).getCity()!=null){
								if(MainActivity.locationA.get(p).getCity().equals("m")){
									transporter.wc.location.setCity(MainActivity.locationA.get(p).getCity());
								}
							}
							transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
							// Only latitude is copied back here, together with the offset that the
							// forecast response already carries.
							MainActivity.locationA.get(p).setLatitude(transporter.wc.location.getLatitude());
							MainActivity.locationA.get(p).setOffset(transporter.wc.location.getOffset());
							MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"°");
							MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());
							// Only the first URL can refresh the page.
							if (lsearch.isUpdatepage() && counter == 0) {
								// lsearch itself stays without a case, so a later failure reaches backup.
								published = transporter;
								Messenger page = new Messenger();
								page.setCases(2);
								publishProgress(page);
							}
						}

						if (syncopen) {
							GMTtoLocalTime offset;
							// The offset is fetched for origin 2, or when the stored offset is 13
							// or 0. Since 13 is stored whenever the lookup returns nothing or
							// cannot be parsed, a failed lookup is retried on the next refresh.
							if (lsearch.getOrigin() == 2 || MainActivity.locationA.get(p).getOffset() == 13 || MainActivity.locationA.get(p).getOffset() == 0) {
								String latS = transporter.wc.location.getLatitude();
								String lonS = transporter.wc.location.getLongitude();
								String urlOffset = "lat=" + latS + "&lon=" + lonS;
								// The query uses the coordinates just merged onto the transporter
								// plus a suffix from the string resources.
								String cityUrl = "http://api.worldweatheronline.com/free/v1/tz.ashx?" + urlOffset + "&format=json&"+ context.getResources().getString(R.string.world0);
								String timeZoneData = new WeatherHttpClient().getWeatherData(cityUrl);
								if (timeZoneData != null){
									offset = JSONTimeZoneParser.getTimeOffset(timeZoneData);
									if (offset != null) {
										MainActivity.locationA.get(p).setOffset((int) offset.getOffsetTime());
									} else {
										MainActivity.locationA.get(p).setOffset(13);
									}
								} else {
									MainActivity.locationA.get(p).setOffset(13);
								}
							}

							// For this provider the page update waits until after the offset
							// lookup.
							if (lsearch.isUpdatepage() && counter == 0) {
								// lsearch itself stays without a case, so a later failure reaches backup.
								published = transporter;
								Messenger page = new Messenger();
								page.setCases(2);
								publishProgress(page);
							}
						}

						if (syncopen || syncforecast) {
							// deleteDL gets the same display name and latitude that addData then
							// writes.
							database.deleteDL(transporter.wc.location.getDisplay(), transporter.wc.location.getLatitude());

							database.addData(transporter.wc.location.getCity(), transporter.wc.location.getCountry(), transporter.wc.location.getRegion(),transporter.wc.location.getCityid(), 
									transporter.wc.location.getDisplay(), transporter.wc.location.getLongitude(), transporter.wc.location.getLatitude(), transporter.wc.location.getTime(),
									transporter.wc.location.getSunrise(), transporter.wc.location.getSunset(),transporter.wc.currentCondition.getWeatherId(), transporter.wc.currentCondition.getDescription(), 
									transporter.wc.currentCondition.getIconID(), transporter.wc.currentCondition.getHumidity(), transporter.wc.currentCondition.getPressure(),
									transporter.wc.temperature.getTemp(), transporter.wc.temperature.getMinTemp(), transporter.wc.temperature.getMaxTemp(), 
									transporter.wc.wind.getSpeed(), transporter.wc.wind.getCode(), transporter.wc.clouds.getPercent(), transporter.wc.rain.getAmount(), transporter.wc.snow.getAmount(),transporter.wc.clouds.getProbability());
						}
					}
					counter += 1;
				}

			}
			// The database is closed here on the normal path and in each catch block.
			database.closedb();
		}

		} catch (IndexOutOfBoundsException e) {
			// A position outside locationA, or text that cannot be parsed as a number, ends the
			// whole loop; rows already written remain.
			e.printStackTrace();
			database.closedb();
		}catch (NumberFormatException e) {
			e.printStackTrace();
			database.closedb();
		}
		// Always null: results leave only through published and onProgressUpdate.
		return null;
	}



	private void backup(Messenger lsearch) {
		// Builds a one-URL request from the first position's saved coordinates for the provider
		// the failed Messenger did not use. It runs a new task that shares this task's views,
		// WeatherD and positions.
		if (!lsearch.isForecastio()) {
			String l = MainActivity.locationA.get(lsearch.getAbposition().get(0)).getLatitude() + "," + MainActivity.locationA.get(lsearch.getAbposition().get(0)).getLongitude();
			String citynow = context.getResources().getString(R.string.forecast) + l + MainActivity.unitf + "&exclude=minutely";
			// The third argument is the reverse of the failed Messenger's provider flag, and the 4
			// is the origin that doInBackground never reports as a failure.
			Messenger ms = new Messenger(4, lsearch.isUpdatepage(), true);
			ms.setAbposition(lsearch.getAbposition());
			TaskNowOnly tnback = new TaskNowOnly(context, ms,condition,temp,weather);
			tnback.execute(new String[]{citynow});
		} else {
			String qc = "&lat=" + MainActivity.locationA.get(lsearch.getAbposition().get(0)).getLatitude() + "&lon=" + MainActivity.locationA.get(lsearch.getAbposition().get(0)).getLongitude();
			String cityn = "http://api.openweathermap.org/data/2.5/weather?" + MainActivity.unito + qc;
			Messenger ms = new Messenger(4, lsearch.isUpdatepage(), false);
			ms.setAbposition(lsearch.getAbposition());
			TaskNowOnly tnback = new TaskNowOnly(context, ms,condition,temp,weather);
			tnback.execute(new String[]{cityn});

		}
	}

}
