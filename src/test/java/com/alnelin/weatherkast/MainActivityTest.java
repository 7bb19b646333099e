/*
 * Runs end-to-end Robolectric tests of MainActivity, with StubServer answering the app's requests.
 * Expected values come from sending the same requests through the app's own client and parser, so
 * assertions compare the screen with what the server returns rather than with fixed numbers. The
 * app keeps its state in static fields of MainActivity and the fragments, which the tests read
 * directly while Host.waitFor polls them. launch writes preferences before the activity is built,
 * and each test then drives menus, dialogs and tasks by hand.
 */
package com.alnelin.weatherkast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import server.FacebookSignIn;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context app;
    /**
     * controller lets a test recreate, pause and resume the same activity; activity is its
     * instance, replaced when a mode switch restarts the app.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * The server starts before every test, ahead of any activity, so the tasks launched during
     * setup find it running.
     */
    @Before
    public void startServer() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Display always equals the city, and offset starts at 13; startShowsSavedLocationWeather
     * expects 0 afterwards, showing that the app overwrites it.
     */
    static Location place(String city, String cityid, String lat, String lon) {
        Location l = new Location();
        l.setCity(city);
        l.setDisplay(city);
        l.setCountry("x");
        l.setCityid(cityid);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setOffset(13);
        return l;
    }

    /**
     * These city ids match the served() queries, for example id=2643743 for London.
     */
    static final Location LONDON = place("London", "2643743", "51.51", "-0.13");
    static final Location TOKYO = place("Tokyo", "1850147", "35.69", "139.69");

    /**
     * Preferences are written before buildActivity, because setup() runs onCreate, which reads
     * them at once; with no places, the saved list is left as it is.
     */
    void launch(Location... places) {
        MyPreferences mp = new MyPreferences();
        if (places.length > 0) {
            mp.setLocation(app, new ArrayList<>(Arrays.asList(places)));
        }
        mp.setNewcomer(app, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The stand-in's current weather for a query, read through the app's parser. */
    static WeatherD served(String query) {
        // Uses the app's own client and parser, so the expected values follow whatever the server
        // answers.
        return JsonOpenNow.parse(new WeatherHttpClient().getWeatherData("http://api.openweathermap.org/data/2.5/weather?" + query));
    }

    static String capital(String s) {
        // Needs a non-empty string, since charAt(0) throws on an empty one.
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String shown() {
        return MainActivity.cond.getText() + " " + MainActivity.temp.getText();
    }

    /**
     * Gives the text the screen should show: the description with a capital first letter, a space,
     * the temperature rounded to a whole number, and a degree sign. For example, "light rain" with
     * "53.6" gives "Light rain 54°".
     */
    static String expected(WeatherD w) {
        return capital(w.currentCondition.getDescription()) + " " + Math.round(Float.parseFloat(w.temperature.getTemp())) + "\u00B0";
    }

    void menu(int id) {
        // Menu ids are raw numbers, and the tests show what each one does: 1 opens search, 2 finds
        // the current place, 3 refreshes, 4 deletes the selected place, 8 and 9 handle friends,
        // and 10 and 11 show hints.
        activity.onOptionsItemSelected(new RoboMenuItem(id));
    }

    static void idle() {
        // Runs only what is already queued on the main looper; unlike Host.waitFor, it does not
        // wait for background threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSavedLocationWeather() {
        launch(LONDON);
        String london = expected(served("units=imperial&id=2643743"));
        // Waits until the current, daily and hourly views all hold data: 7 days and 16 hours here,
        // against 24 hours from the forecast service in later tests.
        assertTrue(Host.waitFor(() -> shown().equals(london) && FragmentDay.aw.size() == 7 && FragmentHour.aw.size() == 16));
        assertEquals("Updated moments ago", MainActivity.timer.getText().toString());
        // The offset of 13 set by place() has been replaced after the fetch.
        assertEquals(0, MainActivity.locationA.get(0).getOffset());
        // Recreating checks that the rebuilt activity shows the same weather and attaches the day
        // list again.
        controller.recreate();
        assertTrue(Host.waitFor(() -> shown().equals(london) && FragmentDay.llday.isAttachedToWindow()));
    }

    @Test
    public void newcomerGetsAddLocation() {
        // Built without launch, so no preferences are written before the Add Location dialog
        // appears.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.dialogTexts().contains("Add Location"));
        // The negative button closes the dialog without adding a place, and newcomer stays true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(MainActivity.newcomer);
    }

    @Test
    public void startAlertsOfflineAndRate() {
        // cleartable is seeded before start; the rate dialog is expected first, and the offline
        // alert appears only once it is dismissed.
        new MyPreferences().setCleartable(app, 4);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network no weather arrives, so the condition text stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(LONDON);
        assertTrue(Host.dialogTexts().contains("Rate Plz"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(new MyPreferences().getRate(app));
        assertTrue(Host.dialogTexts().contains("Network connection not available"));
        assertEquals("", MainActivity.cond.getText().toString());
    }

    AutoCompleteTextView openSearch() {
        menu(1);
        // The search box lives inside the dialog that menu 1 opens, so it is looked up in that
        // dialog's decor view.
        return Host.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), AutoCompleteTextView.class);
    }

    @Test
    public void searchAddsSuggestedPlace() {
        launch();
        AutoCompleteTextView box = openSearch();
        box.setText("Lon");
        // Suggestions arrive asynchronously; waiting for exactly one entry makes position 0
        // London.
        assertTrue(Host.waitFor(() -> box.getAdapter().getCount() == 1));
        // The listener is called directly, with a null parent and a null view.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        String london = expected(served("units=imperial&id=2643743"));
        assertTrue(Host.waitFor(() -> shown().equals(london)));
        // The pick is already in preferences here, with no pause needed.
        assertEquals("2643743", new MyPreferences().getLocation(app).get(0).getCityid());
        assertTrue(Host.dialogTexts().contains("Your location is saved"));
    }

    @Test
    public void searchByTypedNameByPlacesServiceAndEmptyBox() {
        launch();
        AutoCompleteTextView box = openSearch();
        // Pressing the positive button with an empty box only shows a toast and adds nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Type a city name", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.locationA.size());

        box = openSearch();
        box.setText("tokyo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> MainActivity.locationA.size() == 1 && MainActivity.cond.getText().length() > 0));
        assertEquals("1850147", MainActivity.locationA.get(0).getCityid());

        // Provider 1 makes the box query the places service, which returns two entries for "Par";
        // position 1 is Paris, Texas, yet the saved display is "Paris".
        MainActivity.provider = 1;
        AutoCompleteTextView places = openSearch();
        places.setText("Par");
        assertTrue(Host.waitFor(() -> places.getAdapter().getCount() == 2));
        assertEquals("Paris, Texas, United States Of America", places.getAdapter().getItem(1));
        places.getOnItemClickListener().onItemClick(null, null, 1, 1);
        // getTemp being set shows that the new place's weather has arrived, and the selected tab
        // has moved to the new index 1.
        assertTrue(Host.waitFor(() -> MainActivity.locationA.size() == 2 && MainActivity.ab.getSelectedNavigationIndex() == 1
                && MainActivity.locationA.get(1).getTemp() != null));
        assertEquals("Paris", MainActivity.locationA.get(1).getDisplay());
    }

    /**
     * Sends the same fix through every provider the LocationManager knows, so whichever one the
     * app listens to receives it.
     */
    void simulateFix(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : lm.getAllProviders()) {
            android.location.Location fix = new android.location.Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            shadowOf(lm).simulateLocation(fix);
        }
    }

    @Test
    public void findMeUsesGpsFix() {
        launch(LONDON);
        Host.waitFor(() -> MainActivity.cond.getText().length() > 0);
        // 35.7, 139.7 lies next to the TOKYO coordinates.
        simulateFix(35.7, 139.7);
        menu(2);
        String tokyo = expected(served("units=imperial&id=1850147"));
        // The found place is put at the front of the list, which pushes London to index 1.
        assertTrue(Host.waitFor(() -> "Tokyo".equals(MainActivity.locationA.get(0).getDisplay()) && shown().equals(tokyo)));
        assertEquals("m", MainActivity.locationA.get(0).getCity());
        assertEquals("London", MainActivity.locationA.get(1).getDisplay());
    }

    @Test
    public void findMeWithoutFixAsksIpLookup() {
        launch(LONDON);
        Host.waitFor(() -> MainActivity.cond.getText().length() > 0);
        menu(2);
        // No fix was simulated, so the app falls back to a lookup that resolves to Paris here.
        assertTrue(Host.waitFor(() -> "Paris".equals(MainActivity.locationA.get(0).getDisplay())));
        assertEquals("48.85", MainActivity.locationA.get(0).getLatitude());
    }

    @Test
    public void chooseAnotherLocationThenBackFromStoredRows() {
        launch(LONDON, TOKYO);
        String london = expected(served("units=imperial&id=2643743"));
        assertTrue(Host.waitFor(() -> shown().equals(london)));
        // The stamp lets the test show that returning to London reads stored rows instead of
        // fetching again.
        long stamp = MainActivity.locationA.get(0).getTimeStamp();
        MainActivity.ab.setSelectedNavigationItem(1);
        String tokyo = expected(served("units=imperial&id=1850147"));
        assertTrue(Host.waitFor(() -> shown().equals(tokyo) && FragmentDay.aw.size() == 7));
        MainActivity.ab.setSelectedNavigationItem(0);
        assertTrue(Host.waitFor(() -> shown().equals(london)));
        // An unchanged stamp means no new fetch ran for London.
        assertEquals(stamp, MainActivity.locationA.get(0).getTimeStamp());
        // A locked database gives the loader no cursor.
        new UpdateNowc().update(activity, null, new Messenger());
        new UpdateNowc().updatenowonly(null);
    }

    @Test
    public void unknownCityFallsBackToForecastService() {
        // Id 999 gets no usable answer from the default service, so the app asks the forecast
        // service for the same coordinates.
        launch(place("Nowhere", "999", "51.51", "-0.13"));
        Transporter t = JsonParserForecast.parse(new WeatherHttpClient().getWeatherData(
                activity.getString(R.string.forecast) + "51.51,-0.13?units=us&exclude=minutely"));
        assertTrue(Host.waitFor(() -> FragmentHour.aw.size() == 24
                && MainActivity.cond.getText().toString().equals(t.wc.currentCondition.getDescription())));
    }

    @Test
    public void cleaningDropsRowsOfDeletedPlaces() {
        NowDataBase db = new NowDataBase(app);
        // The row belongs to a place that is not among the saved locations.
        db.addData("Gone", "x", null, "1", "Gone", "1.0", "1.0", 0, 0, 0, "800", "clear sky", "01d", "50", "1000", "50", "40", "60", "1", "N", 0, null, null, null);
        db.closedb();
        // cleartable 5 makes startup run the cleaning, which the test detects when the static
        // counter drops to 0.
        new MyPreferences().setCleartable(app, 5);
        launch(LONDON);
        assertTrue(Host.waitFor(() -> MainActivity.cleartable == 0));
        // Only London's rows should remain, so the cursor holds one row.
        android.database.Cursor c = new NowDataBase(app).getByDisplay(new String[]{"Gone", "London"}, null);
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void refreshFetchesAgain() throws Exception {
        launch(LONDON);
        assertTrue(Host.waitFor(() -> MainActivity.cond.getText().length() > 0));
        long stamp = MainActivity.locationA.get(0).getTimeStamp();
        // Sleeping 5 ms lets the refreshed stamp differ from the old one even on a coarse clock.
        Thread.sleep(5);
        menu(3);
        assertTrue(Host.waitFor(() -> MainActivity.locationA.get(0).getTimeStamp() > stamp));
    }

    @Test
    public void tasksShowTheFirstPositionAndRetryALaterFailure() throws Exception {
        launch(LONDON, TOKYO);
        String london = expected(served("units=imperial&id=2643743"));
        assertTrue(Host.waitFor(() -> shown().equals(london)));
        String owm = "http://api.openweathermap.org/data/2.5/weather?units=imperial&id=";
        // Both task kinds get London, then Tokyo, at positions 0 and 1; only the first URL is
        // displayed, so the views must show London.
        for (boolean gps : new boolean[]{true, false}) {
            Messenger ms = new Messenger(3, true, false);
            ms.getAbposition().addAll(Arrays.asList(0, 1));
            TextView cond = new TextView(activity), temp = new TextView(activity);
            AsyncTask<String, Messenger, WeatherD> run = gps ? new TaskNowgps(activity, ms) : new TaskNowOnly(activity, ms, cond, temp, new WeatherD());
            // get() blocks until doInBackground ends; idle then runs the progress and post-execute
            // callbacks queued on the main looper.
            run.execute(owm + "2643743", owm + "1850147").get();
            idle();
            assertEquals(london, gps ? shown() : cond.getText() + " " + temp.getText());
        }
        Messenger ms = new Messenger(3, true, false);
        ms.getAbposition().addAll(Arrays.asList(0, 1));
        // The second URL asks for id 999; the test then expects a later run to refresh London's
        // stamp.
        new TaskNowOnly(activity, ms, new TextView(activity), new TextView(activity), new WeatherD()).execute(owm + "2643743", owm + "999").get();
        idle();
        long stamp = MainActivity.locationA.get(0).getTimeStamp();
        Thread.sleep(5);
        assertTrue(Host.waitFor(() -> MainActivity.locationA.get(0).getTimeStamp() > stamp));
    }

    @Test
    public void detailsOpenAndClose() {
        launch(LONDON);
        // Waiting on the humidity ensures the details popup has data before the click.
        assertTrue(Host.waitFor(() -> MainActivity.weatherpop != null && MainActivity.weatherpop.currentCondition.getHumidity() != null));
        MainActivity.tdetail.performClick();
        // Opening the details adds one child to rlp (3 to 4), and clicking the popup removes it
        // and clears vpop.
        assertEquals(4, MainActivity.rlp.getChildCount());
        WeatherD w = served("units=imperial&id=2643743");
        String details = ((TextView) MainActivity.vpop).getText().toString();
        assertTrue(details, details.contains("Humidity " + w.currentCondition.getHumidity() + "%"));
        assertTrue(details, details.contains("Sunrise 6:00  Sunset 18:00"));
        MainActivity.vpop.performClick();
        assertNull(MainActivity.vpop);
        assertEquals(3, MainActivity.rlp.getChildCount());
    }

    @Test
    public void deleteSelectedLocationIsSaved() {
        // Deleting changes the in-memory list at once, but preferences are written only on pause;
        // the second delete checks that an empty list is stored too.
        launch(LONDON, TOKYO);
        menu(4);
        assertEquals(1, MainActivity.locationA.size());
        controller.pause();
        assertEquals("Tokyo", new MyPreferences().getLocation(app).get(0).getDisplay());
        controller.resume();
        menu(4);
        controller.pause();
        assertEquals(0, new MyPreferences().getLocation(app).size());
    }

    @Test
    public void unitsConvertStoredWeather() {
        launch(LONDON);
        assertTrue(Host.waitFor(() -> MainActivity.cond.getText().length() > 0));
        // List item 1 selects metric.
        new AlertCabinet().unitSelector(activity);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        long metric = Math.round(Float.parseFloat(served("units=metric&id=2643743").temperature.getTemp()));
        // A difference of 1 degree is allowed, because the app converts its stored values instead
        // of fetching metric ones.
        assertTrue(Host.waitFor(() -> Math.abs(Integer.parseInt(MainActivity.temp.getText().toString().replace("\u00B0", "")) - metric) <= 1));
        assertTrue(MainActivity.degC);
        assertEquals("units=metric", MainActivity.unito);
    }

    @Test
    public void providerSwitchFetchesForecastService() {
        launch(LONDON);
        assertTrue(Host.waitFor(() -> FragmentHour.aw.size() == 16));
        // Item 1 sets provider to 1; the refresh then fills 24 hourly entries from the forecast
        // service instead of 16.
        new AlertCabinet().changeProvider(activity);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals(1, MainActivity.provider);
        menu(3);
        Transporter t = JsonParserForecast.parse(new WeatherHttpClient().getWeatherData(
                activity.getString(R.string.forecast) + "51.51,-0.13?units=us&exclude=minutely"));
        assertTrue(Host.waitFor(() -> FragmentHour.aw.size() == 24 && MainActivity.cond.getText().toString().equals(t.wc.currentCondition.getDescription())));
    }

    @Test
    public void hintsFromMenu() {
        launch(LONDON);
        menu(10);
        assertTrue(Host.dialogTexts().contains("Choose a location"));
        menu(11);
        assertTrue(Host.dialogTexts().contains("Pick friends"));
    }

    static String page(int position) {
        // Pages are found by their position tag; a page not yet created gives an empty string, so
        // waitFor keeps polling.
        View page = MainActivity.vp.findViewWithTag(position);
        return page == null ? "" : ((TextView) page.findViewById(R.id.pagecond)).getText() + " "
                + ((TextView) page.findViewById(R.id.pagetemp)).getText();
    }

    /**
     * Choosing a mode finishes the activity and requests a new one; Robolectric only records that
     * intent, so the test builds the next activity from it.
     */
    MainActivity restartAfterSwitchmode(int item) {
        new AlertCabinet().switchmode(activity);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void nowOnlyModePagesEveryLocation() {
        launch(LONDON, TOKYO, place("Berlin", "2950159", "52.52", "13.41"));
        assertTrue(Host.waitFor(() -> MainActivity.cond.getText().length() > 0));
        activity = restartAfterSwitchmode(0);
        assertTrue(MainActivity.nowonly);
        assertEquals(4, MainActivity.rlp.getChildCount());
        String london = expected(served("units=imperial&id=2643743"));
        String tokyo = expected(served("units=imperial&id=1850147"));
        assertTrue(Host.waitFor(() -> page(0).equals(london) && page(1).equals(tokyo)));
        // Paging to 2 loads Berlin and moves the tab selection, and selecting tab 1 moves the
        // pager back, so the two stay in step both ways.
        MainActivity.vp.setCurrentItem(2);
        String berlin = expected(served("units=imperial&id=2950159"));
        assertTrue(Host.waitFor(() -> page(2).equals(berlin)));
        assertEquals(2, MainActivity.ab.getSelectedNavigationIndex());
        MainActivity.ab.setSelectedNavigationItem(1);
        idle();
        assertEquals(1, MainActivity.vp.getCurrentItem());
        activity = restartAfterSwitchmode(1);
        assertTrue(!MainActivity.nowonly);
        // Mode item 1 leaves now-only mode and shows the hourly holder again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hourholder).getVisibility());
    }

    static GraphUser friend(String id, String name, String placeId, String placeName) {
        // GraphObject.Factory builds the SDK's user and place objects locally; two friends share
        // place 200001 so that they merge into one city.
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId(id);
        user.setName(name);
        GraphPlace place = GraphObject.Factory.create(GraphPlace.class);
        place.setId(placeId);
        place.setName(placeName);
        user.setLocation(place);
        return user;
    }

    @Test
    public void pickedFriendsBecomePlaces() {
        launch(LONDON);
        assertTrue(Host.waitFor(() -> MainActivity.cond.getText().length() > 0));
        // The friend menus are used only after this sign-in.
        FacebookSignIn.signIn(activity, "stub-token");
        menu(8);
        // Menu 8 starts PickFriendsActivity for a result; the test then stores a selection and
        // delivers RESULT_OK, the same steps the picker's Done button takes.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickFriendsActivity.class.getName(), picker.getComponent().getClassName());
        FriendPickerApplication.setSelectedUsers(Arrays.asList(friend("100001", "Alice Martin", "200001", "Paris, France"),
                friend("100002", "Bruno Petit", "200001", "Paris, France"), friend("100004", "Daniel Kim", "200003", "Tokyo, Japan")));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        // The result is three places, London, Paris and Tokyo; both Paris friends merge into one
        // place, and their names keep the pick order.
        assertTrue(Host.waitFor(() -> MainActivity.locationA.size() == 3 && MainActivity.locationA.get(1).getTemp() != null
                && MainActivity.locationA.get(2).getTemp() != null));
        Location paris = MainActivity.locationA.get(1);
        assertEquals("Paris, France", paris.getDisplay());
        assertEquals("48.8566", paris.getLatitude());
        assertEquals("2988507", paris.getCityid());
        assertEquals("Bruno Petit", paris.getFriendname().get(1).getString());
        assertEquals("1850147", MainActivity.locationA.get(2).getCityid());
        controller.pause();
        // Friend ids are saved on pause; index 1 is the second Paris friend.
        assertEquals("100002", new MyPreferences().getLocation(app).get(1).getFriendid().get(1).getString());
    }

    @Test
    public void friendsInSelectedCityShowInGrid() {
        launch(place("Paris", "2988507", "48.85", "2.35"), LONDON);
        assertTrue(Host.waitFor(() -> MainActivity.locationA.get(0).getTemp() != null));
        FacebookSignIn.signIn(activity, "stub-token");
        menu(9);
        // Menu 9 looks up friends in the selected city; the wait covers the friend ids, the grid
        // fragment, a cached picture for 100002 and exactly one stored row under the new display.
        assertTrue(Host.waitFor(() -> MainActivity.locationA.get(0).getFriendid().size() == 2 && MainActivity.sf != null
                && MainActivity.imgcache.containsKey("100002") && storedRows("Paris, France") == 1));
        assertEquals("Paris, France", MainActivity.locationA.get(0).getDisplay());
        ArrayList<StringListParcel> found = MainActivity.locationA.get(0).getFriendid();
        menu(9);
        // A second lookup replaces the list object, so comparing by identity detects it.
        assertTrue(Host.waitFor(() -> MainActivity.locationA.get(0).getFriendid() != found));
        AtomicBoolean renamed = new AtomicBoolean();
        // The serial executor runs tasks in order, so once this no-op has run, every task queued
        // before it has finished and the row count is final.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> renamed.set(true));
        assertTrue(Host.waitFor(renamed::get));
        assertEquals(1, storedRows("Paris, France"));
        GridView grid = (GridView) MainActivity.sf.getView().findViewById(R.id.gridview);
        // Clicking a cell shows the friend's name in a toast; a long click confirmed with the
        // positive button removes that friend.
        grid.performItemClick(null, 0, 0);
        assertEquals("Alice Martin", ShadowToast.getTextOfLatestToast());
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Bruno Petit", MainActivity.locationA.get(0).getFriendname().get(0).getString());
        grid = (GridView) MainActivity.sf.getView().findViewById(R.id.gridview);
        // Removing the last friend removes the whole place; the selection falls back to London at
        // index 0, its weather reloads, and the grid fragment is cleared.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, MainActivity.locationA.size());
        assertEquals(0, MainActivity.ab.getSelectedNavigationIndex());
        long londonSunrise = served("units=imperial&id=2643743").location.getSunrise();
        assertTrue(Host.waitFor(() -> MainActivity.weatherpop.location.getSunrise() == londonSunrise));
        assertNull(MainActivity.sf);
    }

    /**
     * Counts stored rows for a display at latitude 48.85, which only the Paris place has here, and
     * closes the cursor and the database before returning.
     */
    static int storedRows(String display) {
        NowDataBase db = new NowDataBase(RuntimeEnvironment.getApplication());
        android.database.Cursor c = db.getByDL(new String[]{display, "48.85"});
        int rows = c.getCount();
        c.close();
        db.closedb();
        return rows;
    }
}
