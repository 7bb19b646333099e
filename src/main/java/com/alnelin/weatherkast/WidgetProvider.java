/*
 * Schedules and cancels the repeating alarm that starts WidgetService. onUpdate reads the interval
 * in hours from the "weather" preferences and sets the alarm. onDeleted records the first deleted
 * id, and onDisabled cancels the alarm.
 */
package com.alnelin.weatherkast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class for ACTION_APPWIDGET_UPDATE intent.
 * Not much functionality as the information is included in the config class.
 * 
 */
public class WidgetProvider extends AppWidgetProvider{
/**
 * Holds the first id from onDeleted; it is only an extra on the cancel intent, and extras do not
 * affect PendingIntent matching.
 */
int awid;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Defaults to 1 hour when no configuration has written "winterval".
		int interval=context.getSharedPreferences("weather", Context.MODE_PRIVATE).getInt("winterval", 1);

			//start the service(setALARM)
			AlarmManager manager = (AlarmManager) context.
					getSystemService(Context.ALARM_SERVICE);
			Intent adIntent = new Intent(context,
					WidgetService.class);
			adIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[0]);
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the alarm carries only
			// the first id of this update.
			PendingIntent pIntent = PendingIntent.getService(context,
					0,
					adIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Fires at once, then every interval hours: 6 gives 21,600,000 ms. RTC alarms do not
			// wake a sleeping device.
			manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
					interval * 60 * 60 * 1000, pIntent);
		
			
		

	}
	@Override
	public void onDisabled(Context context) {
	//stop the alarm manager.	
		AlarmManager manager = (AlarmManager) context.
				getSystemService(Context.ALARM_SERVICE);
		Intent adIntent = new Intent(context,
				WidgetService.class);
		adIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				awid);
		PendingIntent pIntent = PendingIntent
				.getService(context,
						0,
						adIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		// The intent matches the one from onUpdate apart from extras, so this cancels that alarm.
		manager.cancel(pIntent);
		super.onDisabled(context);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	awid=appWidgetIds[0];
		super.onDeleted(context, appWidgetIds);
	}
	
}
