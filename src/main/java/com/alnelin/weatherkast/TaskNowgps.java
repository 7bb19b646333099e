/*
 * Refreshes saved locations in MainActivity.locationA and also stores the hourly and daily
 * forecasts when the forecast provider answers. doInBackground fetches each URL and checks the
 * response against the saved coordinates. It then merges the response into the saved entry, looks
 * up a time offset for the other provider, and rewrites the current, daily and hourly database
 * rows. The first position's result goes to onProgressUpdate through published, with case 2 for
 * the page plus the hour and day lists, or case 3 for the page alone. Case 1 marks a failure that
 * is passed to MainActivity.backup.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;

public class TaskNowgps extends AsyncTask<String, Messenger, WeatherD> {
	Messenger lsearch;
	Context context ;
	/**
	 * published is set just before a page update is published, because transporter is replaced on
	 * each loop turn.
	 */
	Transporter transporter, published;

	TaskNowgps(Context context,Messenger l) {
		lsearch = l;
		this.context=context;
	}

	@Override
	protected void onProgressUpdate(Messenger... values) {
		// The published position's transporter: the loop may already hold the next one's.
		Transporter transporter = published;
		// Case 2 comes from the forecast branch, which fills whArray and wdArray; case 3 comes
		// from the other provider, which fills only wc.
		if(values[0].getCases()==2){
			MainActivity.weatherpop =transporter.wc;
			MainActivity.updatePage();
			FragmentHour.aw=transporter.whArray;
			FragmentHour.la.notifyDataSetChanged();
			FragmentDay.aw=transporter.wdArray;
			FragmentDay.la.notifyDataSetChanged();

		}else if(values[0].getCases()==3){
			MainActivity.weatherpop =transporter.wc;
			MainActivity.updatePage();
		}else{
			// Any other case is a failed or rejected fetch, left to MainActivity's own retry.
			MainActivity.backup(values[0]);

		}
	}

	@Override
	protected WeatherD doInBackground(String... params) {
		// When offline, nothing happens and null is returned.
		if (MainActivity.checkInternetConnection(context)) {
			NowDataBase database = new NowDataBase(context);
			int counter = 0;
			for (String city : params) {
				if (isCancelled()) { 
					break;
				} 

				if (!lsearch.isForecastio()) {
					transporter = new Transporter();
					transporter.wc = JsonOpenNow.parse((new WeatherHttpClient().getWeatherData(city)));
				} else {
					transporter =  JsonParserForecast.parse((new WeatherHttpClient().getWeatherData(city)));
				}
				
				// A null transporter stops the loop for all remaining URLs. This can only happen
				// with the forecast parser, since the other branch creates the Transporter first.
				if (transporter == null ) {
					break;
				} else {
					// With the other provider, a failed parse leaves wc null. For the first URL
					// the shared lsearch is marked case 1 with origin 5 and the task is cancelled.
					// For later URLs, a separate one-position Messenger reports just that location
					// and asks for no page update.
					if(transporter.wc == null &&!lsearch.isForecastio()){
						if (counter == 0) {
							lsearch.setCases(1);
							lsearch.setOrigin(5);
							publishProgress(lsearch);
							cancel(true);
						}else{
							Messenger m = new Messenger();
							int a=lsearch.getAbposition().get(counter);
							m.setOrigin(lsearch.getOrigin());
							m.setUpdatepage(false);
							m.setCases(1);
							m.getAbposition().add(a);
							publishProgress(m);
						}
					}
					// A null wc skips all syncing, yet counter still advances, so later URLs stay
					// paired with their positions.
					if (transporter.wc != null) {
						int p = lsearch.getAbposition().get(counter);
						MainActivity.locationA.get(p).setTimeStamp(System.currentTimeMillis());
						boolean syncopen = false, syncforecast = false;
                        if (!lsearch.isForecastio()) {
							// A latitude 1 degree or more from the saved one rejects the response
							// and cancels, unless it reports 0,0. For example, saved 40.2 and
							// returned 40.9 is accepted.
							if (!(Math.abs(Double.parseDouble(transporter.wc.location.getLatitude()) - 
									Double.parseDouble(MainActivity.locationA.get(p).getLatitude()))<1)
									&& !(Double.parseDouble(transporter.wc.location.getLatitude())==0 
									&& Double.parseDouble(transporter.wc.location.getLongitude())==0)){
								lsearch.setCases(1);
								lsearch.setOrigin(5);
								publishProgress(lsearch);
								cancel(true);	
							}else{
								syncopen = true;	
							}
						}else if (lsearch.isForecastio()) {
							// Forecast results must match the saved latitude exactly; otherwise
							// nothing is synced or stored for this position.
							if (Double.parseDouble(transporter.wc.location.getLatitude()) == Double.parseDouble(MainActivity.locationA.get(p).getLatitude())) {
								syncforecast = true;
							} 
						}


						if (syncopen) { 
							// The saved display name is always replaced by the returned city. The
							// saved coordinates then overwrite the response's, so the stored row
							// keeps the saved latitude.
							MainActivity.locationA.get(p).setDisplay(transporter.wc.location.getCity());
							MainActivity.locationA.get(p).setCityid(transporter.wc.location.getCityid());
							MainActivity.locationA.get(p).setCountry(transporter.wc.location.getCountry());
							MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"°");
							MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());

							transporter.wc.location.setCity(MainActivity.locationA.get(p).getCity());
							transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
							transporter.wc.location.setLatitude(MainActivity.locationA.get(p).getLatitude());
							transporter.wc.location.setLongitude(MainActivity.locationA.get(p).getLongitude());


						}
						if (syncforecast) {
							transporter.wc.location.setCity(MainActivity.locationA.get(p).getCity());
							transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
							MainActivity.locationA.get(p).setLatitude(transporter.wc.location.getLatitude());
							MainActivity.locationA.get(p).setOffset(transporter.wc.location.getOffset());
							MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"°");
							MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());

							// Only the first URL, and only while its position is the selected tab,
							// updates the page and lists.
							if (lsearch.isUpdatepage() && counter == 0 && MainActivity.ab.getSelectedNavigationIndex() == lsearch.getAbposition().get(0)) {
								published = transporter;
								lsearch.setCases(2);
								publishProgress(lsearch);
							}
                            // Every day gets the saved display name first, so the delete, keyed on
                            // the first day's display name and latitude, matches the rows then
                            // added.
                            if(transporter.wdArray.size()>0){
								for(int i=0;i<transporter.wdArray.size();i++){
									transporter.wdArray.get(i).location.setDisplay(MainActivity.locationA.get(p).getDisplay());
								}
                                DailyDatabase dd = new DailyDatabase(context);
                                dd.deleteDL(transporter.wdArray.get(0).location.getDisplay(), transporter.wdArray.get(0).location.getLatitude());
                                for(int i=0;i<transporter.wdArray.size();i++){
                                    dd.addDataShort(transporter.wdArray.get(i).location.getDisplay(),transporter.wdArray.get(i).location.getLatitude(), transporter.wdArray.get(i).location.getTime(),
                                            transporter.wdArray.get(i).currentCondition.getDescription(),transporter.wdArray.get(i).currentCondition.getIconID(), 
                                            transporter.wdArray.get(i).currentCondition.getHumidity(),transporter.wdArray.get(i).currentCondition.getPressure(), 
                                            transporter.wdArray.get(i).temperature.getMinTemp(), transporter.wdArray.get(i).temperature.getMaxTemp(), 
                                            transporter.wdArray.get(i).wind.getSpeed(), transporter.wdArray.get(i).wind.getCode(),transporter.wdArray.get(i).clouds.getPercent(), 
                                            transporter.wdArray.get(i).rain.getAmount(), transporter.wdArray.get(i).snow.getAmount(),transporter.wdArray.get(i).clouds.getProbability());
                                }
                                dd.closedb();
							}
							// Hourly rows follow the same order, setting the display name,
							// deleting, then adding, in their own database.
							if(transporter.whArray.size()>0){ 
								for(int i=0;i<transporter.whArray.size();i++){
									transporter.whArray.get(i).location.setDisplay(MainActivity.locationA.get(p).getDisplay());
								}

								HourlyDatabase hd = new HourlyDatabase(context);
                                hd.deleteDL(transporter.whArray.get(0).location.getDisplay(), transporter.whArray.get(0).location.getLatitude());

                                for(int i=0;i<transporter.whArray.size();i++){
                                    hd.addDataShort(transporter.whArray.get(i).location.getCity(), transporter.whArray.get(i).location.getRegion(),
                                            transporter.whArray.get(i).location.getCityid(),transporter.whArray.get(i).location.getDisplay(),
                                            transporter.whArray.get(i).location.getLongitude(), transporter.whArray.get(i).location.getLatitude(),
                                            transporter.whArray.get(i).location.getTime(),transporter.whArray.get(i).currentCondition.getDescription(),
                                            transporter.whArray.get(i).currentCondition.getIconID(),
                                            transporter.whArray.get(i).currentCondition.getHumidity(),
                                            transporter.whArray.get(i).temperature.getTemp());
                                }
                                hd.closedb();
							}
						}


						// For the other provider, the offset is looked up for every accepted
						// response; 13 is stored when nothing usable comes back.
						if (syncopen ) {
							String latS = transporter.wc.location.getLatitude();
							String lonS = transporter.wc.location.getLongitude();
							String urlOffset = "lat=" + latS + "&lon=" + lonS;
							String cityUrl = "http://api.worldweatheronline.com/free/v1/tz.ashx?" + urlOffset + "&format=json&"+ context.getResources().getString(R.string.world0);
							String timeZoneData = new WeatherHttpClient().getWeatherData(cityUrl);
							GMTtoLocalTime offset;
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

							if (lsearch.isUpdatepage() && counter == 0) {
								int index =MainActivity.ab.getSelectedNavigationIndex() ;
								// A selected index of -1 also lets the page update.
								if(index==-1 || index==lsearch.getAbposition().get(0)){
									published = transporter;
									lsearch.setCases(3);
									publishProgress(lsearch);
								}
							}

						}

						if (syncopen || syncforecast) {
							// Current conditions are deleted and re-added under this display name
							// and latitude for either provider.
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
			// Closed once after the loop; there is no catch, so an exception skips this close.
			database.closedb();
		}

		// Always null: results leave only through published and onProgressUpdate.
		return null;
	}


}
