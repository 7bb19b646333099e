package com.alnelin.weatherkast;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Context app;
    AppWidgetManager awm;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Configures a widget as a home screen does, then runs its timed update, its refresh tap and
     * its removal; returns the placed widget's view.
     */
    View place(Class<? extends Activity> config, Class<? extends AppWidgetProvider> provider,
               Class<? extends Service> service, int layout) throws Exception {
        new MyPreferences().setLocation(app, new ArrayList<>(Arrays.asList(MainActivityTest.LONDON)));
        int id = shadowOf(awm).createWidget(provider, layout);
        Activity a = Robolectric.buildActivity(config, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        a.findViewById(R.id.createwigt).performClick();
        assertTrue(Host.waitFor(a::isFinishing));
        String temp = Math.round(Float.parseFloat(MainActivityTest.served("units=imperial&id=2643743").temperature.getTemp())) + "\u00B0";
        assertEquals("London", text(shadowOf(awm).getViewFor(id), R.id.wcity));
        assertEquals(temp, text(shadowOf(awm).getViewFor(id), R.id.wtemp));
        assertTrue(app.getSharedPreferences("weather", 0).getString("widget" + id, "").startsWith("London*2643743*51.51*-0.13"));

        awm.updateAppWidget(id, new RemoteViews(app.getPackageName(), layout));
        AppWidgetProvider p = provider.newInstance();
        p.onUpdate(app, awm, new int[]{id});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent update = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(service.getName(), update.getComponent().getClassName());
        Robolectric.buildService(service, update).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> text(shadowOf(awm).getViewFor(id), R.id.wtemp).equals(temp)));
        assertEquals("London", text(shadowOf(awm).getViewFor(id), R.id.wcity));

        p.onDeleted(app, new int[]{id});
        p.onDisabled(app);
        assertNull(alarms.getNextScheduledAlarm());
        return shadowOf(awm).getViewFor(id);
    }

    void refreshTapAsksUpdate(View widget, Class<?> provider) {
        widget.findViewById(R.id.wigtrefresh).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertEquals(provider.getName(), sent.getComponent().getClassName());
    }

    @Test
    public void middleWidget() throws Exception {
        View widget = place(WidgetConfig.class, WidgetProvider.class, WidgetService.class, R.layout.widget_layout);
        refreshTapAsksUpdate(widget, WidgetProvider.class);
    }

    @Test
    public void smallWidget() throws Exception {
        place(WidgetConfigS.class, WidgetProviderS.class, WidgetServiceS.class, R.layout.widget_layouts);
    }

    @Test
    public void largeWidget() throws Exception {
        View widget = place(WidgetConfigL.class, WidgetProviderL.class, WidgetServiceL.class, R.layout.widget_layoutl);
        assertTrue(((android.widget.ImageView) widget.findViewById(R.id.wigtbgimg)).getDrawable() != null);
        refreshTapAsksUpdate(widget, WidgetProviderL.class);
    }

    @Test
    public void configureWithoutPlaceEnds() {
        int id = shadowOf(awm).createWidget(WidgetProvider.class, R.layout.widget_layout);
        Activity a = Robolectric.buildActivity(WidgetConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertTrue(Host.dialogTexts().contains("Please add a location"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(a::isFinishing));
    }
}
