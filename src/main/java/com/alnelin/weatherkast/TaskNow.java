/*
 * Fetches current weather for each URL passed to execute, and with the combined provider also
 * daily and hourly forecasts. Each result is matched to an entry in MainActivity.locationA and
 * written into the now, daily and hourly databases. The n-th URL belongs to
 * lsearch.getAbposition().get(n), and counter walks that list in step with params. Failed or
 * rejected results are reported through publishProgress with cases 1. A matched result for the
 * visible page is reported with cases 2 or 3, and onProgressUpdate turns these into page and list
 * refreshes. The task always returns null, and all its effects land on shared state and the
 * databases.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.os.AsyncTask;

public class TaskNow extends AsyncTask<String, Messenger, WeatherD> {
	
	NowDataBase database;
    Messenger lsearch;
    Context context;
    /**
     * transporter holds the result being processed in the loop; published holds the one most
     * recently handed to the UI.
     */
    Transporter transporter, published;
	
    TaskNow(Context context,Messenger l){
		lsearch=l;
		this.context=context;
		
	}
    
    protected void onProgressUpdate(Messenger...values){
    	// The published position's transporter: the loop may already hold the next one's.
    	Transporter transporter = published;
    	// Cases 2 comes from the combined-provider path and carries all three lists, and cases 3
    	// comes from the current-only path; every other value, here 1, goes to
    	// MainActivity.backup.
    	if(values[0].getCases()==2){
    			    		
			
    	    MainActivity.weatherpop=transporter.wc;		
    	    //pager
    		MainActivity.updatePage();
    		//hour
			FragmentHour.aw=transporter.whArray;
	    	FragmentHour.la.notifyDataSetChanged();
	    	//daily forecast
	    	FragmentDay.aw=transporter.wdArray;
	    	FragmentDay.la.notifyDataSetChanged();
	    	
    		
    		
	    	}else
	    		if(values[0].getCases()==3){
	    		    MainActivity.weatherpop=transporter.wc;
	    			MainActivity.updatePage();
			
	    		}else{
	    			
	    			MainActivity.backup(values[0]);
	    			
	    		}
    	
    }
	
    @Override
    protected WeatherD doInBackground(String... params) {
    	try{ 
        if(MainActivity.checkInternetConnection(context)){
        	database = new NowDataBase(context);
                    
           int counter=0;
            for (String city : params) {
            	// cancel(true) calls below are followed by continue or by counter++, so this check
            	// is where a cancelled run stops.
            	if(isCancelled())break;
            if(lsearch.isForecastio()==false){       
               // A fresh Transporter per URL means wc is null exactly when JsonOpenNow.parse
               // returns null.
               transporter=new Transporter();
            
            	transporter.wc = JsonOpenNow.parse((new WeatherHttpClient()).getWeatherData(city));
            
            }else{
                        	
                  // Here transporter itself may be null when the forecast parser fails, and the
                  // check below covers that case as well.
                  transporter = JsonParserForecast.parse((new WeatherHttpClient()).getWeatherData(city));
               
            }   
                      	
            if(transporter==null||transporter.wc==null){
             // With origin 4, failed downloads are skipped without any report.
             if(lsearch.getOrigin()==4){
            	 counter++;
            	 continue;
             }
          	if(lsearch.isForecastio()==true){
          	// With the combined provider, each failure is reported on its own and the run
          	// continues; only the first URL's report may update the page.
          	Messenger update = new Messenger();	
          	update.setOrigin(lsearch.getOrigin());	
          	update.setForecastio(true);
          	update.setCases(1);
          	update.getAbposition().add(lsearch.getAbposition().get(counter));
          	//page update
  		    if (counter == 0) {
  			update.setUpdatepage(true);
  		    }else{
  		    	update.setUpdatepage(false);
  		    }
  		    
  		    publishProgress(update);
  		    counter++;
  		    continue;
                       	}
            // With the current-only provider, a failure on the first URL reports lsearch and
            // cancels the run, while a failure on a later URL reports only that position.
            if(counter==0){
            	
            	lsearch.setCases(1);
            	publishProgress(lsearch);
            		cancel(true);
            }else{
           
                		int position=lsearch.getAbposition().get(counter);
            	        Messenger update = new Messenger(lsearch.getOrigin(),false,false);
                		update.setCases(1);
                		update.getAbposition().add(position);
                		publishProgress(update);
                }
            }
                		
                 
                 	
           if(transporter.wc!=null){
            	
       //sync with MainActivity  	
       int p=lsearch.getAbposition().get(counter);
       // The time stamp is set before any match check, so it changes even when the result is later
       // discarded.
       MainActivity.locationA.get(p).setTimeStamp(System.currentTimeMillis());
       boolean syncopen=false, syncforecast=false;
       // For origin 2, a latitude difference under 1.0 counts as a match; for example, stored
       // 59.33 against returned 59.9 differs by 0.57. A reply at 0.0,0.0 is also accepted, and
       // anything else is reported with cases 1 and cancels the run.
       if(lsearch.getOrigin()==2){
     //check if it is current position    	   
    if(Math.abs(Double.parseDouble(transporter.wc.location.getLatitude())-Double.parseDouble(MainActivity.locationA.get(p).getLatitude()))<1.0||((Double.parseDouble(transporter.wc.location.getLatitude())==0.0)&&(Double.parseDouble(transporter.wc.location.getLongitude())==0.0))){
    	if(lsearch.isForecastio()==false){
      	syncopen=true;
      	}else{
      		syncforecast=true;
      	}
        }else{
    		lsearch.setCases(1);
        	publishProgress(lsearch);
    		cancel(true);
    	   }
      }else if(lsearch.isForecastio()==false){	
    	 	// for open weather map fix if given locaioncoordinate  have >1 location id  
    	  if(MainActivity.locationA.get(p).getCityid()!=null&&!MainActivity.locationA.get(p).getCityid().equals("null")){
    	  if(!transporter.wc.location.getCityid().equals(MainActivity.locationA.get(p).getCityid())){
    		  for(int i=0;i<MainActivity.locationA.size();i++){
    			if(MainActivity.locationA.get(i).getCityid()!=null&&MainActivity.locationA.get(i).getCityid().equals(transporter.wc.location.getCityid())){ 
    			 p=i;
    			 syncopen=true;
    			 break;
    			}
    		  }
    	  }else{ 
    		syncopen=true;
    	   }
    	  }else if((Math.abs(Double.parseDouble(transporter.wc.location.getLatitude())-Double.parseDouble(MainActivity.locationA.get(p).getLatitude()))<1.0)||((Double.parseDouble(transporter.wc.location.getLatitude())==0.0)&&(Double.parseDouble(transporter.wc.location.getLongitude())==0.0))){
      	   syncopen=true; 	  
    	   }
       }else if(lsearch.isForecastio()==true){
    	  // The combined provider needs an exact latitude match; otherwise the first saved entry
    	  // with an equal latitude takes the result, and if there is none the result is dropped.
    	  if(Double.parseDouble(transporter.wc.location.getLatitude())==Double.parseDouble(MainActivity.locationA.get(p).getLatitude())){
    	       syncforecast=true;
    	      }else{
    	       for(int i=0;i<MainActivity.locationA.size();i++){		  
    	      if(Double.parseDouble(transporter.wc.location.getLatitude())==Double.parseDouble(MainActivity.locationA.get(i).getLatitude())){
    	       p=i;
    	       syncforecast=true;
    	       break;
    	      }
    	       }
				
    		  }
    	  }
       
       if(syncopen){
        //For weather current activity display new data.
    	   
    	   MainActivity.locationA.get(p).setCityid(transporter.wc.location.getCityid());
        // The temperature is rounded and given a degree sign, so "21.6" becomes "22°".
        MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"\u00B0");
		MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());
		
       // Saved coordinates win, so rows are keyed by the latitude that later deletes use; only an
       // entry without coordinates takes them from the reply.
       if(MainActivity.locationA.get(p).getLatitude()!=null){
    	   transporter.wc.location.setLatitude(MainActivity.locationA.get(p).getLatitude());
    	   transporter.wc.location.setLongitude(MainActivity.locationA.get(p).getLongitude());     
       }else{
    	   MainActivity.locationA.get(p).setLatitude(transporter.wc.location.getLatitude());
    	   MainActivity.locationA.get(p).setLongitude(transporter.wc.location.getLongitude());
    	  
       }
       transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
	   transporter.wc.location.setRegion(MainActivity.locationA.get(p).getRegion());
      }
       if(syncforecast){
    	   transporter.wc.location.setDisplay(MainActivity.locationA.get(p).getDisplay());
    	   // Unlike the current-only branch, here the reply's latitude and offset overwrite the
    	   // saved values.
    	   MainActivity.locationA.get(p).setLatitude(transporter.wc.location.getLatitude()); 
    	   MainActivity.locationA.get(p).setOffset(transporter.wc.location.getOffset());  
    	   
    	   MainActivity.locationA.get(p).setTemp(String.valueOf(Math.round(Float.parseFloat(transporter.wc.temperature.getTemp())))+"\u00B0");
    	   MainActivity.locationA.get(p).setIcon(transporter.wc.currentCondition.getIconID());
    	 
    	   // Unlike the cases-3 report, an index of -1 does not qualify here.
    	   if(lsearch.isUpdatepage()&& (counter==0) ){
    		int index=MainActivity.ab.getSelectedNavigationIndex();
    		if(index==lsearch.getAbposition().get(0)){
           //pager		
           published = transporter;
           lsearch.setCases(2);
    	   publishProgress(lsearch);
    		}
    	   }
          //daily forecast
    	  if(transporter.wdArray.size()>0){
    	  for(int i=0;i<transporter.wdArray.size();i++){
          	   transporter.wdArray.get(i).location.setDisplay(MainActivity.locationA.get(p).getDisplay());
             }
    	  //delete location
    	  DailyDatabase dd= new DailyDatabase(context);
    	  // The rows are deleted by the first day's display name and latitude, which every day
    	  // shares after the loop above, and then each day is re-added.
    	  dd.deleteDL((transporter.wdArray.get(0).location.getDisplay()), transporter.wdArray.get(0).location.getLatitude());
          
    	  for(int i=0;i<transporter.wdArray.size();i++){
        	     	    
    	  dd.addDataShort(transporter.wdArray.get(i).location.getDisplay(),transporter.wdArray.get(i).location.getLatitude(),transporter.wdArray.get(i).location.getTime(), transporter.wdArray.get(i).currentCondition.getDescription(), transporter.wdArray.get(i).currentCondition.getIconID(),transporter.wdArray.get(i).currentCondition.getHumidity(),transporter.wdArray.get(i).currentCondition.getPressure(),transporter.wdArray.get(i).temperature.getMinTemp(),transporter.wdArray.get(i).temperature.getMaxTemp(),transporter.wdArray.get(i).wind.getSpeed(),transporter.wdArray.get(i).wind.getCode(),transporter.wdArray.get(i).clouds.getPercent(),transporter.wdArray.get(i).rain.getAmount(),transporter.wdArray.get(i).snow.getAmount(),transporter.wdArray.get(i).clouds.getProbability());
                     	
          }
    	  dd.closedb();
       }
    	  //hour forcast	
                if(transporter.whArray.size()>0){ 
               	 for(int i=0;i<transporter.whArray.size();i++){
                	   transporter.whArray.get(i).location.setDisplay(MainActivity.locationA.get(p).getDisplay());
                	   }
               	 HourlyDatabase hd=new HourlyDatabase(context);
               	 //delete location
               	 hd.deleteDL(transporter.whArray.get(0).location.getDisplay(), transporter.whArray.get(0).location.getLatitude());
                	
                	for(int i=0;i<transporter.whArray.size();i++){
                        		
                hd.addDataShort(transporter.whArray.get(i).location.getCity(),transporter.whArray.get(i).location.getRegion(),  transporter.whArray.get(i).location.getCityid(),transporter.whArray.get(i).location.getDisplay(),
                transporter.whArray.get(i).location.getLongitude(), transporter.whArray.get(i).location.getLatitude() , transporter.whArray.get(i).location.getTime(),
                transporter.whArray.get(i).currentCondition.getDescription(),transporter.whArray.get(i).currentCondition.getIconID() , transporter.whArray.get(i).currentCondition.getHumidity(),transporter.whArray.get(i).temperature.getTemp());
                         	
                	}
                	hd.closedb();
           }
           }
                
           if(syncopen){
        	int offsetT=0;
        	GMTtoLocalTime gmtl;
        	// an offset of 13 marks a location whose time zone is not known yet
        	if(lsearch.getOrigin()==2||MainActivity.locationA.get(p).getOffset()==13){
            	String	latS=transporter.wc.location.getLatitude();
              	String	lonS=transporter.wc.location.getLongitude();
            
              String urlOffset=("lat="+latS+"&lon="+lonS);
              String cityUrl="http://api.worldweatheronline.com/free/v1/tz.ashx?"+urlOffset+"&format=json&"+context.getResources().getString(R.string.world0);		
              
              String timeZoneData = ((new WeatherHttpClient()).getWeatherData(cityUrl));
              if(timeZoneData!=null){
              gmtl = JSONTimeZoneParser.getTimeOffset(timeZoneData);
            
              if(gmtl!=null){
               offsetT=(int)gmtl.getOffsetTime();
               MainActivity.locationA.get(p).setOffset(offsetT);
               }else{
               MainActivity.locationA.get(p).setOffset(13);
              }
              }else{
               MainActivity.locationA.get(p).setOffset(13);
              }
             }
        	// The offset is saved before this report, so the page refresh can use it.
        	if(lsearch.isUpdatepage()&& (counter==0) ){
            	int index=MainActivity.ab.getSelectedNavigationIndex();
               if(index==-1||index==lsearch.getAbposition().get(0)){   
               published = transporter;
               lsearch.setCases(3);
               publishProgress(lsearch) ;
               }
            }
           } 
              //sync end      
           
           if(syncopen||syncforecast){ 
        	  //delete location
        	 database.deleteDL((transporter.wc.location.getDisplay()), transporter.wc.location.getLatitude());
             
        	database.addData(transporter.wc.location.getCity(),transporter.wc.location.getCountry(), transporter.wc.location.getRegion(), transporter.wc.location.getCityid(),transporter.wc.location.getDisplay(),
                transporter.wc.location.getLongitude(), transporter.wc.location.getLatitude() , transporter.wc.location.getTime(), transporter.wc.location.getSunrise() , transporter.wc.location.getSunset() ,transporter.wc.currentCondition.getWeatherId(),
                transporter.wc.currentCondition.getDescription(),transporter.wc.currentCondition.getIconID() , transporter.wc.currentCondition.getHumidity(),transporter.wc.currentCondition.getPressure(), transporter.wc.temperature.getTemp(),
                transporter.wc.temperature.getMinTemp(),transporter.wc.temperature.getMaxTemp(),transporter.wc.wind.getSpeed(),transporter.wc.wind.getCode(),transporter.wc.clouds.getPercent(),transporter.wc.rain.getAmount(),transporter.wc.snow.getAmount(),transporter.wc.clouds.getProbability());
                 }
           
           }
           
            counter++;
            }
             
            database.closedb();
           
            }
            
         } catch (IndexOutOfBoundsException e) {
        	 e.printStackTrace(); 
        	 database.closedb();
        	} catch (NullPointerException e) {
        		e.printStackTrace(); 
        		database.closedb();
        	}
         
        return null;
    }
    }
