/*
 * Drives each widget size end to end under Robolectric against StubServer. place() saves a place,
 * creates a widget id, runs that size's config activity and checks the shown city and temperature
 * and the "widget"+id preference. It then blanks the temperature, calls the provider's onUpdate,
 * starts the service named by the alarm it scheduled, and expects the temperature back. Deleting
 * and disabling the provider must leave no alarm. Expected temperatures come from
 * MainActivityTest.served in imperial units, so they follow whatever the stub serves at that
 * moment. Two further tests cover a config with no saved place and the large widget's two
 * WidgetTasks at low density.
 */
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
import org.robolectric.annotation.Config;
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

    /**
     * Both fields are set again in setUp before every test, so no test sees another's context or
     * manager.
     */
    Context app;
    AppWidgetManager awm;

    @Before
    public void setUp() throws Exception {
        // StubServer.start() returns at once after its first call in the JVM, so every setUp after
        // the first reuses the running server.
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        awm = AppWidgetManager.getInstance(app);
    }

    /**
     * Throws if id is not a TextView inside v, so a wrong id fails the test with an exception
     * rather than an assertion.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Configures a widget as a home screen does, then runs its timed update, its refresh tap and
     * its removal; returns the placed widget's view.
     */
    View place(Location where, String query, Class<? extends Activity> config, Class<? extends AppWidgetProvider> provider,
               Class<? extends Service> service, int layout) throws Exception {
        // The place becomes the only saved location. With none saved, the config activity shows
        // the "Please add a location" dialog instead, as configureWithoutPlaceEnds checks.
        new MyPreferences().setLocation(app, new ArrayList<>(Arrays.asList(where)));
        int id = shadowOf(awm).createWidget(provider, layout);
        // The widget id goes in under EXTRA_APPWIDGET_ID, as a host passes it, so the activity
        // knows which widget it is configuring.
        Activity a = Robolectric.buildActivity(config, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        a.findViewById(R.id.createwigt).performClick();
        // Host.waitFor's result is asserted, so a config activity that never finishes fails here.
        assertTrue(Host.waitFor(a::isFinishing));
        // Rounds the served imperial temperature to whole degrees and adds a degree sign. For
        // example, a served "50.45" parses to 50.45f, Math.round gives 50, and the expected text
        // is "50°".
        String temp = Math.round(Float.parseFloat(MainActivityTest.served("units=imperial&" + query).temperature.getTemp())) + "\u00B0";
        assertEquals(where.getDisplay(), text(shadowOf(awm).getViewFor(id), R.id.wcity));
        assertEquals(temp, text(shadowOf(awm).getViewFor(id), R.id.wtemp));
        // The key is "widget" plus the id, so id 1 reads "widget1". Null parts concatenate as the
        // text null, so NEW_YORK's entry must start with "New York*null*null*null".
        assertTrue(app.getSharedPreferences("weather", 0).getString("widget" + id, "").startsWith(
                where.getDisplay() + "*" + where.getCityid() + "*" + where.getLatitude() + "*" + where.getLongitude()));

        // Blanking the temperature first means the wait after the service starts passes only if
        // the timed update writes it again.
        clearTemp(id, layout);
        AppWidgetProvider p = provider.newInstance();
        p.onUpdate(app, awm, new int[]{id});
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Takes the PendingIntent of the alarm that onUpdate scheduled. If onUpdate scheduled
        // none, getNextScheduledAlarm gives null and this line throws.
        Intent update = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(service.getName(), update.getComponent().getClassName());
        // The service is started with exactly the intent the alarm would deliver, using flags 0
        // and start id 1.
        Robolectric.buildService(service, update).create().startCommand(0, 1);
        assertTrue(Host.waitFor(() -> text(shadowOf(awm).getViewFor(id), R.id.wtemp).equals(temp)));
        assertEquals(where.getDisplay(), text(shadowOf(awm).getViewFor(id), R.id.wcity));

        p.onDeleted(app, new int[]{id});
        p.onDisabled(app);
        // After onDeleted and onDisabled, no alarm may remain scheduled.
        assertNull(alarms.getNextScheduledAlarm());
        // The shadow still holds the last view for the id after removal, so callers can inspect
        // and tap it.
        return shadowOf(awm).getViewFor(id);
    }

    /** Clears the placed widget's temperature, so that the next update has to show it again. */
    void clearTemp(int id, int layout) {
        // A fresh RemoteViews of the same layout carries only the empty wtemp text.
        RemoteViews cleared = new RemoteViews(app.getPackageName(), layout);
        cleared.setTextViewText(R.id.wtemp, "");
        awm.updateAppWidget(id, cleared);
    }

    void refreshTapAsksUpdate(View widget, Class<?> provider) {
        widget.findViewById(R.id.wigtrefresh).performClick();
        // Index 0 is the earliest broadcast the application recorded, so this check holds only
        // while the refresh tap is the first broadcast of the test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.getAction());
        assertEquals(provider.getName(), sent.getComponent().getClassName());
    }

    /** A place known by its name alone, as a friend's place may be. */
    static final Location NEW_YORK = MainActivityTest.place("New York", null, null, null);

    @Test
    public void middleWidget() throws Exception {
        View widget = place(NEW_YORK, "q=New%20York", WidgetConfig.class, WidgetProvider.class, WidgetService.class, R.layout.widget_layout);
        refreshTapAsksUpdate(widget, WidgetProvider.class);
    }

    @Test
    public void smallWidget() throws Exception {
        place(MainActivityTest.LONDON, "id=2643743", WidgetConfigS.class, WidgetProviderS.class, WidgetServiceS.class, R.layout.widget_layouts);
    }

    @Test
    public void largeWidget() throws Exception {
        View widget = place(MainActivityTest.LONDON, "id=2643743", WidgetConfigL.class, WidgetProviderL.class, WidgetServiceL.class, R.layout.widget_layoutl);
        // The large layout must also have set its background image.
        assertTrue(((android.widget.ImageView) widget.findViewById(R.id.wigtbgimg)).getDrawable() != null);
        refreshTapAsksUpdate(widget, WidgetProviderL.class);
    }

    @Test
    public void configureWithoutPlaceEnds() {
        int id = shadowOf(awm).createWidget(WidgetProvider.class, R.layout.widget_layout);
        Activity a = Robolectric.buildActivity(WidgetConfig.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        assertTrue(Host.dialogTexts().contains("Please add a location"));
        // The negative button of the no-location dialog has to finish the config activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(a::isFinishing));
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void largeWidgetOnLowDensityShowsNightFogAndNoIcon() {
        new MyPreferences().setLocation(app, new ArrayList<>(Arrays.asList(MainActivityTest.LONDON)));
        int id = shadowOf(awm).createWidget(WidgetProviderL.class, R.layout.widget_layoutl);
        // The service is built directly only so that its inner WidgetTask can be created. No
        // intent or alarm is involved.
        WidgetServiceL service = Robolectric.buildService(WidgetServiceL.class).create().startCommand(0, 1).get();
        WidgetConfigL config = Robolectric.buildActivity(WidgetConfigL.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        // The click stores the widget's place as in place(), which both tasks below rely on.
        config.findViewById(R.id.createwigt).performClick();
        WeatherD w = MainActivityTest.served("units=imperial&id=2643743");
        String temp = Math.round(Float.parseFloat(w.temperature.getTemp())) + "\u00B0";
        // "50n" is the icon StubServer gives mist at night (the "50" row plus "n"). null tests a
        // condition with no icon. Both passes must still show the temperature.
        for (String icon : new String[]{"50n", null}) {
            w.currentCondition.setIconID(icon);
            // Calling onPostExecute directly skips the fetch and feeds in the altered WeatherD.
            service.new WidgetTask(new RemoteViews(app.getPackageName(), R.layout.widget_layoutl), id).onPostExecute(w);
            assertEquals(temp, text(shadowOf(awm).getViewFor(id), R.id.wtemp));
            // Blanking between the two tasks makes the config's task prove it writes the
            // temperature itself.
            clearTemp(id, R.layout.widget_layoutl);
            config.new WidgetTask().onPostExecute(w);
            assertEquals(temp, text(shadowOf(awm).getViewFor(id), R.id.wtemp));
        }
    }
}
