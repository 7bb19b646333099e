/*
 * Background cursor loader that opens one of three local databases, chosen by the id given at
 * construction, and queries it with the city array through getByDL. Each load creates a new
 * database object and stores it in the matching static field, where other code can reach it.
 */
package com.alnelin.weatherkast;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.support.v4.content.CursorLoader;

public class LoadCursor extends CursorLoader {
    String [] city;
    Context context;
    int id;
    public static HourlyDatabase databaseh;
    public static DailyDatabase databased;
    public static NowDataBase databasen;

    public LoadCursor(Context context, String [] city, int id) {
        super(context);
        this.city = city;
        this.context = context;
        this.id = id;
    }

    /**
     * A locked database is logged and yields a null cursor instead of an exception.
     */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor = null;
        try {
            // id 1: current weather, 2: daily forecast, otherwise hourly forecast
            if (id == 1) {
                databasen = new NowDataBase(context);
                cursor = databasen.getByDL( city );
            }
            else if (id == 2) {
                databased = new DailyDatabase(context);
                cursor = databased.getByDL( city );
            }
            else {
                databaseh = new HourlyDatabase(context);
                cursor = databaseh.getByDL( city );
            }
        }
        catch(SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
