/*
 * Shows the hourly forecasts held in the static list aw. Each timestamp is converted with the
 * offset of the location selected in MainActivity's action bar navigation. LAdapter reads aw on
 * every call and switches to a layout with an extra header row whenever a row's format-7 string
 * differs from the previous row's. The scroll listener writes the first visible row's format-6
 * string into tv. The static fields tv, la and llhour are replaced each time onCreateView runs.
 */
package com.alnelin.weatherkast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lint's ValidFragment check is silenced because the class also has a constructor that takes a
 * Context.
 */
@SuppressLint("ValidFragment")
public class FragmentHour extends Fragment{
	static TextView tv;
	Context context;
	public static LAdapter la;
	
	public static LinearLayout llhour;
	ListView listView;
	/** For the framework, which re-creates the fragment on rotation or restore. */
	public FragmentHour(){
	}

	FragmentHour(Context context){
		this.context = context;
	}
	public static ArrayList<WeatherD> aw = new ArrayList<WeatherD>();
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces any Context given to the constructor, so rows are inflated from the hosting
		// activity.
		context = getActivity();
		View v = inflater.inflate(R.layout.listview_hourly, container, false);

		llhour = (LinearLayout) v.findViewById(R.id.llhour);

		listView = (ListView) v.findViewById(R.id.listhourly);
		tv = (TextView) v.findViewById(R.id.textViewh1);
		
		la = new LAdapter();
		listView.setAdapter(la);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Skipped while aw is empty or no navigation item is selected (index -1), because
				// the row lookup and the offset lookup both need them.
				if (aw.size() !=0 && MainActivity.ab.getSelectedNavigationIndex()!=-1) {
					String d=TimeConversion.gmteToLocalhm(aw.get(firstVisibleItem).location.getTime(),MainActivity.locationA.get(MainActivity.ab.getSelectedNavigationIndex()).getOffset(),6); 
					tv.setText(d);					
				}
			}
		});
		return v;		
	}

	public class LAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return aw.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent){
			// Stays 0, so times convert without an offset, when no navigation item is selected.
			int offset=0;
			LayoutInflater li = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			WeatherD w = aw.get(position);
			if (MainActivity.ab.getSelectedNavigationIndex()>-1) {
				offset=MainActivity.locationA.get(MainActivity.ab.getSelectedNavigationIndex()).getOffset();
			}
			String datec;
			String datel=null;
			if (position>0) {
				WeatherD wl = aw.get(position-1);
				datel=TimeConversion.gmteToLocalhm(wl.location.getTime(),offset,7);
			}
			datec=TimeConversion.gmteToLocalhm(w.location.getTime(),offset,7);


			// Row 0 never gets the header layout because datel is still null there; for example,
			// rows whose format-7 strings are A, A, B get plain, plain, header.
			if (position>0 && !datec.equals(datel)) {
				// The recycled view passed in is discarded, and each call inflates a new row from
				// one of the two layouts.
				v = li.inflate(R.layout.hourly_weather_list_date, parent, false);
				TextView dt = (TextView) v.findViewById(R.id.dateh);
				dt.setText(TimeConversion.gmteToLocalhm(w.location.getTime(),offset,6));
			}
			else{
				v = li.inflate(R.layout.hourly_weather_list, parent, false);
			}


			TextView time = (TextView) v.findViewById(R.id.timeh);
			TextView tcon = (TextView) v.findViewById(R.id.conditionh);
			TextView temp = (TextView) v.findViewById(R.id.temph);
			ImageView icon = (ImageView) v.findViewById(R.id.iconh);

			if(w != null){
				time.setText(TimeConversion.gmteToLocalhm(w.location.getTime(),offset,8));
				String tcona = w.currentCondition.getDescription();
				// Only the first character is upper-cased, so the description must be non-empty.
				tcon.setText(Character.toUpperCase(tcona.charAt(0)) + tcona.substring(1));
				// Temperature arrives as text; for example, "21.6" rounds to 22 and shows as 22°.
				temp.setText(Math.round(Float.parseFloat(w.temperature.getTemp())) + "\u00b0");
				try {
					// Finds the drawable by reflection on R.drawable as "mc" plus the validated
					// icon id; if the lookup fails, the exception is printed and the image is left
					// unchanged.
					icon.setImageResource(R.drawable.class.getField("mc" + IconValidator.validate(w.currentCondition.getIconID())).getInt(0));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
			return v;
		}
	}
}
