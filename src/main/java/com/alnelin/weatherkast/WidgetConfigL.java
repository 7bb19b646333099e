/*
 * Lets the user set up one home-screen weather widget: onCreate fills a location spinner from the
 * saved locations and an update-interval spinner, and reads the widget id from the launching
 * intent. Tapping the create button saves the chosen location and interval in the "weather"
 * preferences, builds a current-weather request URL and runs WidgetTask. WidgetTask's
 * onPostExecute fills the RemoteViews with temperatures, an icon and a cropped background,
 * attaches the refresh and open-app taps, pushes the views to the widget and returns RESULT_OK.
 * Backing out instead releases the widget id, and also cancels the alarm and service when only one
 * WidgetProviderL widget exists. The location list and unit flag are static and are read by the
 * adapter, onClick and the task.
 */
package com.alnelin.weatherkast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class WidgetConfigL extends Activity implements View.OnClickListener{
Context context;
Button cwigt;
/**
 * Set on the first create tap and never cleared, so repeated taps cannot save the widget twice or
 * start a second WidgetTask.
 */
boolean clicked;
Spinner sl,su;
/**
 * Stays 0 if the launching intent has no extras; otherwise it holds the configured widget's id, or
 * INVALID_APPWIDGET_ID when that extra is absent.
 */
int awId;
LinearLayout[] cells=new LinearLayout[14];
ArrayList<String> updatei=new ArrayList<String>();
AppWidgetManager awm;
/**
 * Unit parameter for the request URL, set from degC in onClick just before the URL is built.
 */
public static String unito;

/**
 * Saved locations, replaced in onCreate; spinner position n in sl always refers to loca.get(n),
 * both in Sadapter and in onClick.
 */
static ArrayList<Location> loca=new ArrayList<Location>();
public static boolean degC;
/**
 * Created in onClick before the task starts and completed in WidgetTask.onPostExecute, so it must
 * be assigned before execute is called.
 */
RemoteViews rview;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_configl);
		context=this;
		cwigt=(Button)findViewById(R.id.createwigt);
		cwigt.setOnClickListener(this);
		sl=(Spinner)findViewById(R.id.spinner1);
		MyPreferences mp=new MyPreferences();
		 // Loaded before the adapter is attached so that getCount sees the saved list.
		 loca=mp.getLocation(getApplicationContext());
		 degC=mp.getDeg(getApplicationContext());
		 	Sadapter sa=new Sadapter();	
		 	sl.setAdapter(sa);
		 	
		su=(Spinner)findViewById(R.id.spinner2);
// Spinner positions 0 to 3 are turned into hours in onClick, so this order must match that
// mapping.
updatei.add("1 hour");
updatei.add("3 hours");
updatei.add("6 hours");
updatei.add("12 hours");
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,updatei);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		su.setAdapter(spinnerArrayAdapter);
Intent i=getIntent();
Bundle b=i.getExtras();
if(b!=null)
	awId=b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);

