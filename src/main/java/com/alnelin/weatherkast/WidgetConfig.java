/*
 * Runs the setup screen for a home-screen weather widget: it lists saved locations in one spinner
 * and update intervals in another, and shows a row of tappable background thumbnails. When the
 * create button is pressed, onClick stores a star-separated widget record and the interval in the
 * "weather" preferences, builds a current-weather query URL and starts WidgetTask. The task fills
 * in the RemoteViews that onClick built, pushes them through AppWidgetManager, returns RESULT_OK
 * and closes the activity. Pressing back instead deletes the widget id, and it also cancels the
 * service alarm when this is the only widget of the provider.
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
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class WidgetConfig extends Activity implements OnClickListener{
	Context context;
	Button cwigt;
	/**
	 * Index of the chosen background thumbnail. It stays 0 until a cell is tapped, picks the
	 * drawable "wigt"+bgno and is the last field of the stored record.
	 */
	int bgno;
	/**
	 * onCreate fills indices 0 to 12, giving each cell the id index+110.
	 */
	LinearLayout[] cells=new LinearLayout[14];
	/**
	 * Makes the create button act only once, so a second tap neither rewrites preferences nor
	 * starts another fetch.
	 */
	boolean clicked;
	/**
	 * Widget id read from the launching intent's extras; it stays 0 if there are no extras.
	 */
	int awId;   
	AppWidgetManager awm;
	RemoteViews rview;
	Spinner sl, su;
	ArrayList<String> updatei=new ArrayList<String>();
	/**
	 * Shared with Sadapter and reloaded from MyPreferences in onCreate; the location spinner's
	 * position indexes into it.
	 */
	static ArrayList<Location> loca=new ArrayList<Location>();
	/**
	 * Chooses the metric or imperial units parameter for the query.
	 */
	public static boolean degC;
	public static String unito;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);
		context=this;
		cwigt=(Button) findViewById(R.id.createwigt);
		cwigt.setOnClickListener(this);
		sl=(Spinner) findViewById(R.id.spinner1);
		MyPreferences mp=new MyPreferences();
		loca=mp.getLocation(getApplicationContext());
		degC=mp.getDeg(getApplicationContext());
		Sadapter sa= new Sadapter();
		sl.setAdapter(sa);
		su=(Spinner) findViewById(R.id.spinner2);
		// The label order must match the position mapping in onClick: 0 gives 1 hour, 1 gives 3, 2
		// gives 6 and anything else 12.
		updatei.add("1 hour");updatei.add("3 hours");updatei.add("6 hours");
		updatei.add("12 hours");
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,updatei);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		su.setAdapter(spinnerArrayAdapter);
		LinearLayout ll=(LinearLayout) findViewById(R.id.wigtbg);
		ImageView[] iv=new ImageView[13];
		// Cell 0 starts highlighted, which matches the default bgno of 0.
		for (int i=0;i<13;i++){
			cells[i]=new LinearLayout(this);
			ViewGroup.LayoutParams LLParams = new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.wigt_con_b), (int)getResources().getDimension(R.dimen.wigt_con_b));
			cells[i].setLayoutParams(LLParams);
			iv[i]=new ImageView(this);
			int border= (int) getResources().getDimension(R.dimen.wigt_con_a);
			ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(border,border);
			if(i==0) {
				cells[i].setBackgroundColor(Color.parseColor("#6618b0f6"));
			}else{
				iv[i].setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			cells[i].setGravity(Gravity.CENTER);
			// The offset of 110 lets onClick map a tapped cell back to its index; for example, id
			// 115 gives bgno 5.
			cells[i].setId(i+110);
			cells[i].setOnClickListener(this);
			try {
				// Looks up the drawable field named wigt0 to wigt12 by reflection; if the field is
				// missing, the error is only logged and the image stays empty.
				iv[i].setImageResource(R.drawable.class.getField("wigt"+i).getInt(0));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			iv[i].setScaleType(ImageView.ScaleType.MATRIX);
			cells[i].addView(iv[i],params);
			ll.addView(cells[i]);
		}

		Intent i = getIntent();  
		Bundle b=i.getExtras();
		if(b!=null){
			awId = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		awm=AppWidgetManager.getInstance(context);
		// With no saved locations, AlertCabinet shows an alert rather than leaving an empty
		// spinner.
		if(loca.size()==0){
			AlertCabinet ac= new AlertCabinet();
			ac.showWigtAlert(context,awm,awId,"m");
		}


	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.createwigt){
			if(!clicked) {
				clicked=true;
				// Turns the spinner position into hours; for example, position 2 gives 6.
				int hour=0, hp=su.getSelectedItemPosition();
				if(hp==0) {
					hour=1;
				}else if(hp==1){
					hour=3;
				}else if(hp==2){
					hour=6;
				}else{
					hour=12;
				}
				//checking which city it is
				String city,disp;
				int pos=sl.getSelectedItemPosition();
				disp=loca.get(pos).getDisplay();
				// For entries with friend ids, only the text before the first comma is kept, so
				// "Oslo, Norway" becomes "Oslo".
				if(loca.get(pos).getFriendid().size()>0){
					city=disp.split("\\,")[0]; //setting city itself
				}else{
					city=disp;
				}
				//creating the widget info string: city, id, coordinates and background
				String winfo=city+"*"+loca.get(pos).getCityid()+"*"+loca.get(pos).getLatitude()+
						"*"+loca.get(pos).getLongitude()+"*"+bgno;
				String key="widget"+awId;
				// Each commit writes synchronously before the fetch starts.
				getApplicationContext().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putString(key, winfo).commit();
				getApplicationContext().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putInt("winterval", hour).commit();
				//get weather update just once
				String citynow = null,cityn=null;
				if(degC){
					unito="units=metric";
				} else {
					unito="units=imperial";
				}
				//checking id to differentiate in api call
				if(loca.get(pos).getCityid()!=null && !loca.get(pos).getCityid().equals("null")){
					citynow="&id="+loca.get(pos).getCityid();
				}else if(loca.get(pos).getLatitude()!=null && !loca.get(pos).getLatitude().equals("null")){
					citynow="&lat="+loca.get(pos).getLatitude()+"&lon="+loca.get(pos).getLongitude();
				}else if (loca.get(pos).getDisplay()!=null && !loca.get(pos).getDisplay().equals("null")){
					// Keeps at most the first two ", " parts, so "Austin, Texas, USA" becomes
					// "Austin,Texas". Uri.encode leaves the comma unescaped.
					String[] sa=loca.get(pos).getDisplay().split("\\, ");
					if(sa.length >1) {
						cityn=sa[0]+","+sa[1];
					}else{
						cityn=sa[0];
					}
					citynow="&q="+Uri.encode(cityn, ",");
				}
				citynow="http://api.openweathermap.org/data/2.5/weather?"+unito+citynow;
				WidgetTask tw=new WidgetTask();tw.execute(citynow);

				// rview is created after execute, but onPostExecute runs on this same UI thread
				// only after this handler returns, so rview is set by the time the task uses it.
				rview=new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				rview.setTextViewText(R.id.wcity, city);
				try {
					rview.setInt(R.id.wigtlayout,"setBackgroundResource",R.drawable.class.getField("wigt"+bgno).getInt(0));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

			}
		}else{
			// Any other clicked view is a thumbnail cell. All cells are cleared, then only the
			// chosen one is highlighted.
			bgno=v.getId()-110;
			for (int i=0;i<13;i++){
				cells[i].setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			cells[bgno].setBackgroundColor(Color.parseColor("#6618b0f6"));
		}
	}
	public class WidgetTask extends AsyncTask<String, Void, WeatherD>{
		@Override
		protected WeatherD doInBackground(String... citynow) {
			WeatherD weatherD=null;
			// With no connection the task returns null; onPostExecute then skips the weather
			// fields but still publishes the widget and finishes.
			if(checkInternetConnection(context)){
				WeatherHttpClient wp = new WeatherHttpClient();
				String wd=wp.getWeatherData(citynow[0]);
				weatherD=WidgetJsonOpen.parse(wd);
			}   
			return weatherD;
		}
		@Override
		protected void onPostExecute(WeatherD m) {
			if(m!=null){
				// The parsed temperatures are rounded, so a max of "21.6" and a min of "14.2" show
				// as "22°/14°".
				rview.setTextViewText(R.id.wtemphl,Math.round(Float.
						parseFloat(m.temperature.getMaxTemp()))+"\u00b0"+"/"+
						Math.round(Float.parseFloat(m.temperature.getMinTemp()))+"\u00b0");
				// The refresh button sends APPWIDGET_UPDATE for this id to WidgetProvider.
				// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with
				// request code 0.
				Intent clickIntent = new Intent(getApplicationContext(),WidgetProvider.class);
				clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{awId});
				PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, clickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				rview.setOnClickPendingIntent(R.id.wigtrefresh, pendingIntent);
				rview.setTextViewText(R.id.wtemp, Math.round(Float.parseFloat(m.temperature.getTemp()))+"\u00b0");
				try{
					if(m.currentCondition.getIconID()!=null){
						// Picks the drawable named "mc" plus the validated icon id; a missing
						// field is only logged.
						rview.setImageViewResource(R.id.wigticon, R.drawable.class.getField("mc"+
								IconValidator.validate(m.currentCondition.getIconID())).getInt(0));
					}
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(IllegalAccessException e){
					e.printStackTrace();
				}catch(NoSuchFieldException e){
					e.printStackTrace();
				}

			}

			// Tapping the widget body opens MainActivity. This is set whether or not the fetch
			// succeeded.
			Intent intent = new Intent(getApplicationContext(),MainActivity.class);
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(),0, intent,0);
			rview.setOnClickPendingIntent(R.id.wigtlayout, pIntent);
			awm.updateAppWidget(awId, rview);
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
			// RESULT_OK tells the host to keep the widget that was just configured.
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}
	@Override
	public void onBackPressed(){
		// Backing out cancels the setup.
		final ComponentName thisWidget = new ComponentName(this, WidgetProvider.class);
		int[] appWidgetIds = awm.getAppWidgetIds(thisWidget);
		// When the provider reports a single widget id, the alarm-driven WidgetService is
		// cancelled and stopped.
		if(appWidgetIds.length==1){
			AlarmManager m=(AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
			Intent i = new Intent(context, WidgetService.class);
			i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
			PendingIntent service= PendingIntent.getService(context,0,i,PendingIntent.FLAG_CANCEL_CURRENT );
			m.cancel( service );
			stopService(new Intent(this, WidgetService.class));
		} 
		AppWidgetHost host = new AppWidgetHost(this,0);
		// Releasing the id makes the host discard the unconfigured widget.
		host.deleteAppWidgetId(awId);
		super.onBackPressed();
	}
	/**
	 * Returns true only when there is an active network that is connected or connecting.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Get network info
		NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
		// Is there connection
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	/**
	 * Builds the location labels for the spinner from loca; the spinner relies only on position,
	 * so getItem returns null and getItemId returns 0.
	 */
	class Sadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return loca.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v;
			v= inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			TextView tv=(TextView) v.findViewById(android.R.id.text1);
			try {
				// Label rules: entries with friend ids show the display name as is; US entries add
				// the region when it is present; a country of "x" or "null" shows the display name
				// alone; otherwise the country is appended. A null field anywhere raises a
				// NullPointerException, which falls back to "Earth".
				if(loca.get(position).getFriendid().size()>0){
					tv.setText(loca.get(position).getDisplay());
				}else if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America")){
					if(loca.get(position).getRegion() == null || loca.get(position).getRegion().equals("null")){
						tv.setText(loca.get(position).getDisplay());
					} else {
						tv.setText(loca.get(position).getDisplay()+", "+
								loca.get(position).getRegion());
					}
				}else if(loca.get(position).getCountry().equals("x") || loca.get(position).getCountry().equals("null")){
					tv.setText(loca.get(position).getDisplay());
				}else{
					tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				tv.setText("Earth");
			}
			return v;
		}
		@Override
		public View getDropDownView(int position,View v,ViewGroup parent){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
			TextView tv=(TextView) view.findViewById(android.R.id.text1);
			try {
				if(loca.get(position).getFriendid().size()>0){
					tv.setText(loca.get(position).getDisplay());
				}else if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America")){
					if(loca.get(position).getRegion() == null || loca.get(position).getRegion().equals("null")){
						tv.setText(loca.get(position).getDisplay());
					} else {
						tv.setText(loca.get(position).getDisplay()+", "+
								loca.get(position).getRegion());
					}
				}else if(loca.get(position).getCountry().equals("x") || loca.get(position).getCountry().equals("null")){
					tv.setText(loca.get(position).getDisplay());
				}else{
					tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				tv.setText("Earth");
			}
			return view;
		}

	}
}
