/*
 * Keeps the repeating alarm that starts WidgetServiceL. onUpdate sets the alarm from the shared
 * "winterval" hours, onDeleted stores the first deleted id, and onDisabled cancels the alarm.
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
public class WidgetProviderL extends AppWidgetProvider{
/**
 * First id seen by onDeleted; passed as an extra on the cancel intent, which matching ignores.
 */
int awid;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Falls back to 1 hour if "winterval" has never been written.
		int interval=context.getSharedPreferences("weather", Context.MODE_PRIVATE).getInt("winterval", 1);

			//start the service
			AlarmManager manager = (AlarmManager) context.
					getSystemService(Context.ALARM_SERVICE);
			Intent adIntent = new Intent(context,
					WidgetServiceL.class);
			adIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[0]);
			// Request code 0 with FLAG_CANCEL_CURRENT means each update replaces the previous
			// PendingIntent and alarm for WidgetServiceL.
			PendingIntent pIntent = PendingIntent.getService(context,
					0,
					adIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// The first run is immediate; 12 hours gives a period of 43,200,000 ms, which still
			// fits in an int.
			manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
					interval * 60 * 60 * 1000, pIntent);
		
			
		

	}
	@Override
	public void onDisabled(Context context) {
		AlarmManager manager = (AlarmManager) context.
				getSystemService(Context.ALARM_SERVICE);
		Intent adIntent = new Intent(context,
				WidgetServiceL.class);
		adIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				awid);
		PendingIntent pIntent = PendingIntent
				.getService(context,
						0,
						adIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		// Matching ignores the extra, so the alarm from onUpdate is removed whatever awid holds.
		manager.cancel(pIntent);
		super.onDisabled(context);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	awid=appWidgetIds[0];
		super.onDeleted(context, appWidgetIds);
	}

}
