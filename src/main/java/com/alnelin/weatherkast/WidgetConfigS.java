/*
 * Configures a newly placed small weather widget. The user picks a saved location, an update
 * interval and one of seven background images, then taps create. onClick saves the choice to the
 * "weather" preferences as a star-separated record under "widget" plus the widget id, and saves
 * the interval in hours under "winterval". It then builds a current-weather request URL from the
 * location's id, coordinates or name. WidgetTask fetches and parses that URL off the main thread,
 * fills the RemoteViews prepared in onClick, pushes it to the widget, returns the id as RESULT_OK
 * and closes the activity.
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

/**
 * 
 * The activity called when widget-size small is added.It is responsible to userselecting a city, the update interval of the widget and the background of the widget.
 *
 */
public class WidgetConfigS extends Activity implements View.OnClickListener{
	/**
	 * Saved locations loaded in onCreate; Sadapter and onClick both index into this list by
	 * spinner position, so the list order is the spinner order.
	 */
	static ArrayList<Location> loca=new ArrayList<Location>();
	Spinner citySpinner,intervalSpinner;
	Button createButton;
	Context context;
	/**
	 * Id of the widget being configured, taken from the launching intent; it stays 0 if the intent
	 * has no extras at all.
	 */
	int awId;
	AppWidgetManager awm; 
	ArrayList<String> updateIntervals= new ArrayList<String>();
	/**
	 * Index of the chosen background cell, 0 to 6; it starts at 0, which matches cell 0 being
	 * highlighted first in onCreate.
	 */
	int bgno;
	/**
	 * Set on the first create tap so that further taps cannot start a second fetch before the
	 * activity finishes.
	 */
	boolean clicked;
	/**
	 * Built in onClick and completed in WidgetTask.onPostExecute, which runs on the main thread
	 * only after onClick has returned, so it is already set there.
	 */
	RemoteViews rview;
	LinearLayout []cells= new LinearLayout[14];
	/**
	 * Read from preferences in onCreate; chooses metric or imperial units for the request URL.
	 */
	public static boolean degC;
	public static String unito;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);
		context=this;
		createButton=(Button)findViewById(R.id.createwigt);
		createButton.setOnClickListener(this);
		citySpinner=(Spinner)findViewById(R.id.spinner1);
		//get the sharedpreference data(location,degree metric)
		MyPreferences prefs = new MyPreferences();
		loca = prefs.getLocation(getApplicationContext());
		degC= prefs.getDeg(getApplicationContext());
		// Sadapter reads loca directly, so loca must be loaded before the adapter is attached.
		Sadapter spinnerAdapter = new Sadapter(); 
		citySpinner.setAdapter(spinnerAdapter);
		intervalSpinner=(Spinner)findViewById(R.id.spinner2);
		// onClick maps the selected position of these four entries back to hours, so their order
		// must stay in step with that mapping.
		updateIntervals.add("1 hour");
		updateIntervals.add("3 hours");
		updateIntervals.add("6 hours");
		updateIntervals.add("12 hours");
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, updateIntervals);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intervalSpinner.setAdapter(spinnerArrayAdapter);
		LinearLayout bgLayout=(LinearLayout)findViewById(R.id.wigtbg);
		ImageView []cellIv= new ImageView[7];
		//dynamically loading the backgrounds
		for(int i=0;i<7;i++)
		{
			// Each background cell is a fixed-size square holding a smaller preview image; only
			// cell 0 starts with the highlight color.
			cells[i] = new LinearLayout(this);
			ViewGroup.LayoutParams cellParams = new ViewGroup.LayoutParams((int) getResources().getDimension(
					R.dimen.wigt_con_b), (int) getResources().getDimension(
							R.dimen.wigt_con_b));
			cells[i].setLayoutParams(cellParams);
			cellIv[i]=new ImageView(this);
			LinearLayout.MarginLayoutParams cp = new LinearLayout.MarginLayoutParams(
					(int) getResources().getDimension(R.dimen.wigt_con_a),
					(int) getResources().getDimension(R.dimen.wigt_con_a));
			if(i==0)
				cells[i].setBackgroundColor(Color
					.parseColor("#6618b0f6"));
			else
			cellIv[i].setBackgroundColor(Color
					.parseColor("#00ffffff"));
			cells[i].setGravity(Gravity.CENTER);
			// Ids start at 110 so onClick can tell cells apart from the create button and recover
			// the index: id 113 gives bgno 3.
			cells[i].setId(i+110);
			cells[i].setOnClickListener(this);
			try {
				// The preview drawable is found by name through reflection, wigt0 to wigt6; if a
				// field is missing the exception is printed and the cell shows no image.
				cellIv[i].setImageResource(R.drawable.class.getField("wigt"+i).getInt(0));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			cellIv[i].setScaleType(ImageView.ScaleType.MATRIX);
			cells[i].addView(cellIv[i],cp);
			bgLayout.addView(cells[i]);


		}
		//retrieve app widget id
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// If the extra is absent, the id becomes INVALID_APPWIDGET_ID.
			awId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);


		}
		awm=AppWidgetManager.getInstance(context);



		// With no saved city the spinner is empty, so an alert is shown instead, given the widget
		// id and the size tag "s".
		if (loca.size() == 0) 
		{
			//if there is no city
			AlertCabinet cabinet = new AlertCabinet();
			cabinet.showWigtAlert(context,awm,awId,"s");
		}


	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.createwigt)
		{
			if(!clicked)
			{
				clicked=true;
			int interval=1;
			//convert the intevral to hours
			int intervalSelected=intervalSpinner.getSelectedItemPosition();
			// Spinner positions 0, 1 and 2 map to 1, 3 and 6 hours; any other position, that is 3,
			// gives 12.
			if(intervalSelected==0)
				interval=1;
			else if(intervalSelected==1)
				interval=3;
			else if(intervalSelected==2)
				interval=6;
			else
			interval=12;
			//write widget sharedpreferences
			int citysel=citySpinner.getSelectedItemPosition();
			String cityDisplay=loca.get(citysel).getDisplay();
			String cityToShow = null; 
			// For a location with friend ids, only the text before the first comma is shown: "A,
			// B" becomes "A".
			if(loca.get(citysel).getFriendid().size()>0)
			{
				cityToShow=cityDisplay.split("\\,")[0];
			}
			else
			{
				cityToShow=cityDisplay;
			}
			//wigtident*cityid*lat*lon*backgroundresno.
			String wigt=cityToShow+"*"+loca.get(citysel).getCityid()+"*"+loca.get(citysel).getLatitude()+"*"+loca.get(citysel).getLongitude()+"*"+bgno;
			// The key is per widget, so awId 42 gives "widget42" and several widgets keep separate
			// records.
			String prefid="widget"+awId;
			getApplicationContext().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putString(prefid, wigt).commit();
			// "winterval" is a single key shared by all widgets; the providers read it to set the
			// alarm period.
			getApplicationContext().getSharedPreferences("weather", Context.MODE_PRIVATE).edit().putInt("winterval", interval).commit();
			//load weather information
			if(degC)
				unito="units=metric";
			else
				unito="units=imperial";
			String city=null;
			// The query prefers the city id, then coordinates, then the display name; the stored
			// text "null" counts as absent, just like a real null.
			if(loca.get(citysel).getCityid()!=null&&!loca.get(citysel).getCityid().equals("null"))
			{
				city="&id="+loca.get(citysel).getCityid();
			}
			else if(loca.get(citysel).getLatitude()!=null&&!loca.get(citysel).getLatitude().equals("null"))
			{
				city="&lat="+loca.get(citysel).getLatitude()+"&lon="+loca.get(citysel).getLongitude();
			}
			else if(loca.get(citysel).getDisplay()!=null&&!loca.get(citysel).getDisplay().equals("null"))
			{
				// The name query keeps at most the first two parts separated by ", ", joined by a
				// bare comma that Uri.encode leaves unescaped: "Springfield, Illinois, United
				// States" becomes "&q=Springfield,Illinois".
				String [] wig=loca.get(citysel).getDisplay().split("\\, ");
				String sub=wig[0];
				if(wig.length>1)
				sub=sub+","+wig[1];
				city="&q="+Uri.encode(sub, ",");
			}
			String citynow="http://api.openweathermap.org/data/2.5/weather?"+unito+city;

			WidgetTask task=new WidgetTask();
			// The fetch runs in the background; the activity is finished only from onPostExecute,
			// whether or not data arrived.
			task.execute(citynow);
			rview =new RemoteViews(context.getPackageName(),R.layout.widget_layouts);
			rview.setTextViewText(R.id.wcity, cityToShow);
			try {
				// The widget background is the drawable wigt plus bgno, the same image shown in
				// the chosen cell.
				rview.setInt(R.id.wigtlayout, "setBackgroundResource", R.drawable.class.getField("wigt"+bgno).getInt(0));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			}
		}
		else
		{
			// Any other click comes from a background cell: all seven highlights are cleared, then
			// the chosen one is set.
			bgno=v.getId()-110;
			for(int m=0;m<7;m++)
			{
				cells[m].setBackgroundColor(Color.parseColor("#00ffffff"));
			}
			cells[bgno].setBackgroundColor(Color.parseColor("#6618b0f6"));
		}	
	}
	/**
	 * Spinner adapter over loca; getItem and getItemId return placeholders, so the selection is
	 * read with getSelectedItemPosition.
	 */
	class Sadapter extends BaseAdapter {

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
			// Label rule: a friend entry shows its display name as is; a US location adds its
			// region, and other locations add their country unless it is "x" or "null". A null
			// field anywhere along the way makes the label "Earth".
			LayoutInflater inflater = (LayoutInflater)WidgetConfigS.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view =  inflater.inflate (android.R.layout.simple_spinner_item, parent, false);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			try {				
				if(loca.get(position).getFriendid().size()>0)
				{
					tv.setText(loca.get(position).getDisplay());					
				}
				else
				{
					if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America"))
					{
						if(loca.get(position).getRegion()==null||loca.get(position).getRegion().equals("null"))
						{
							tv.setText(loca.get(position).getDisplay());
						}
						else
						{
							tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getRegion());
						}

					}
					else
					{
						if(loca.get(position).getCountry().equals("x")||loca.get(position).getCountry().equals("null"))
						{
							tv.setText(loca.get(position).getDisplay());
						}
						else
							tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				tv.setText("Earth");
			}
			return view;
		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent){
			LayoutInflater inflater = (LayoutInflater)WidgetConfigS.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Same label rules as getView, but inflated with the drop-down row layout.
			View view =  inflater.inflate (android.R.layout.simple_spinner_dropdown_item, parent, false);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			try {
				if(loca.get(position).getFriendid().size()>0)
				{
					tv.setText(loca.get(position).getDisplay());					
				}
				else
				{
					if(loca.get(position).getCountry().equalsIgnoreCase("United States Of America"))
					{
						if(loca.get(position).getRegion()==null||loca.get(position).getRegion().equals("null"))
						{
							tv.setText(loca.get(position).getDisplay());
						}
						else
						{
							tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getRegion());
						}

					}
					else
					{
						if(loca.get(position).getCountry().equals("x")||loca.get(position).getCountry().equals("null"))
						{
							tv.setText(loca.get(position).getDisplay());
						}
						else
							tv.setText(loca.get(position).getDisplay()+", "+loca.get(position).getCountry());
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				tv.setText("Earth");
			}
			return view;
		}
	}

	@Override
	public void onBackPressed() {
		ComponentName thisWidget = new ComponentName(this,
				WidgetProviderS.class);
		// If only one small widget is registered, it is the one being configured, so nothing else
		// needs the alarm or the service.
		int[] appWidgetIds = awm.getAppWidgetIds(thisWidget);
		//if there is only one widget added
		if (appWidgetIds.length == 1) {
			AlarmManager manager = (AlarmManager) context.
					getSystemService(Context.ALARM_SERVICE);
			Intent adIntent = new Intent(context,
					WidgetServiceS.class);

			adIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					awId);
			// PendingIntent matching ignores extras, so this yields the one the provider scheduled
			// with request code 0, and cancel removes that alarm.
			PendingIntent pIntent = PendingIntent
					.getService(context,
							0,
							adIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
			//cancel the alarm and stop the background WidgetServiceS
			manager.cancel(pIntent);
			stopService(new Intent(this, WidgetServiceS.class));

		}
		//delete the res id from appwidgethost
		AppWidgetHost widgetHost= new AppWidgetHost(this, 0);
		// Deletes the id that was allocated for this widget before the activity closes.
		widgetHost.deleteAppWidgetId(awId);
		super.onBackPressed();
	}

	/**
	 * Returns true only for an active network that is connected or connecting; with no active
	 * network it returns false.
	 */
	public static boolean checkInternetConnection(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnectedOrConnecting();

		}
		return false;
	}
	/**
	 * Fetches one URL and completes the configuration, using rview, awm and awId of the enclosing
	 * activity.
	 */
	public class WidgetTask extends AsyncTask<String, Void, WeatherD> 
	{

		@Override
		protected WeatherD doInBackground(String... params) {
			// When offline, null is returned without any request; onPostExecute still pushes the
			// widget with only the name and background.
			if(!checkInternetConnection(context))
			{
				return null;
			}
			else
			{
				String JsonToBeParsed = (new WeatherHttpClient()).getWeatherData(params[0]);
				// parse returns null on malformed JSON, which onPostExecute handles the same way
				// as being offline.
				return WidgetJsonOpen.parse(JsonToBeParsed);
			}

		}
		@Override
		protected void onPostExecute(WeatherD result) {
			if(result!=null)
			{
				// The temperature text is rounded to whole degrees, so "21.6" gives "22°", in the
				// units chosen by unito.
				rview.setTextViewText(R.id.wtemp, String.valueOf(Math.round(Float.parseFloat(result.temperature.getTemp())))+"\u00b0");	
				try {
					if(result.currentCondition.getIconID()!=null)
					{
						// The icon drawable is looked up by the name "mc" followed by the
						// validated icon id; a missing field leaves the layout's default icon.
						rview.setImageViewResource(R.id.wigticon,  R.drawable.class.getField("mc"+IconValidator.validate(result.currentCondition.getIconID())).getInt(0));
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}	
			// Create an intent that has application's main activity as its target
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);

			// Wrap the intent as a PendingIntent, using Android's getActivity() method
			PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

			//Directing a click on the widget to the main activity
			rview.setOnClickPendingIntent(R.id.wigtlayout, pIntent);

			// Push update for app widget to the home screen
			awm.updateAppWidget(awId,rview);
			// Return the widget id as the configuration result
			Intent resultValue = new Intent();
			// Returning RESULT_OK with the widget id tells the host that configuration succeeded.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);
			setResult(RESULT_OK, resultValue);
			finish();
		}





	}
}