awm=AppWidgetManager.getInstance(context);
// With no saved locations the spinner is empty, so an alert is shown instead of allowing a choice.
if(loca.size()==0){
	AlertCabinet ac=new AlertCabinet();
	ac.showWigtAlert(context,awm,awId,"l");
}


	}
	
	@Override
	public void onClick(View view){


		if(view.getId()==R.id.createwigt){
if(!clicked){
clicked=true;
			
			// Positions 0, 1 and 2 give 1, 3 and 6 hours; any other position, including 3, gives
			// 12.
			int hp=su.getSelectedItemPosition();
			int hour=0;
			if(hp==0)
				hour=1;
			else if(hp==1)
				hour=3;
			else if(hp==2)
				hour=6;
			else
				hour=12;
			
		int pos=sl.getSelectedItemPosition();
		String city="";
		String disp=loca.get(pos).getDisplay();
		// Entries with a non-empty friend id list keep only the text before the first comma, e.g.
		// "Paris, France" gives "Paris"; other entries keep the whole display text.
		if(loca.get(pos).getFriendid().size()>0){  
    	 String[] ad=disp.split("\\,"); 
    	city=ad[0];
		
     }
    	 else 
    		city= disp; 
		
		// Saved as city*cityId*latitude*longitude under "widget" plus the id, e.g. widget 7 uses
		// key "widget7"; the interval goes under the single key "winterval", which every widget
		// shares.
		String winfo=city+"*"+loca.get(pos).getCityid()+"*"+loca.get(pos).getLatitude()+"*"+loca.get(pos).getLongitude();
		String wkey="widget"+awId;
		getApplicationContext().getSharedPreferences("weather",Context.MODE_PRIVATE).edit().putString(wkey,winfo).commit();
		getApplicationContext().getSharedPreferences("weather",Context.MODE_PRIVATE).edit().putInt("winterval",hour).commit();
	
		if (degC)
			unito="units=metric";
		else
			unito="units=imperial";
		
		// The query uses the city id first, then the coordinates, then a text search; each test
		// treats the text "null" the same as a missing value.
		String  qc=null;
		if(loca.get(pos).getCityid()!=null&&!loca.get(pos).getCityid().equals("null"))
			qc = "&id="+loca.get(pos).getCityid();
		
		else if (loca.get(pos).getLatitude()!=null&&!loca.get(pos).getLatitude().equals("null"))//If Not City
			qc = "&lat="+loca.get(pos).getLatitude()+"&lon="+loca.get(pos).getLongitude();//Search By latitude and Longitude
		else if (loca.get(pos).getDisplay()!=null&&!loca.get(pos).getDisplay().equals("null")){
			// Keeps the first two parts of the display split on ", ", e.g. "Austin, Texas, USA"
			// gives "Austin,Texas"; Uri.encode leaves the comma unescaped so the pair is sent as
			// one q value.
			String[] sa=loca.get(pos).getDisplay().split("\\, ");
			String sa0;
			if(sa.length>1)
				sa0=sa[0]+","+sa[1];//TO GET CITY,STATE OR CITY,COUNTRY
			else
				sa0=sa[0];
			
			qc = "&q="+Uri.encode(sa0, ",");
		}
   
		// unito has no leading "&", and every qc form starts with one, so the two join into valid
		// query parameters.
		String citynow="http://api.openweathermap.org/data/2.5/weather?"+unito+qc;
		rview=new RemoteViews(context.getPackageName(), R.layout.widget_layoutl);
	// The city name is set before the fetch, so it stays on the widget even when the task returns
	// no weather.
	rview.setTextViewText(R.id.wcity,city);
		WidgetTask tw=new WidgetTask();
		tw.execute(citynow);}
			
		}
	}
	
@Override
public void onBackPressed(){

	// Counts the ids registered for WidgetProviderL; when just one exists, the alarm and the
	// service are stopped as well.
	ComponentName thisWidget = new ComponentName(this,WidgetProviderL.class);
	int [] wids=awm.getAppWidgetIds(thisWidget);
	if(wids.length==1){
		AlarmManager m=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i=new Intent(context,WidgetServiceL.class);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,awId);
		// Alarm cancellation matches on the intent's component and the request code, not on its
		// extras, so this must use WidgetServiceL and request code 0, as the scheduled one does.
		PendingIntent pi=PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		m.cancel(pi);
		stopService(new Intent(this,WidgetServiceL.class));}

		// Deleting the id releases the unplaced widget; super.onBackPressed then finishes without
		// setResult, so the activity returns its default canceled result.
		final AppWidgetHost host=new AppWidgetHost(WidgetConfigL.this,0);
		host.deleteAppWidgetId(awId);
	
		
	
	super.onBackPressed();

}

public static boolean checkInternetConnection(Context context) { //METHOD TO CHECK INTERNET CONNECTION
    ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
    
    
    
    // isConnectedOrConnecting also counts a network that is still coming up.
    return netInfo != null && netInfo.isConnectedOrConnecting(); 
    
    
}
/**
 * Spinner adapter over the static loca list; the closed view and the drop-down view build the same
 * label and differ only in row layout.
 */
class Sadapter extends BaseAdapter{


	@Override
	public int getCount(){
		
		return loca.size();
	}

	@Override
	public Object getItem(int position){

		// No item objects or ids are exposed; callers use positions alone to index loca.
		return null;
	}

