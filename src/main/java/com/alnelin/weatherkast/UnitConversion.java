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
	
	final Context context;
	NowDataBase databaseN;
	ArrayList<WeatherD> dailyWeather; 
	ArrayList<WeatherD> hourlyWeather; 
	
	public UnitConversion(Context context)
	{
		this.context=context;
	}
	
	/**
	 * The shape of the progress argument selects what is refreshed. A non-null cursor refreshes
	 * the current weather views. A one-slot array holding null refreshes the daily list. A null
	 * array refreshes the hourly list. The publish calls in doInBackground must keep these shapes.
	 */
	@Override
	 protected void onProgressUpdate(Cursor... cursorU){
		
		 Messenger messenger = new Messenger(1, true, false);
		 messenger.getAbposition().add(MainActivity.ab.getSelectedNavigationIndex());
		 
		 if(cursorU!=null && cursorU[0] !=null){
			 UpdateNowc update = new UpdateNowc();
			 if(!MainActivity.nowonly){
				 update.update(context, cursorU[0], messenger);
			 }else{
				 MainActivity.panow.notifyDataSetChanged();
				 update.updatenowonly(cursorU[0]);
			 }
			 // The current weather database stays open until the published cursor has been read
			 // here, so it is closed on the UI thread rather than at the end of doInBackground.
			 databaseN.closedb();
		 }else if(cursorU!=null && cursorU[0] == null){
			 FragmentDay.aw = dailyWeather;
			 FragmentDay.la.notifyDataSetChanged(); 
		 }else{
			 FragmentHour.aw = hourlyWeather;
			 FragmentHour.la.notifyDataSetChanged();
		 }	 
		 
	 }

	/**
	 * When units[0] is true, every stored value is converted from imperial to metric; when false,
	 * from metric to imperial. Rows are converted without checking their current unit, so running
	 * twice in the same direction converts them twice. Run this only when the unit setting
	 * actually flips.
	 */
	@Override
	protected String doInBackground(Boolean... units) {
		Cursor cursor, cursor2, cursor3, cursor4;
		
		databaseN = new NowDataBase(context);
		
		//update the main current weather table
		String[] projection = null;
		 cursor = databaseN.getDataWithProjection(projection);
		 if(cursor != null && cursor.getCount()>0){
			 cursor.moveToPosition(-1);
				while(cursor.moveToNext()){			 
					double currTemp = 0, minTemp = 0, maxTemp=0;
					String windSpeed = null, rainA =null, snowA=null; 
					boolean trash=true;
					
					// rows whose latitude belongs to no saved location are deleted
					for (int i = 0; i < MainActivity.locationA.size(); i++) {
						// Only latitude is compared, so a row is kept if any saved location has
						// the same latitude string.
						if(MainActivity.locationA.get(i).getLatitude().equals(
							 cursor.getString(cursor.getColumnIndex("LATITUDE")))){
							trash=false;
							break;
						}
					}
					if(!trash){
						
					try{
						if(units[0]){
							//Celsius
							currTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("TEMP")));
							// For example, 212 F becomes (212-32)*5/9 = 100 C.
							currTemp=(currTemp-32)*5/9; 
							
							minTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MINTEMP")));
							minTemp=(minTemp-32)*5/9;
							
							maxTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MAXTEMP")));
							maxTemp=(maxTemp-32)*5/9;
							
							// Converts mph to m/s, e.g. 10 mph * 0.44704 = 4.47. Locale.US keeps a
							// dot as the decimal separator, so the next conversion can parse the
							// stored string back with parseDouble.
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
							// For example, 100 C becomes 9*100/5+32 = 212 F.
							currTemp=((9*currTemp)/5)+32; 
							
							minTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MINTEMP")));
							minTemp=((9*minTemp)/5)+32;
							
							maxTemp=Double.parseDouble(cursor.getString(cursor.getColumnIndex("MAXTEMP")));
							maxTemp=((9*maxTemp)/5)+32;
							
							// Converts m/s to mph, e.g. 10 m/s * 2.23694 = 22.37.
							windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor.getString(cursor.getColumnIndex("WINDSPEED")))*2.23694);
							
							if(cursor.getString(cursor.getColumnIndex("RAIN"))!=null){
								String[] rain =  cursor.getString(cursor.getColumnIndex("RAIN")).split("\\*");
								if(rain.length>1){
									// Converts mm to inches, e.g. 10 mm * 0.0393701 = 0.394.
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
						// A failed parse leaves the remaining fields at 0 or null, and the row is
						// still updated below with those defaults.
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
					// The row to update is addressed by its DISPLAY and LATITUDE pair.
					String[] updateRows = new String[]{cursor.getString(cursor.getColumnIndex("DISPLAY")),
													   cursor.getString(cursor.getColumnIndex("LATITUDE"))};
					databaseN.updateRow(values, updateRows);
					
					}else{
						databaseN.deleteDL(cursor.getString(cursor.getColumnIndex("DISPLAY")),
										   cursor.getString(cursor.getColumnIndex("LATITUDE")));
					}
					
				}
	
		 }
		 if(cursor != null){
			 cursor.close();
		 }
		 // This is queried again after all updates and deletes so the views receive the converted
		 // values; onProgressUpdate closes the database once it has read the cursor.
		 cursor4 = databaseN.getDataWithProjection(projection);
		 publishProgress(cursor4);
		//update the daily weather table

		DailyDatabase databaseD = new DailyDatabase(context);
		// The selected navigation index is also used as an index into MainActivity.locationA. The
		// selected location's rows are therefore converted first and rebuilt into the lists shown.
		int pos = MainActivity.ab.getSelectedNavigationIndex();			
		String[] disLat = new String[]{ MainActivity.locationA.get(pos).getDisplay(), MainActivity.locationA.get(pos).getLatitude()};
		
		
		// rowid is requested along with every column so each row can be updated on its own. These
		// rows belong to the selected location and are not checked against the saved locations.
		cursor2 = databaseD.getDLprojection(disLat, new String[] {"rowid","*"});
		if(cursor2 != null && cursor2.getCount()>0){
			 dailyWeather = new ArrayList<WeatherD>();
			 cursor2.moveToPosition(-1);
				while(cursor2.moveToNext()){
					double minTemp = 0, maxTemp=0;
					String windSpeed = null, rainA =null, snowA=null; 
					
					try{
					if(units[0]){
						//Celsius
						minTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MINTEMP")));
						minTemp=(minTemp-32)*5/9;
						
						maxTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MAXTEMP")));
						maxTemp=(maxTemp-32)*5/9;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("WINDSPEED")))*0.44704);
						
						if(cursor2.getString(cursor2.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("RAIN")))*25.4);
						}
						if(cursor2.getString(cursor2.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("SNOW")))*25.4);
						}
					
					}else{
						//Fahrenheit
						minTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MINTEMP")));
						minTemp=((9*minTemp)/5)+32;
						
						maxTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MAXTEMP")));
						maxTemp=((9*maxTemp)/5)+32;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("WINDSPEED")))*2.23694);
						
						
						if(cursor2.getString(cursor2.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("RAIN")))*0.0393701);
						}
						if(cursor2.getString(cursor2.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("SNOW")))*0.0393701);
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
					String[]updateRows = new String[]{cursor2.getString(cursor2.getColumnIndex("rowid"))};
					databaseD.updateRowid(values, updateRows);
					
					//and update the object in weather list daily
					WeatherD currentWeather= new WeatherD();
					
					currentWeather.currentCondition.setDescription(cursor2.getString(cursor2.getColumnIndex("DESCRIPTION")));
					currentWeather.currentCondition.setIconID(cursor2.getString(cursor2.getColumnIndex("ICONID")));
					currentWeather.currentCondition.setHumidity(cursor2.getString(cursor2.getColumnIndex("HUMIDITY")));
					currentWeather.currentCondition.setPressure(cursor2.getString(cursor2.getColumnIndex("PRESSURE")));
					currentWeather.location.setTime(cursor2.getLong(cursor2.getColumnIndex("TIME")));
					// The list gets String.valueOf of the double, e.g. "100.0", while the table
					// receives the double itself.
					currentWeather.temperature.setMinTemp(String.valueOf(minTemp));
					currentWeather.temperature.setMaxTemp(String.valueOf(maxTemp));
					currentWeather.wind.setSpeed(windSpeed);
					currentWeather.wind.setCode(cursor2.getString(cursor2.getColumnIndex("WINDCODE")));
					currentWeather.clouds.setPercent(cursor2.getInt(cursor2.getColumnIndex("CLOUD")));
					currentWeather.rain.setAmount(rainA);
					currentWeather.snow.setAmount(snowA);	
					currentWeather.clouds.setProbability(cursor2.getString(cursor2.getColumnIndex("CHANCE")));
					
					dailyWeather.add(currentWeather);
				}
				 // The daily list is pushed only outside current-only mode. A one-slot array with
				 // a null element routes to the daily branch.
				 if(!MainActivity.nowonly)
						publishProgress(new Cursor[1]);
		}
		cursor2.close();
		
		String[] columns = new String[]{"rowid","DISPLAY","LATITUDE","MINTEMP","MAXTEMP",
				   "WINDSPEED","RAIN","SNOW"};
		// This covers the daily rows of every other location. Each is converted in place if its
		// latitude is still saved, and deleted otherwise.
		cursor2 = databaseD.excludeDL(disLat, columns);
		if(cursor2 != null && cursor2.getCount()>0){
			cursor2.moveToPosition(-1);
			while(cursor2.moveToNext()){
				boolean trash=true;
				for (int i = 0; i < MainActivity.locationA.size(); i++) {
					if(MainActivity.locationA.get(i).getLatitude().equals(
							cursor2.getString(cursor2.getColumnIndex("LATITUDE")))){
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
						minTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MINTEMP")));
						minTemp=(minTemp-32)*5/9;
						
						maxTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MAXTEMP")));
						maxTemp=(maxTemp-32)*5/9;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("WINDSPEED")))*0.44704);						
						
						if(cursor2.getString(cursor2.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("RAIN")))*25.4);
						}
						if(cursor2.getString(cursor2.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("SNOW")))*25.4);
						}
					
					}else{
						//Fahrenheit
						minTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MINTEMP")));
						minTemp=((9*minTemp)/5)+32;
						
						maxTemp=Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("MAXTEMP")));
						maxTemp=((9*maxTemp)/5)+32;
						
						windSpeed = String.format(Locale.US, "%.2f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("WINDSPEED")))*2.23694);
						
						if(cursor2.getString(cursor2.getColumnIndex("RAIN"))!=null){
							rainA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("RAIN")))*0.0393701);
						}
						if(cursor2.getString(cursor2.getColumnIndex("SNOW"))!=null){
							snowA =  String.format(Locale.US, "%.3f",Double.parseDouble(cursor2.getString(cursor2.getColumnIndex("SNOW")))*0.0393701);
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
				String[]updateRows = new String[]{cursor2.getString(cursor2.getColumnIndex("rowid"))};
				databaseD.updateRowid(values, updateRows);
				
			}else{
				databaseD.deleteDL(cursor2.getString(cursor2.getColumnIndex("DISPLAY")),
					   cursor2.getString(cursor2.getColumnIndex("LATITUDE")));
			}
		}
		}				
	cursor2.close();
	databaseD.closedb();
		HourlyDatabase databaseH = new HourlyDatabase(context);
		
		// Hourly rows hold TEMP as their only unit-dependent value.
		cursor3 = databaseH.getDLprojection(disLat, new String[] {"rowid","*"});
		if(cursor3 != null && cursor3.getCount()>0){
			 hourlyWeather = new ArrayList<WeatherD>();
			 cursor3.moveToPosition(-1);
			 
			 while(cursor3.moveToNext()){
				 double currTemp=0;
				 try{
					 if(units[0]){
						 //Celsius
						 currTemp=Double.parseDouble(cursor3.getString(cursor3.getColumnIndex("TEMP")));
						 currTemp=(currTemp-32)*5/9;			 
					 }else{
						 //Fahrenheit
						 currTemp=Double.parseDouble(cursor3.getString(cursor3.getColumnIndex("TEMP")));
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
				 String[] update = new String[]{cursor3.getString(cursor3.getColumnIndex("rowid"))};
				 databaseH.updateRowid(values, update);
				 
				//and update the object in weather list hourly
				WeatherD hourWeather= new WeatherD();
				
				hourWeather.currentCondition.setDescription(cursor3.getString(cursor3.getColumnIndex("DESCRIPTION")));
				hourWeather.currentCondition.setIconID(cursor3.getString(cursor3.getColumnIndex("ICONID")));
				hourWeather.currentCondition.setHumidity(cursor3.getString(cursor3.getColumnIndex("HUMIDITY")));
				hourWeather.location.setTime(cursor3.getLong(cursor3.getColumnIndex("TIME")));
				hourWeather.temperature.setTemp(String.valueOf(currTemp));
				
				hourlyWeather.add(hourWeather);
				 
			 }
			 // A null array routes onProgressUpdate to the hourly branch.
			 if(!MainActivity.nowonly)
				publishProgress((Cursor[])null);
		}
		cursor3.close();
		
				
				String[] columns2 = new String[]{"rowid","DISPLAY","LATITUDE","TEMP"};
				// This covers the hourly rows of every other location. Each is converted if its
				// latitude is still saved, and deleted otherwise.
				cursor3 = databaseH.excludeDL(disLat, columns2);
				if(cursor3 != null && cursor3.getCount()>0){
					cursor3.moveToPosition(-1);
					while(cursor3.moveToNext()){
						boolean trash=true;
						for (int i = 0; i < MainActivity.locationA.size(); i++) {
							if(MainActivity.locationA.get(i).getLatitude().equals(
									cursor3.getString(cursor3.getColumnIndex("LATITUDE")))){
								trash=false;
								break;
							}
						}
						if(!trash){
							
							double currTemp=0;
							try{
								if(units[0]){
									//Celsius
									currTemp=Double.parseDouble(cursor3.getString(cursor3.getColumnIndex("TEMP")));
									currTemp=(currTemp-32)*5/9;			 
								}else{
									//Fahrenheit
									currTemp=Double.parseDouble(cursor3.getString(cursor3.getColumnIndex("TEMP")));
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
						String[]updateRows = new String[]{cursor3.getString(cursor3.getColumnIndex("rowid"))};
						databaseH.updateRowid(values, updateRows);
						}else{
							databaseH.deleteDL(cursor3.getString(cursor3.getColumnIndex("DISPLAY")),
									cursor3.getString(cursor3.getColumnIndex("LATITUDE")));
						}
					}
				}			
			cursor3.close();

		databaseH.closedb();
		
		return null;
	} 
	
	}
