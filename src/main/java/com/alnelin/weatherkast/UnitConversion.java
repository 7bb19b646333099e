/*
 * Converts every stored weather row into the other unit system on a background thread, then hands
 * the refreshed data to the screens. doInBackground first walks the current-weather table, then
 * the daily table, then the hourly table. In each, rows whose latitude matches a location in
 * MainActivity.locationA are rewritten in place, and the others are deleted. For the location
 * selected in the action bar, the daily and hourly rows are also rebuilt into the dailyWeather and
 * hourlyWeather lists. Three publishProgress calls follow in a fixed order: the re-queried
 * current-weather cursor, an array holding one null cursor for the daily list, and a null array
 * for the hourly list. onProgressUpdate tells these apart by their shape.
 */
package com.alnelin.weatherkast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * When the units are changed all the data in the data tables for current
 * weather, daily and hourly are parsed one by one and converted to the
 * desired unit. The conversion result is used to update the corresponding
 * rows, rows of locations no longer saved are deleted, and the converted
 * data of the selected location is passed to the fragment list views.
 */
public class UnitConversion extends AsyncTask<Boolean, Cursor, String>{
	
	/**
	 * Used on both threads: opening the databases in the background and updating the views in
	 * onProgressUpdate.
	 */
	final Context context;
	/**
	 * Shared with onProgressUpdate, which closes it only after UpdateNowc has consumed the
	 * published current-weather cursor, so that cursor stays usable until then.
	 */
	NowDataBase databaseN;
	/**
	 * Filled in doInBackground for the selected location only, and read on the UI thread when the
	 * daily progress signal arrives.
	 */
	ArrayList<WeatherD> dailyWeather; 
	/**
	 * Filled in doInBackground for the selected location only, and read on the UI thread when the
	 * hourly progress signal arrives.
	 */
	ArrayList<WeatherD> hourlyWeather; 
	
	public UnitConversion(Context context)
	{
		this.context=context;
	}
	
	@Override
	 protected void onProgressUpdate(Cursor... cursorU){
		
		 // The Messenger carries the currently selected navigation index to UpdateNowc.update.
		 Messenger messenger = new Messenger(1, true, false);
		 messenger.getAbposition().add(MainActivity.ab.getSelectedNavigationIndex());
		 
		 // A non-null first cursor is the current-weather update. An array whose only element is
		 // null is the daily signal (new Cursor[1]). A null array is the hourly signal.
		 if(cursorU!=null && cursorU[0] !=null){
			 UpdateNowc update = new UpdateNowc();
			 // When MainActivity.nowonly is set, only the current-weather view is refreshed, and
			 // doInBackground skips the daily and hourly publishes.
			 if(!MainActivity.nowonly){
				 update.update(context, cursorU[0], messenger);
			 }else{
				 MainActivity.panow.notifyDataSetChanged();
				 update.updatenowonly(cursorU[0]);
			 }
			 databaseN.closedb();
		 }else if(cursorU!=null && cursorU[0] == null){
			 FragmentDay.aw = dailyWeather;
			 FragmentDay.la.notifyDataSetChanged(); 
		 }else{
			 FragmentHour.aw = hourlyWeather;
			 FragmentHour.la.notifyDataSetChanged();
		 }	 
		 
	 }