	@Override
	public long getItemId(int position){

		return 0;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent){

		LayoutInflater inflater=(LayoutInflater)context
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row = inflater.inflate(android.R.layout.simple_spinner_item,parent,false);
	TextView tv=(TextView)row.findViewById(android.R.id.text1);
	try{
    	// Friend entries show the display text alone; US entries add the region unless it is null
    	// or "null"; other entries add the country unless it is "x" or "null". A null country
    	// makes these checks throw, and the row then shows "Earth".
    	if(loca.get(position).getFriendid().size()>0){  
    		 tv.setText(loca.get(position).getDisplay());
         }		
		else if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America")){
    		if(loca.get(position).getRegion()!=null&&!loca.get(position).getRegion().equals("null"))
    			tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getRegion());
    		else
    			tv.setText(loca.get(position).getDisplay());
    	}
    	else if(!loca.get(position).getCountry().equals("x")&&!loca.get(position).getCountry().equals("null"))
			tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
    	else
			tv.setText(loca.get(position).getDisplay());}
    	catch(NullPointerException npe){npe.printStackTrace();
    		tv.setText("Earth");
    	}

		return row;
	}
	@Override
    	 public View getDropDownView(int position,View v,ViewGroup parent) {
			LayoutInflater inflater=(LayoutInflater)context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item,parent,false);
		TextView tv=(TextView)row.findViewById(android.R.id.text1);
		try{
	    	if(loca.get(position).getFriendid().size()>0){  
	    		 tv.setText(loca.get(position).getDisplay());
	         }		
			else if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America")){
	    		if(loca.get(position).getRegion()!=null&&!loca.get(position).getRegion().equals("null"))
	    			tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getRegion());
	    		else
	    			tv.setText(loca.get(position).getDisplay());
	    	}
	    	else if(!loca.get(position).getCountry().equals("x")&&!loca.get(position).getCountry().equals("null"))
				tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
	    	else
				tv.setText(loca.get(position).getDisplay());}
	    	catch(NullPointerException npe){npe.printStackTrace();
	    		tv.setText("Earth");
	    	}

			return row;
         }

	
}
/**
 * Fetches and parses in the background, then builds and publishes the widget on the main thread.
 */
public class WidgetTask extends AsyncTask<String,Void,WeatherD>{


	
	@Override
	protected WeatherD doInBackground(String... params){
		
		// Offline gives null; onPostExecute then skips every weather field but still wires the
		// taps, updates the widget and finishes.
		if(checkInternetConnection(context)){
			String data=(new WeatherHttpClient()).getWeatherData(params[0]);
			return WidgetJsonOpen.parse(data);
		}else
			return null;
	}
	
