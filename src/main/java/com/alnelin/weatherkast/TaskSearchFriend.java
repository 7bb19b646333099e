/*
 * Looks up the signed-in user's friends whose current city matches a given name, then ties the
 * result to the location selected in MainActivity. doInBackground takes the city and an access
 * token, fetches the query result, and fills parallel name and id lists. It takes the latitude and
 * location name only from the first friend. On the UI thread, the result is kept only when that
 * latitude lies within one degree of the selected location's latitude. In that case the location
 * is renamed, the friend lists are attached, any popup view is dropped, and a friends fragment is
 * shown if none exists. Updatedatabase then renames the stored weather rows from the old display
 * name to the new one.
 */
package com.alnelin.weatherkast;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSearchFriend extends AsyncTask<String, Void, Double> {

    /**
     * The query ends with the URL-encoded comparison on the current city, so the quoted city has
     * to be appended directly after it.
     */
    private static final String queryLink = "https://graph.facebook.com/fql?q=SELECT%20name,%20uid,%20current_location.latitude,%20current_location.name%20FROM%20user%20WHERE%20uid%20IN%20(SELECT%20uid2%20FROM%20friend%20WHERE%20uid1%20=%20me())%20AND%20current_location.city%20=%20";
    private static final String tokenLink = "&access_token=";
    /**
     * Set only from the first result and left null when nothing matched; onPostExecute treats null
     * as "no friends found".
     */
    String cname;
    /**
     * fname and fid grow together, so the same index refers to the same friend in both lists.
     */
    ArrayList<StringListParcel> fname = new ArrayList<StringListParcel>();
    ArrayList<StringListParcel> fid = new ArrayList<StringListParcel>();

    @Override
    protected Double doInBackground(String... params) {

        // The city is encoded because the query is pasted straight into the URL.
        String city_name = Uri.encode(params[0]);
        // %22 is an encoded double quote, so the city becomes a quoted string literal in the
        // query, and the token parameter comes last.
        String link = queryLink + "%22" + city_name + "%22" + tokenLink + params[1];
        WeatherHttpClient wClient = new WeatherHttpClient();
        String data = wClient.getWeatherData(link);

        // Stays 0 for an empty result, but cname then stays null as well, so onPostExecute shows
        // the toast instead of comparing against 0.
        double lat = 0;
        int i;
        try {
            if (data != null) {
                JSONArray adata = new JSONObject(data).getJSONArray("data");
                for (i = 0; i < adata.length(); i++) {
                    fname.add(new StringListParcel(adata.getJSONObject(i).getString("name")));
                    fid.add(new StringListParcel(adata.getJSONObject(i).getString("uid")));
                    if (i == 0) {
                        lat = adata.getJSONObject(i).getJSONObject("current_location").getDouble("latitude");
                        cname = adata.getJSONObject(i).getJSONObject("current_location").getString("name");
                    }
                }
                // Returned even when the array is empty; null is returned only when no data
                // arrived or parsing threw.
                return lat;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Double result) {

        // When the app is not in front nothing happens at all, not even the toast.
        if (MainActivity.appInFront) {
            if (cname != null) {
                int abp = MainActivity.ab.getSelectedNavigationIndex();
                double fslat = Double.parseDouble(MainActivity.locationA.get(abp).getLatitude());
                // Example: a selected latitude of 59.33 and a result of 59.91 give a diff of 0.58,
                // which is accepted; a result of 61.00 gives 1.67 and is dropped without any
                // message.
                double diff = Math.abs(fslat - result);
                if (diff < 1.0) {
                    // Read before setDisplay overwrites it, because Updatedatabase finds the
                    // stored rows by this old name.
                    String display = MainActivity.locationA.get(abp).getDisplay();

                    MainActivity.locationA.get(abp).setDisplay(cname);
                    MainActivity.locationA.get(abp).setFriendid(fid);
                    MainActivity.locationA.get(abp).setFriendname(fname);
                    MainActivity.displayfn(abp);

                    // The popup counts as present only when the container holds one extra child: 4
                    // children normally, or 5 in now-only mode. Pending tmhandler callbacks are
                    // cleared before the view is removed.
                    if (((!MainActivity.nowonly && MainActivity.rlp.getChildCount() == 4) || (MainActivity.nowonly && MainActivity.rlp.getChildCount() == 5)) && MainActivity.vpop != null) {
                        MainActivity.tmhandler.removeCallbacksAndMessages(null);
                        MainActivity.rlp.removeView(MainActivity.vpop);
                        MainActivity.vpop = null;
                        if (MainActivity.tdetail != null && MainActivity.tdetail.getVisibility() == View.INVISIBLE) {
                            MainActivity.tdetail.setVisibility(View.VISIBLE);
                        }
                    }

                    // A fragment is built only when none exists, and it gets the friend ids and
                    // the selected index; an existing fragment is left untouched.
                    if (MainActivity.sf == null) { /////To refresh the friendlist after searching friends
                        MainActivity.sf = new FragmentShowFriends();
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList(FragmentShowFriends.KEYID, fid);
                        bundle.putInt(FragmentShowFriends.KEYNAME, abp);
                        MainActivity.sf.setArguments(bundle);

                        FragmentActivity activity = (FragmentActivity) MainActivity.context;
                        if (MainActivity.appInFront) {
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentholder, MainActivity.sf).commit();
                        }
                    }

                    Updatedatabase ud = new Updatedatabase(cname);
                    // Passes the old display name and the latitude of the current selection as the
                    // key of the rows to rename.
                    ud.execute(display, MainActivity.locationA.get(MainActivity.ab.getSelectedNavigationIndex()).getLatitude());

                }
            } else
                Toast.makeText(MainActivity.context, "No friends found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renames the rows in the now, daily and hourly stores whose display name and latitude match
     * disp[0] and disp[1], giving them the display name cityn.
     */
    class Updatedatabase extends AsyncTask<String, Void, String> {

        String cityn;

        public Updatedatabase(String citynm) {
            this.cityn = citynm;
        }

        @Override
        protected String doInBackground(String... disp) {
            // The rows already carry the new name, and deleting them first would lose them.
            if (cityn.equals(disp[0])) {
                return null;
            }
            ContentValues val = new ContentValues();
            val.put("DISPLAY", cityn);

            String[] args = {disp[0], disp[1]};

            NowDataBase nowd = new NowDataBase(MainActivity.context);
            // Rows already stored under the new name at this latitude are deleted first, so the
            // renamed rows do not sit beside an older set.
            nowd.deleteDL(cityn, disp[1]);
            nowd.updateRow(val, args);
            nowd.closedb();

            DailyDatabase dailyd = new DailyDatabase(MainActivity.context);
            dailyd.deleteDL(cityn, disp[1]);
            // Daily rows are renamed one at a time by rowid, taken from a cursor over the rows
            // that match the old name and latitude.
            Cursor dailyc = dailyd.getDLprojection(args, new String[]{"rowid", "*"});
            if (dailyc != null && dailyc.getCount() > 0) {
                // Rewinds to before the first row so the loop's first moveToNext lands on row 0.
                dailyc.moveToPosition(-1);
                while (dailyc.moveToNext()) {
                    dailyd.updateRowid(val, new String[]{dailyc.getString(dailyc.getColumnIndex("rowid"))});
                }
            }
            dailyc.close();
            dailyd.closedb();

            HourlyDatabase hourd = new HourlyDatabase(MainActivity.context);
            hourd.deleteDL(cityn, disp[1]);
            // Hourly rows follow the same delete, select and rename-by-rowid steps as the daily
            // rows.
            Cursor hourlyc = hourd.getDLprojection(args, new String[]{"rowid", "*"});
            if (hourlyc != null && hourlyc.getCount() > 0) {
                hourlyc.moveToPosition(-1);
                while (hourlyc.moveToNext()) {
                    hourd.updateRowid(val, new String[]{hourlyc.getString(hourlyc.getColumnIndex("rowid"))});
                }
            }
            hourlyc.close();
            hourd.closedb();

            return null;
        }
    }
}