	@Override
	protected String doInBackground(Boolean... units) {
		Cursor cursor, dailyCursor, hourlyCursor, convertedCursor;
		
		databaseN = new NowDataBase(context);
		
		//update the main current weather table
		String[] projection = null;
		 cursor = databaseN.getDataWithProjection(projection);
		 if(cursor != null && cursor.getCount()>0){
			 // Rewinds before the first row so that the while(moveToNext) loop visits every row,
			 // starting with row 0.
			 cursor.moveToPosition(-1);
				while(cursor.moveToNext()){			 
					double currTemp = 0, minTemp = 0, maxTemp=0;
					String windSpeed = null, rainA =null, snowA=null; 
					boolean trash=true;
					
					// rows whose latitude belongs to no saved location are deleted
					for (int i = 0; i < MainActivity.locationA.size(); i++) {
						if(MainActivity.locationA.get(i).getLatitude().equals(
							 cursor.getString(cursor.getColumnIndex("LATITUDE")))){
							trash=false;
							break;
						}
					}
					if(!trash){
						
					try{
						// Worked example for Celsius: TEMP 50 gives (50-32)*5/9 = 10.0. Wind 10
						// mph * 0.44704 is formatted as "4.47".
						if(units[0]){
							//Celsius
							currTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("TEMP")));
							currTemp=(currTemp-32)*5/9; 
							
							minTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MINTEMP")));
							minTemp=(minTemp-32)*5/9;
							
							maxTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MAXTEMP")));
							maxTemp=(maxTemp-32)*5/9;
							
							// Locale.US forces a '.' decimal separator, so a later
							// Double.parseDouble on the stored string, including the next unit
							// switch, can read it back.
							windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor.getString(cursor.getColumnIndex("WINDSPEED")))*0.44704);
							
							// Only the number before '*' is converted, and any suffix is replaced
							// by the literal "*3h", e.g. "0.25*3h" becomes "6.350*3h".
							if(cursor.getString(cursor.getColumnIndex("RAIN"))!=null){
								String[] rain =  cursor.getString(cursor.getColumnIndex("RAIN")).split("\\*");
								if(rain.length>1){
									rainA = String.format(Locale.US, "%.3f",Double.parseDouble(rain[0])*25.4) + "*3h";
								}else{
									rainA = String.format(Locale.US, "%.3f",Double.parseDouble(rain[0])*25.4);
								}
							}
							if(cursor.getString(cursor.getColumnIndex("SNOW"))!=null){
								String[] snow =  cursor.getString(cursor.getColumnIndex("SNOW")).split("\\*");
								if(snow.length>1){
									 snowA = String.format(Locale.US, "%.3f",Double.parseDouble(snow[0])*25.4) + "*3h";
								 }else{
									 snowA = String.format(Locale.US, "%.3f",Double.parseDouble(snow[0])*25.4);
								 }
							}
						
						}else{
							//Fahrenheit
							currTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("TEMP")));
							// Worked example for Fahrenheit: 10 gives 9*10/5+32 = 50.0. Wind 4.47
							// m/s * 2.23694 is formatted as "10.00", and rain 6.35 mm * 0.0393701
							// as "0.250".
							currTemp=((9*currTemp)/5)+32; 
							
							minTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MINTEMP")));
							minTemp=((9*minTemp)/5)+32;
							
							maxTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MAXTEMP")));
							maxTemp=((9*maxTemp)/5)+32;
							
							windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor.getString(cursor.getColumnIndex("WINDSPEED")))*2.23694);
							
							if(cursor.getString(cursor.getColumnIndex("RAIN"))!=null){
								String[] rain =  cursor.getString(cursor.getColumnIndex("RAIN")).split("\\*");
								if(rain.length>1){
									rainA = String.format(Locale.US, "%.3f",Double.parseDouble(rain[0])*0.0393701) + "*3h";
								}else{
									rainA = String.format(Locale.US, "%.3f",Double.parseDouble(rain[0])*0.0393701);
								}
							}
							if(cursor.getString(cursor.getColumnIndex("SNOW"))!=null){
								String[] snow =  cursor.getString(cursor.getColumnIndex("SNOW")).split("\\*");
								if(snow.length>1){
									snowA = String.format(Locale.US, "%.3f",Double.parseDouble(snow[0])*0.0393701) + "*3h";
								}else{
									snowA = String.format(Locale.US, "%.3f",Double.parseDouble(snow[0])*0.0393701);
								}
							}
						}
					
					}catch(NumberFormatException e){
						e.printStackTrace();
					}catch(NullPointerException e){
						e.printStackTrace();
					}

					//update the unit to the table
					ContentValues values = new ContentValues();
					values.put("TEMP", currTemp);
					values.put("MINTEMP", minTemp);
					values.put("MAXTEMP", maxTemp);
					values.put("WINDSPEED", windSpeed);
					values.put("RAIN", rainA);
					values.put("SNOW", snowA);
					// The row is addressed by its DISPLAY and LATITUDE pair rather than a rowid,
					// because the projection here is null.
					String[] updateRows = new String[]{cursor.getString(cursor.getColumnIndex("DISPLAY")),
													   cursor.getString(cursor.getColumnIndex("LATITUDE"))};
					databaseN.updateRow(values, updateRows);
					
					}else{
						// Removes the rows of a location that is no longer saved.
						databaseN.deleteDL(cursor.getString(cursor.getColumnIndex("DISPLAY")),
										   cursor.getString(cursor.getColumnIndex("LATITUDE")));
					}
					
				}
	
		 }
		 if(cursor != null){
			 cursor.close();
		 }
		 // Re-queried after the loop so the published cursor reflects the converted values and the
		 // deletions. Publishing it first lets the current-weather view refresh before the slower
		 // daily and hourly work.
		 convertedCursor = databaseN.getDataWithProjection(projection);
		 publishProgress(convertedCursor);
		//update the daily weather table

		DailyDatabase databaseD = new DailyDatabase(context);
		int pos = MainActivity.ab.getSelectedNavigationIndex();			
		// The selected location is identified by its display name and latitude. Both are used to
		// pick its daily and hourly rows and to exclude them from the second pass.
		String[] disLat = new String[]{ MainActivity.locationA.get(pos).getDisplay(), MainActivity.locationA.get(pos).getLatitude()};
		
		
		// "rowid" is requested explicitly alongside "*" so that each row can be updated by rowid
		// later.
		dailyCursor = databaseD.getDLprojection(disLat, new String[] {"rowid","*"});
		if(dailyCursor != null && dailyCursor.getCount()>0){
			 dailyWeather = new ArrayList<WeatherD>();
			 dailyCursor.moveToPosition(-1);
				while(dailyCursor.moveToNext()){
					double minTemp = 0, maxTemp=0;
					String windSpeed = null, rainA =null, snowA=null; 
					
					try{
					// Daily RAIN and SNOW are plain numbers, with no "*3h" suffix handling. A
					// suffixed value fails to parse and is caught below.
					if(units[0]){
						//Celsius
						minTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MINTEMP")));
						minTemp=(minTemp-32)*5/9;
						
						maxTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MAXTEMP")));
						maxTemp=(maxTemp-32)*5/9;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("WINDSPEED")))*0.44704);
						
						if(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN")))*25.4);
						}
						if(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW")))*25.4);
						}
					
					}else{
						//Fahrenheit
						minTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MINTEMP")));
						minTemp=((9*minTemp)/5)+32;
						
						maxTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MAXTEMP")));
						maxTemp=((9*maxTemp)/5)+32;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("WINDSPEED")))*2.23694);
						
						
						if(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN")))*0.0393701);
						}
						if(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW")))*0.0393701);
						}
					}
				}catch(NumberFormatException e){
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}

					//update the unit to the table
					ContentValues values = new ContentValues();
					values.put("MINTEMP", minTemp);
					values.put("MAXTEMP", maxTemp);
					values.put("WINDSPEED", windSpeed);
					values.put("RAIN", rainA);
					values.put("SNOW", snowA);
					// Updated by rowid, because one location has several daily rows that share the
					// same DISPLAY and LATITUDE.
					String[]updateRows = new String[]{dailyCursor.getString(dailyCursor.getColumnIndex("rowid"))};
					databaseD.updateRowid(values, updateRows);
					
					//and update the object in weather list daily
					WeatherD currentWeather= new WeatherD();
					
					currentWeather.currentCondition.setDescription(dailyCursor.getString(dailyCursor.getColumnIndex("DESCRIPTION")));
					currentWeather.currentCondition.setIconID(dailyCursor.getString(dailyCursor.getColumnIndex("ICONID")));
					currentWeather.currentCondition.setHumidity(dailyCursor.getString(dailyCursor.getColumnIndex("HUMIDITY")));
					currentWeather.currentCondition.setPressure(dailyCursor.getString(dailyCursor.getColumnIndex("PRESSURE")));
					currentWeather.location.setTime(dailyCursor.getLong(dailyCursor.getColumnIndex("TIME")));
					// The list entry gets the unformatted double as text, e.g. 10.0 becomes
					// "10.0", while the rain, snow and wind values are the formatted strings that
					// were also written to the table.
					currentWeather.temperature.setMinTemp(String.valueOf(minTemp));
					currentWeather.temperature.setMaxTemp(String.valueOf(maxTemp));
					currentWeather.wind.setSpeed(windSpeed);
					currentWeather.wind.setCode(dailyCursor.getString(dailyCursor.getColumnIndex("WINDCODE")));
					currentWeather.clouds.setPercent(dailyCursor.getInt(dailyCursor.getColumnIndex("CLOUD")));
					currentWeather.rain.setAmount(rainA);
					currentWeather.snow.setAmount(snowA);	
					currentWeather.clouds.setProbability(dailyCursor.getString(dailyCursor.getColumnIndex("CHANCE")));
					
					dailyWeather.add(currentWeather);
				}
				 // new Cursor[1] is a one-element array holding null, which onProgressUpdate
				 // routes to the daily fragment.
				 if(!MainActivity.nowonly)
						publishProgress(new Cursor[1]);
		}
		dailyCursor.close();
		
		String[] dailyColumns = new String[]{"rowid","DISPLAY","LATITUDE","MINTEMP","MAXTEMP",
				   "WINDSPEED","RAIN","SNOW"};
		// The second pass loads only the columns it converts or uses for deletion, for the rows
		// that excludeDL returns for the selected location. These rows are converted, or deleted
		// when their latitude has no saved location.
		dailyCursor = databaseD.excludeDL(disLat, dailyColumns);
		if(dailyCursor != null && dailyCursor.getCount()>0){
			dailyCursor.moveToPosition(-1);
			while(dailyCursor.moveToNext()){
				boolean trash=true;
				for (int i = 0; i < MainActivity.locationA.size(); i++) {
					if(MainActivity.locationA.get(i).getLatitude().equals(
							dailyCursor.getString(dailyCursor.getColumnIndex("LATITUDE")))){
						trash=false;
						break;
					}
				}
				if(!trash){
					double minTemp = 0, maxTemp=0;
					String windSpeed = null, rainA =null, snowA=null; 
				try{
					
					if(units[0]){
						//Celsius
						minTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MINTEMP")));
						minTemp=(minTemp-32)*5/9;
						
						maxTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MAXTEMP")));
						maxTemp=(maxTemp-32)*5/9;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("WINDSPEED")))*0.44704);						
						
						if(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN")))*25.4);
						}
						if(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW")))*25.4);
						}
					
					}else{
						//Fahrenheit
						minTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MINTEMP")));
						minTemp=((9*minTemp)/5)+32;
						
						maxTemp=Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("MAXTEMP")));
						maxTemp=((9*maxTemp)/5)+32;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("WINDSPEED")))*2.23694);
						
						if(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("RAIN")))*0.0393701);
						}
						if(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(dailyCursor.getString(dailyCursor.getColumnIndex("SNOW")))*0.0393701);
						}
					}

				}catch(NumberFormatException e){
					e.printStackTrace();
				}catch(NullPointerException e){
					e.printStackTrace();
				}	

				//update the unit to the table
				ContentValues values = new ContentValues();
				values.put("MINTEMP", minTemp);
				values.put("MAXTEMP", maxTemp);
				values.put("WINDSPEED", windSpeed);
				values.put("RAIN", rainA);
				values.put("SNOW", snowA);
				String[]updateRows = new String[]{dailyCursor.getString(dailyCursor.getColumnIndex("rowid"))};
				databaseD.updateRowid(values, updateRows);
				
			}else{
				databaseD.deleteDL(dailyCursor.getString(dailyCursor.getColumnIndex("DISPLAY")),
					   dailyCursor.getString(dailyCursor.getColumnIndex("LATITUDE")));
			}
		}
		}				
	// The daily database is closed before the hourly one is opened, so only one of the two is open
	// at a time.
	dailyCursor.close();
	databaseD.closedb();
		HourlyDatabase databaseH = new HourlyDatabase(context);
		
		// Hourly rows of the selected location are converted and also rebuilt as list entries, in
		// the same way as the daily ones.
		hourlyCursor = databaseH.getDLprojection(disLat, new String[] {"rowid","*"});
		if(hourlyCursor != null && hourlyCursor.getCount()>0){
			 hourlyWeather = new ArrayList<WeatherD>();
			 hourlyCursor.moveToPosition(-1);
			 
			 while(hourlyCursor.moveToNext()){
				 double currTemp=0;
				 try{
					 // Only TEMP is converted in the hourly table. Other hourly columns are copied
					 // to the list entries unchanged.
					 if(units[0]){
						 //Celsius
						 currTemp=Double.parseDouble(hourlyCursor.getString(hourlyCursor.getColumnIndex("TEMP")));
						 currTemp=(currTemp-32)*5/9;			 
					 }else{
						 //Fahrenheit
						 currTemp=Double.parseDouble(hourlyCursor.getString(hourlyCursor.getColumnIndex("TEMP")));
						 currTemp=((9*currTemp)/5)+32; 
					 }
					
				 }catch(NumberFormatException e){
					 e.printStackTrace();
				 }catch(NullPointerException e){
					 e.printStackTrace();
				 }
			 //update the unit to the table
				 
				 ContentValues values = new ContentValues();
				 // If parsing failed, currTemp is still 0 and is written as 0.
				 values.put("TEMP", currTemp);
				 String[] update = new String[]{hourlyCursor.getString(hourlyCursor.getColumnIndex("rowid"))};
				 databaseH.updateRowid(values, update);
				 
				//and update the object in weather list hourly
				WeatherD hourWeather= new WeatherD();
				
				hourWeather.currentCondition.setDescription(hourlyCursor.getString(hourlyCursor.getColumnIndex("DESCRIPTION")));
				hourWeather.currentCondition.setIconID(hourlyCursor.getString(hourlyCursor.getColumnIndex("ICONID")));
				hourWeather.currentCondition.setHumidity(hourlyCursor.getString(hourlyCursor.getColumnIndex("HUMIDITY")));
				hourWeather.location.setTime(hourlyCursor.getLong(hourlyCursor.getColumnIndex("TIME")));
				hourWeather.temperature.setTemp(String.valueOf(currTemp));
				
				hourlyWeather.add(hourWeather);
				 
			 }
			 // The cast keeps the varargs array itself null, which onProgressUpdate routes to the
			 // hourly fragment.
			 if(!MainActivity.nowonly)
				publishProgress((Cursor[])null);
		}
		hourlyCursor.close();
		
				
				// Only the columns needed to convert or delete are loaded for the remaining hourly
				// rows.
				String[] hourlyColumns = new String[]{"rowid","DISPLAY","LATITUDE","TEMP"};
				hourlyCursor = databaseH.excludeDL(disLat, hourlyColumns);
				if(hourlyCursor != null && hourlyCursor.getCount()>0){
					hourlyCursor.moveToPosition(-1);
					while(hourlyCursor.moveToNext()){
						boolean trash=true;
						for (int i = 0; i < MainActivity.locationA.size(); i++) {
							if(MainActivity.locationA.get(i).getLatitude().equals(
									hourlyCursor.getString(hourlyCursor.getColumnIndex("LATITUDE")))){
								trash=false;
								break;
							}
						}
						if(!trash){
							
							double currTemp=0;
							try{
								if(units[0]){
									//Celsius
									currTemp=Double.parseDouble(hourlyCursor.getString(hourlyCursor.getColumnIndex("TEMP")));
									currTemp=(currTemp-32)*5/9;			 
								}else{
									//Fahrenheit
									currTemp=Double.parseDouble(hourlyCursor.getString(hourlyCursor.getColumnIndex("TEMP")));
									currTemp=((9*currTemp)/5)+32; 
								}
				
							}catch(NumberFormatException e){
								e.printStackTrace();
							}catch(NullPointerException e){
								e.printStackTrace();
							}

						
						//update the unit to the table
						ContentValues values = new ContentValues();
						values.put("TEMP", currTemp);
						String[]updateRows = new String[]{hourlyCursor.getString(hourlyCursor.getColumnIndex("rowid"))};
						databaseH.updateRowid(values, updateRows);
						}else{
							databaseH.deleteDL(hourlyCursor.getString(hourlyCursor.getColumnIndex("DISPLAY")),
									hourlyCursor.getString(hourlyCursor.getColumnIndex("LATITUDE")));
						}
					}
				}			
			hourlyCursor.close();

		databaseH.closedb();
		
		// No result is used, because everything reaches the UI through publishProgress.
		return null;
	} 
	
	}