	@Override
	protected void onPostExecute(WeatherD w){
		
		
		if(w!=null){
// Temperatures arrive as strings that must parse as floats; they are rounded, e.g. max "21.6" and
// min "14.2" give "22°/14°".
rview.setTextViewText(R.id.wtemphl,(""+Math.round(Float.parseFloat(w.temperature.getMaxTemp()))+"°"+"/"+""+Math.round(Float.parseFloat(w.temperature.getMinTemp()))+"°"));
rview.setTextViewText(R.id.wtemp,(""+Math.round(Float.parseFloat(w.temperature.getTemp()))+"°"));
    
	 try{
       if (w.currentCondition.getIconID()!=null){

     // Looks up the public static drawable field named "mc" plus the validated icon id by
     // reflection; getInt ignores its argument for a static field. An unknown name is only logged,
     // and the layout's own icon stays.
     rview.setImageViewResource(R.id.wigticon,R.drawable.class.getField("mc"+IconValidator.validate(w.currentCondition.getIconID())).getInt(0));
	}

  }
  catch(IllegalArgumentException ie){
  	ie.printStackTrace();

  }
  catch(IllegalAccessException iae){
  	iae.printStackTrace();

  }
  catch(NoSuchFieldException nse){
  	nse.printStackTrace();

  }
		// mh is the number of bottom rows dropped from each background bitmap, chosen by exact
		// density: 0.75 gives 125, 1.0 gives 150, 2 gives 250, 1.33125 gives 190, and any other
		// density, such as 1.5 or 3, gives 236.
		float dp=getResources().getDisplayMetrics().density;
		
		int mh=236;
		if(dp==0.75)
			mh=125;
		else if(dp==1.0)
			mh=150;
		else if(dp==2)
			mh=250;
		else if(dp==1.33125f)
			mh=190;

// A null icon id and codes with no branch keep the layout's default background.
String icon=w.currentCondition.getIconID()!=null ? w.currentCondition.getIconID() : "";
// Each branch picks a condition image, crops it, sets a layout gradient and sets the image alpha
// on a 0 to 255 scale; several night branches use 100 or 200 so the gradient shows through.
if(icon.equals("01d")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_cs1);
// createBitmap requires y plus height to stay within the bitmap, so each top offset must not
// exceed the rows cut from the height.
Bitmap crop = Bitmap.createBitmap(bitmap,0 , 50,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdclr);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("01n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_csn1);
	// Worked crop: with mh 150 and a decoded height of 400, this keeps rows 0 to 249 at full
	// width.
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnclr);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("02d")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_pc1);
	// With mh 150 and a height of 400, this keeps rows 40 to 289; the 40-row offset fits because
	// every mh value above is larger.
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 40,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdpc);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("02n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_pc1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 40,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnclr);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",100);
}
else if(icon.equals("03d")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_mc11);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdmc);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("03n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_mc11);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnclr);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",100);
}
else if(icon.equals("04d")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_c11);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 30,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy1);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("04n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_c11);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 30,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnclr);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",100);
}
else if(icon.equals("w50")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_cs1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 50,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("t50")){
	

	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	// Thunder shows its drawable directly, uncropped, because no bitmap is decoded in this branch.
	rview.setImageViewResource(R.id.wigtbgimg,R.drawable.a_wigt_thunder);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("09d")||icon.equals("10d")||icon.equals("r")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_rain1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("09n")||icon.equals("10n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_rain1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnrain);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",200);
}
else if(icon.equals("13d")||icon.equals("sn50")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_snow1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("13n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_snow1);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnrain);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",200);
}
else if(icon.equals("11d")){
	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	rview.setImageViewResource(R.id.wigtbgimg,R.drawable.a_wigt_thunder);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("11n")){
	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnrain);
	rview.setImageViewResource(R.id.wigtbgimg,R.drawable.a_wigt_thunder);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("50d")){

	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_fog);
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 0,bitmap.getWidth(),bitmap.getHeight()-mh);

	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gdcldy);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
else if(icon.equals("50n")){
	Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.a_fog);
	// Starting at row 140, at least 140 rows are cut from the height to stay inside the bitmap.
	Bitmap crop = Bitmap.createBitmap(bitmap,0 , 140,bitmap.getWidth(),bitmap.getHeight()-Math.max(mh, 140));


	rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.gnrain);
	rview.setImageViewBitmap(R.id.wigtbgimg,crop);
	rview.setInt(R.id.wigtbgimg,"setAlpha",255);
}
}
		
	// A refresh tap broadcasts an update for this widget id to WidgetProviderL;
	// FLAG_UPDATE_CURRENT replaces the extras of any matching broadcast PendingIntent with request
	// code 0.
	Intent clickIntent=new Intent(getApplicationContext(),WidgetProviderL.class);
		clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,new int[]{awId});

PendingIntent pendingIntent=PendingIntent.getBroadcast(getApplicationContext(),0,clickIntent,PendingIntent.FLAG_UPDATE_CURRENT);
rview.setOnClickPendingIntent(R.id.wigtrefresh,pendingIntent);	

// Tapping anywhere else on the widget opens MainActivity.
Intent intent2=new Intent(getApplicationContext(),MainActivity.class);
	PendingIntent pIntent=PendingIntent.getActivity(getApplicationContext(),0,intent2,0);
rview.setOnClickPendingIntent(R.id.wigtlayout,pIntent);
	
// Runs even when w is null, so the widget appears with at least its city name and working taps.
awm.updateAppWidget(awId,rview);





// The host keeps a configured widget only when the activity returns RESULT_OK with the widget id;
// finishing here also closes the screen after one use.
Intent i=new Intent();
i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,awId);
setResult(RESULT_OK,i);
WidgetConfigL.this.finish();
	}
	
	}
}
