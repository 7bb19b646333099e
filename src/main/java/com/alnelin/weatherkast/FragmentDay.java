/*
 * Shows the daily forecast as a list, one row per WeatherD in the static list aw. onCreateView
 * inflates the layout and keeps the list's container and a new adapter in static fields, so other
 * code can refill aw and refresh the list. The adapter recycles row views through a ViewHolder.
 * Each row's day text uses the time offset of the location selected in MainActivity's action bar,
 * and that index is also used to read MainActivity.locationA.
 */
package com.alnelin.weatherkast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FragmentDay extends Fragment{
	
	ListView lv;
	public static LAdapter la;
	/**
	 * Shared forecast data that the adapter reads on every getCount and getView. After changing
	 * it, la.notifyDataSetChanged has to be called for the list to redraw.
	 */
	public static ArrayList<WeatherD> aw = new ArrayList<WeatherD>();
	public static LinearLayout llday;
	Context context;
	
	/** For the framework, which re-creates the fragment on rotation or restore. */
	public FragmentDay(){
	}

	/**
	 * The context passed here is replaced by getActivity() in onCreateView, and only that one is
	 * used to inflate rows.
	 */
	FragmentDay(Context context){
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
    	context = getActivity();
    	View v = inflater.inflate(R.layout.listview_daily, container, false);		
    	lv = (ListView)v.findViewById(R.id.listviewd);
    	llday = (LinearLayout)v.findViewById(R.id.llday);
		// Each view creation makes a new adapter, which replaces the static la reference.
		la = new LAdapter();
    	lv.setAdapter(la);
				
		return v;
	}
	
	public class LAdapter extends BaseAdapter  {		

		class ViewHolder{
		TextView tday,thum,tpressure,train,trainunit,twind,templow,temphi,tcon,tcloud;
		ImageView icon;
		}

		@Override
		public int getCount() {
			return aw.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from aw by position, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// Inflates and caches the child views once per new row. Recycled rows reuse the holder
			// stored as their tag.
			if(null==convertView){
				LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.daily_weather_list_t1, parent, false);

				ViewHolder vh = new ViewHolder();		
				vh.tday = (TextView)v.findViewById(R.id.dayd);
				vh.tcon = (TextView)v.findViewById(R.id.conditiond);
				vh.temphi = (TextView)v.findViewById(R.id.temphid);
				vh.templow = (TextView)v.findViewById(R.id.templowd);
				vh.tcloud = (TextView) v.findViewById(R.id.cloudd);
				vh.tpressure = (TextView)v.findViewById(R.id.pressured);
				vh.thum = (TextView)v.findViewById(R.id.humidityd);
				vh.train = (TextView)v.findViewById(R.id.raind);
				vh.trainunit = (TextView)v.findViewById(R.id.rainunitd);
				vh.twind = (TextView)v.findViewById(R.id.windd);
				vh.icon = (ImageView)v.findViewById(R.id.icondaily);

				v.setTag(vh);
			}else{
				v = convertView; 
			}

			ViewHolder vh = (ViewHolder)v.getTag();

			if(aw.size() > 0){
				WeatherD w = aw.get(position);
				// An index of -1 means no navigation item is selected, and the row is then
				// returned without updating its texts.
				if(w!=null && MainActivity.ab.getSelectedNavigationIndex() != -1){

					String day = TimeConversion.gmteToLocalhm(w.location.getTime(), MainActivity.locationA.get(MainActivity.ab.getSelectedNavigationIndex()).getOffset(),5);
					vh.tday.setText(day);

					vh.tcon.setText(w.currentCondition.getDescription());

					// Temperatures are stored as strings and rounded for display: "21.6" parses to
					// 21.6, rounds to 22 and is shown as "22°".
					if (w.temperature.getMinTemp() != null && w.temperature.getMaxTemp() != null){
						vh.temphi.setText(String.valueOf(Math.round(Float.parseFloat(w.temperature.getMaxTemp())))+"°");
						vh.templow.setText(String.valueOf(Math.round(Float.parseFloat(w.temperature.getMinTemp())))+"°");
					}else{
						vh.temphi.setText("");
						vh.templow.setText("");
					}

					vh.thum.setText(w.currentCondition.getHumidity()+"%");	
					vh.tcloud.setText(String.valueOf(w.clouds.getPercent())+"%");
					vh.tpressure.setText(w.currentCondition.getPressure());
				
					// The precipitation field shows the first value present: rain amount, then
					// snow amount, then cloud probability as a percent with no unit, else "0".
					// Amounts use mm when MainActivity.degC is set and inches otherwise.
					if(w.rain.getAmount() != null){
							vh.train.setText(w.rain.getAmount());
						if(MainActivity.degC){
							vh.trainunit.setText("mm");
						}else{
							vh.trainunit.setText("in");
						}
					}else if(w.snow.getAmount() != null){
						vh.train.setText(w.snow.getAmount());
						if(MainActivity.degC){
							vh.trainunit.setText("mm");						
						}else{
							vh.trainunit.setText("in");
						}
					}else if(w.clouds.getProbability() != null){ 
						vh.train.setText(w.clouds.getProbability() + "%");
						vh.trainunit.setText("");
					}else{
						vh.train.setText("0");
						vh.trainunit.setText("");
					}
				
					// The wind text is written only when a speed exists, and combines the code and
					// the speed.
					if(w.wind.getSpeed() != null){
						vh.twind.setText(w.wind.getCode()+ " " + w.wind.getSpeed());
					}

					// icon drawables are looked up by name: "mc" + validated icon id
					try {
						// getInt ignores its argument for a static field such as an R.drawable id.
						// When no drawable has that name, the exception is logged and the icon
						// keeps its previous image.
						Field idField = R.drawable.class.getField("mc" + IconValidator.validate(w.currentCondition.getIconID()));
						int id = idField.getInt(0);
						vh.icon.setImageResource(id);
					} catch (IllegalArgumentException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					} catch (NoSuchFieldException e1) {
						e1.printStackTrace();
					}

				}				
			}
			return v;
		}
	}	
}
