/*
 * Builds and shows the app's dialogs, each a new Holo light AlertDialog created on every call; the
 * class keeps no state of its own. The click handlers act through static fields on MainActivity,
 * such as rate, newcomer, degC, the unit query fragments, provider, sf and locationA. Some
 * handlers also persist values through MyPreferences. A unit change starts a UnitConversion. A
 * mode switch saves settings and then restarts the activity. Deleting a friend edits locationA and
 * refreshes adapters. The widget alert cancels the size's alarm and service when no other widget
 * of that size remains, deletes the widget id, and finishes the activity.
 */
package com.alnelin.weatherkast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class AlertCabinet 
{
		public void showConnectionAlert(final Context mContext)

		{
		
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("Network connection not available");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}

			});
			// builder.show() both creates and shows the dialog. The message view can only be
			// found, and centered, after that.
			AlertDialog ad=builder.show();
			TextView text = (TextView) ad.findViewById(android.R.id.message);
            text.setGravity(Gravity.CENTER);
			ad.show();
		}
		
		public void showAddLocation(final Context mContext)
		{
			Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			// The dialog cannot be cancelled, so it closes only through OK, which also sets
			// MainActivity.newcomer.
			builder.setCancelable(false);
			builder.setIcon(R.drawable.ic_action_search);
			builder.setTitle("Add Location");
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					R.layout.menu_hints_welcome, null);
			builder.setView(v);
			
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
		                MainActivity.newcomer=true;
						dialog.cancel();
					}

			});
			AlertDialog ad=builder.create();
			Window window = ad.getWindow();
			// The window exists once create() has run. Clearing FLAG_DIM_BEHIND before show leaves
			// the screen behind undimmed.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			ad.show();
		}
		
		public void showHints(final Context mContext)
		{
			Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("Hints");
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					R.layout.menu_hints_main, null);
			builder.setView(v);
			
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}

			});
			AlertDialog ad=builder.create();
			ad.show();
		}
		
		public void showHintsFace(final Context mContext)
		{
			Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("Hints");
			builder.setMessage("To add your friends and family location through Facebook 1)log into Facebook, 2)click Pick friends button, 3)select your friends, 4)click Done to import their locations into WeatherKast");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}

			});
			AlertDialog ad=builder.create();
			ad.show();
		}
		
		/**
		 * When newcomer is 0 the dialog can be closed only with OK. Any other value keeps the
		 * builder's default, which is cancelable.
		 */
		public void showHintsLoc(final Context mContext,int newcomer)
		{
			Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			if (newcomer==0)
			{
				builder.setCancelable(false);
			}
            builder.setTitle("Hints");
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(
					R.layout.menu_hints_loc, null);
			builder.setView(v);
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}

			});
			AlertDialog ad=builder.create();
			ad.show();
		}
		
		public void remindRate(final Context mContext)
		{
            Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			// Not cancelable, so the user must pick one of the three buttons. "Later" closes the
			// dialog without touching the rate flag, so the reminder can appear again.
			builder.setCancelable(false);
			builder.setTitle("Rate Plz");
			builder.setMessage("If you like WeatherKast, please support me by giving a 5 star rating :)");
			builder.setNegativeButton("Not again", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// "Not again" and "Rate now!" both set the static flag and persist it
						// through setRate before doing anything else.
						MainActivity.rate=true;
		            	MyPreferences mp=new MyPreferences();
		        		mp.setRate(mContext, true);
		        		dialog.cancel();
					}

			});
	        
			builder.setNeutralButton("Later", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}

			});
			
			builder.setPositiveButton("Rate now!", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						MainActivity.rate=true;
		            	MyPreferences mp=new MyPreferences();
		        		mp.setRate(mContext, true);
						final String appPackageName = mContext.getPackageName();
	                	
	                	try {
	                	    // The market: link is tried first. If no activity handles it,
	                	    // ActivityNotFoundException triggers the web store URL for the same
	                	    // package. The button click itself closes the dialog.
	                	    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	                	} catch (ActivityNotFoundException anfe) {
	                	    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
	                	}
		        		
					}

			});
			
			AlertDialog ad=builder.create();
			ad.show();
		}
		
		public void unitSelector(final Context mContext)
		{
			
			final CharSequence[] items = { " English  "+ "\u00B0" + "F" + "  MPH  in", " Metric  "+ "\u00B0" + "C" + "  m/s  mm" };
			Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		    builder.setTitle("Change Units");
			// Index 0 is English units and index 1 is metric, so the preselected item mirrors
			// degC.
			int choice;
			if(MainActivity.degC)
				choice = 1;
			else choice = 0;
		    builder.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	
		           switch (item){
		            case(0):
		        	// Only a real change does anything; picking the unit already in use just
		        	// dismisses. The two query fragments are always set together with degC.
		        	if (MainActivity.degC)
		            {MainActivity.degC=false;
                    MainActivity.unito="units=imperial";
                    MainActivity.unitf="?units=us";
                    
                    // Stored values are converted only when locations exist. The argument is false
                    // for imperial and true for metric.
                    if(MainActivity.locationA.size()>0)
                    {
                    	UnitConversion uc = new UnitConversion(mContext);
        				uc.execute(false);
                    }
                    
		            }
		        	break;
		            case(1):
		            
		            if (!MainActivity.degC)
		            {
		            	MainActivity.degC=true;
		                MainActivity.unito="units=metric";
		                MainActivity.unitf="?units=si";
		                if(MainActivity.locationA.size()>0)
		                {
		                	UnitConversion uc = new UnitConversion(mContext);
	        				uc.execute(true);
		                }
		               
		            }
		             break;           
		           }
		           dialog.dismiss();
		        }
		    });
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
                   
                  public void onClick(DialogInterface dialog, int which) 
                  {
                      dialog.cancel();
                  }

            });
		    AlertDialog ad = builder.create();
		    ad.show();
		}
		
		public void switchmode(final Context mContext)
		{
			
			final CharSequence[] items = { "Now only forecast (swipe left right to see all locations)","Now plus Hourly Daily forecast" };
			Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		    builder.setTitle("Switch Forecast Mode");
			int choice;
			// Index 0 is the now-only mode, so the preselection mirrors MainActivity.nowonly.
			if(MainActivity.nowonly)
				choice = 0;
			else choice = 1;
		    builder.setSingleChoiceItems(items, choice, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	// Any selection, including the current mode, tears down and restarts. The
		        	// fragment in sf is removed and the field cleared. This requires mContext to
		        	// be a FragmentActivity.
		        	if (MainActivity.sf!=null)
					{
						FragmentTransaction transaction = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
			            transaction.remove(MainActivity.sf).commit();
			            MainActivity.sf=null;
					}
		        	final Activity activity=(Activity)mContext;
		        	Intent intent = activity.getIntent();
                    // Units, provider and the location list are saved before the restart. When the
                    // list is empty, mp.remove is called instead of saving it.
                    MyPreferences mp=new MyPreferences();
					mp.setDeg(mContext, MainActivity.degC);
			    	mp.setProvider(mContext, MainActivity.provider);
			    	if(MainActivity.locationA.size()>0)
                    {
			    		mp.setLocation(mContext, MainActivity.locationA);
                    }
			    	else mp.remove(mContext);
		        	switch (item){
		            case(0):
		            	// Choosing now-only also sets firstcall and empties the static lists of
		            	// both forecast fragments before the mode is saved.
		            	MainActivity.firstcall=true;
		            	FragmentHour.aw.clear();
		    			FragmentDay.aw.clear();
		            	mp.setNowonly(mContext, true);
			    		
			            // Finishing and then starting the activity's own intent restarts it after
			            // every preference has been written.
			            activity.finish();
			            activity.startActivity(intent);
					    	
		        	break;
		            case(1):
		            	        mp.setNowonly(mContext, false);
                                activity.finish();
                                activity.startActivity(intent);		  
		                    
		             break;           
		           }
		           dialog.dismiss();
		        }
		    });
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
                   
                  public void onClick(DialogInterface dialog, int which) 
                  {
                      dialog.cancel();
                  }

            });
			
		    AlertDialog ad = builder.create();
		    ad.show();
		}
		
		public void changeProvider(final Context mContext)
		{
			
			final CharSequence[] items = { " Open Weather Map"," Forecast" };
			Builder builder = new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
		    builder.setTitle("Change Weather Station");
		    // MainActivity.provider is used directly as the item index, so it must be 0 or 1. This
		    // dialog only sets the static field; switchmode is where the provider is persisted.
		    builder.setSingleChoiceItems(items, MainActivity.provider, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int item) {
		        	switch (item){
		            case(0):
		            	MainActivity.provider=0;
		        	break;
		            case(1):
		            	MainActivity.provider=1;
		             break;           
		           }
		           dialog.dismiss();
		        }
		    });
		    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
                   
                  public void onClick(DialogInterface dialog, int which) 
                  {
                      dialog.cancel();
                  }

            });
			
		    AlertDialog ad = builder.create();
		    ad.show();
		}

		/**
		 * position indexes locationA, and fposition indexes both the friend name and friend id
		 * lists of that entry. The name is read for the message before the user confirms.
		 */
		public void deletefriend(final Context mContext,final int position, final int fposition) {
			
			Builder builder=new Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("Delete "+MainActivity.locationA.get(position).getFriendname().get(fposition).getString() +" from list");
			 
			builder.setPositiveButton("Delete", new DialogInterface.OnClickListener()
			{
                     
				    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
					    // Removing at the same index from both lists keeps names and ids paired.
					    // For example, names [A, B, C] with ids [1, 2, 3] and fposition 1 leave
					    // [A, C] and [1, 3].
					    MainActivity.locationA.get(position).getFriendname().remove(fposition);
						MainActivity.locationA.get(position).getFriendid().remove(fposition);
						FragmentShowFriends.imgadapter.notifyDataSetChanged();
						
						// The display for position is refreshed after both removals and before the
						// entry itself may be dropped.
						MainActivity.displayfn(position);
						
						// drop the entry once its last friend is gone, keeping at least one location
						if(MainActivity.locationA.get(position).getFriendid().size()==0 && MainActivity.locationA.size()>1)
						{
							// The selection moves to the previous entry, or stays on the first,
							// before this one is removed and the adapter refreshed. panow is
							// refreshed only in now-only mode. The first entry's successor takes
							// its index, so it is shown explicitly.
							MainActivity.ab.setSelectedNavigationItem(Math.max(position-1, 0));
							MainActivity.locationA.remove(position);
							MainActivity.adapter.notifyDataSetChanged();
							if (MainActivity.nowonly)
							{
								MainActivity.panow.notifyDataSetChanged();
							}
							// This cast requires mContext to be a MainActivity. It is reached only
							// when the first entry was dropped.
							if (position == 0)
							{
								((MainActivity) mContext).onNavigationItemSelected(0, 0);
							}
						}
                          
                        // Dismiss runs on every path, whether or not the location entry was
                        // removed.
                        dialog.dismiss();

                    }

            });
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
			{
                   
                  public void onClick(DialogInterface dialog, int which) 
                  {
                      dialog.cancel();
                  }

            });

			AlertDialog ad = builder.create();
			ad.show();
		}
		
		/**
		 * The size must be "s", "m" or "l" to pick a provider and service. Any other size skips
		 * the service cleanup but still deletes the widget id and finishes the activity.
		 */
		public void showWigtAlert(final Context mContext,final AppWidgetManager awm,final int awId,final String size)

		{
			Builder builder=new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_LIGHT);
			builder.setCancelable(false);
			builder.setMessage("Please add a location in the app first before creating widget");
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
			{

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
						
						
		            	final Activity a=(Activity) mContext;
		            	ComponentName thisWidget;
		            	// stop the update service when this is the only widget of its size
		            	if(size.equals("s"))
		            	{
		            		thisWidget = new ComponentName(mContext, WidgetProviderS.class);
		            		int[] allWidgetIds = awm.getAppWidgetIds(thisWidget);
		            		// A count of exactly one means this widget is the only one of its
		            		// provider, so the alarm and service are shut down. With more widgets
		            		// of that size they keep running.
		            		if (allWidgetIds.length==1)
		                    {
		            	    	AlarmManager m = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		        	            Intent i = new Intent(mContext, WidgetServiceS.class);
		        	            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);        
		        	            // The PendingIntent is rebuilt with request code 0 for the same
		        	            // service component. Extras do not count when intents are matched,
		        	            // so cancel finds the alarm set with an equal intent.
		        	            PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		        	            m.cancel(pi);
		            	    	a.stopService(new Intent(mContext, WidgetServiceS.class));	
		                    }
		            	}
		            	else if(size.equals("m"))
		            	{
		            		thisWidget = new ComponentName(mContext, WidgetProvider.class);
		            		int[] allWidgetIds = awm.getAppWidgetIds(thisWidget);
		            		if (allWidgetIds.length==1)
		                    {
		            	    	AlarmManager m = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		        	            Intent i = new Intent(mContext, WidgetService.class);
		        	            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);        
		        	            PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		        	            m.cancel(pi);
		            	    	a.stopService(new Intent(mContext, WidgetService.class));	
		                    }
		            	}
		            	else if(size.equals("l"))
		            	{
		            		thisWidget = new ComponentName(mContext, WidgetProviderL.class);
		            		int[] allWidgetIds = awm.getAppWidgetIds(thisWidget);
		            		if (allWidgetIds.length==1)
		                    {
		            	    	AlarmManager m = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		        	            Intent i = new Intent(mContext, WidgetServiceL.class);
		        	            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awId);        
		        	            PendingIntent pi = PendingIntent.getService(mContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		        	            m.cancel(pi);
		            	    	a.stopService(new Intent(mContext, WidgetServiceL.class));	
		                    }
		            		
		            	}
		            	
		            	// Deleting the id through a host with id 0 discards the widget being
		            	// created, and finishing the activity then ends widget setup.
		            	AppWidgetHost h=new AppWidgetHost(mContext,0);
		            	h.deleteAppWidgetId(awId);
		            	
		            	a.finish();
						
					}

				});


			AlertDialog ad=builder.create();
            ad.show();

		}
		

}
