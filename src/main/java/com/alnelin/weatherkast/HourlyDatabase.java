package com.alnelin.weatherkast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Class to handle database access - general
 *
 */
public class HourlyDatabase {

    private static final String TAG = "HourlyDatabase";

    //The columns considered (visible and searchable)
    public static final String COL_CITY = "CITY";
    public static final String COL_DISPLAY = "DISPLAY";
    public static final String COL_LONGITUDE = "LONGITUDE";
    public static final String COL_LATITUDE = "LATITUDE";
    public static final String COL_TIME = "TIME";
    public static final String COL_DESCRIPTION = "DESCRIPTION";
    public static final String COL_ICONID = "ICONID";
    public static final String COL_HUMIDITY = "HUMIDITY";
    public static final String COL_TEMP = "TEMP";

    private static final String DATABASE_NAME = "HOURLY";
    /**
     * All rows live in one FTS3 virtual table, so every column can be searched with MATCH and each
     * row has an implicit rowid. FTS3 ignores the declared column types, so values keep whatever
     * type was bound on insert.
     */
    private static final String FTS_VIRTUAL_TABLE = "FTSHOURLY";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String COL_CITYID = "CITYID";
    public static final String COL_COUNTRY = "COUNTRY";
    public static final String COL_REGION = "REGION";
    public static final String COL_WEATHERID = "WEATHERID";
    public static final String COL_IDMEANING = "IDMEANING";
    public static final String COL_PRESSURE = "PRESSURE";
    public static final String COL_MINTEMP = "MINTEMP";
    public static final String COL_MAXTEMP = "MAXTEMP";
    public static final String COL_WINDSPEED = "WINDSPEED";
    public static final String COL_WINDCODE = "WINDCODE";

    private final DatabaseOpenHelper mDatabaseOpenHelper;

    public HourlyDatabase(Context context) {
        // Nothing is opened here. The file and the table are created on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Add a new row of data to the virtual table
     *
     * @param city name
     * @param country code
     * @param region id
     * @param cityid number
     * @param display city, country
     * @param lon longitude
     * @param lat latitude
     * @param time time
     * @param description of weather
     * @param iid icon id
     * @param humidity %
     * @param pressure pressure
     * @param temp temperature
     * @param mint min temp
     * @param maxt max temp
     * @param windspeed wind speed
     * @param windcode in text
     */
    public void addData(String city, String country, String region, String cityid,
            String display, String lon, String lat, long time, String description, String iid,
            String humidity, String pressure, String temp, String mint,
            String maxt, String windspeed, String windcode) {

        // Create a ContentValues to add data according to our columns and their values
        ContentValues c = new ContentValues();

        // Every column except WEATHERID and IDMEANING is filled, and those two stay null. Latitude
        // is stored as the exact string given, and later lookups compare against that string, so
        // "40.7" and "40.70" are different values.
        c.put(COL_CITY, city);
        c.put(COL_COUNTRY, country);
        c.put(COL_REGION, region);
        c.put(COL_CITYID, cityid);

        c.put(COL_DISPLAY, display);
        c.put(COL_LONGITUDE, lon);
        c.put(COL_LATITUDE, lat);
        c.put(COL_TIME, time);

        c.put(COL_DESCRIPTION, description);
        c.put(COL_ICONID, iid);
        c.put(COL_HUMIDITY, humidity);
        c.put(COL_PRESSURE, pressure);

        c.put(COL_TEMP, temp);
        c.put(COL_MINTEMP, mint);
        c.put(COL_MAXTEMP, maxt);
        c.put(COL_WINDSPEED, windspeed);
        c.put(COL_WINDCODE, windcode);

        // The returned row id, or -1 on failure, is not used.
        mDatabaseOpenHelper.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, c);
    }

    /**
     * Add a new row of data to the virtual table (essentials only)
     *
     * @param city name
     * @param region id
     * @param cityid number
     * @param display city, country
     * @param lon longitude
     * @param lat latitude
     * @param time time
     * @param description of weather
     * @param iid icon id
     * @param humidity %
     * @param temp temperature
     */
    public void addDataShort(String city, String region, String cityid, String display, String lon,
            String lat, long time, String description, String iid, String humidity, String temp) {


        ContentValues c = new ContentValues();

        // This short form leaves COUNTRY, PRESSURE, MINTEMP, MAXTEMP, WINDSPEED, WINDCODE,
        // WEATHERID and IDMEANING null.
        c.put(COL_CITY, city);
        c.put(COL_REGION, region);
        c.put(COL_CITYID, cityid);

        c.put(COL_DISPLAY, display);
        c.put(COL_LONGITUDE, lon);
        c.put(COL_LATITUDE, lat);

        c.put(COL_TIME, time);
        c.put(COL_DESCRIPTION, description);
        c.put(COL_ICONID, iid);

        c.put(COL_HUMIDITY, humidity);
        c.put(COL_TEMP, temp);

        mDatabaseOpenHelper.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, c);
    }

    /**
     * Get all rows whose city matches.
     *
     * @param selectionArgs city to match
     * @return a cursor to access the data
     */
    public Cursor getData(String[] selectionArgs) {

        //Full-text match on the COL_CITY column
        String selection = COL_CITY + " MATCH ?";

        // MATCH is a token search, not equality, so "york" matches a CITY of "New York".
        // selectionArgs must hold exactly one value for the single placeholder, and FTS query
        // syntax in it, such as * or OR, is interpreted rather than taken literally.
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(FTS_VIRTUAL_TABLE);

        //Search the index
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = sqb.query(db, null, selection, selectionArgs, null, null, null);

        return c;

    }

    /**
     * Get rows with columns projection.
     *
     * @param col columns to return
     * @return a cursor to access the data
     */
    public Cursor getDataWithProjection(String[] col) {
        // There is no selection, so every row is returned. A null col returns all columns.
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(FTS_VIRTUAL_TABLE);

        //Search the index
        Cursor c = sqb.query(mDatabaseOpenHelper.getReadableDatabase(), col, null, null, null, null,
                null);

        return c;

    }

    /**
     * Get all rows whose city is one of the given cities.
     *
     * @param selectionArgs cities to match
     * @param col unused; all columns are returned
     * @return a cursor to access the data
     */
    public Cursor getCitiesProjection(String[] selectionArgs, String[] col) {
        //Selection matching CITY column criteria
        String arg = null;
        // This builds one "?" per argument, so three cities give "?,?,?". An empty array leaves
        // arg null, the SQL becomes IN (null), and no row is returned.
        for (int i = 0; i < selectionArgs.length; i++) {
            if (i == 0) {
                arg = "?";
            } else {
                arg = arg + "," + "?";
            }
        }
        // This is a plain IN comparison, not MATCH, so a city must equal the stored text exactly.
        // The col parameter is not used.
        String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE CITY" + " IN (" + arg + ")";
        Cursor c = mDatabaseOpenHelper.getReadableDatabase()
                .rawQuery(query, selectionArgs);

        return c;
    }

    /**
     * Get all rows whose latitude is one of the given latitudes.
     *
     * @param lat latitudes to match
     * @param projection unused; all columns are returned
     * @return a cursor to access the data
     */
    public Cursor getByLatitude(String[] lat, String[] projection) {
        //Selection matching LATITUDE column criteria
        String arg = null;
        // The placeholders are built as in getCitiesProjection, and an empty array returns no
        // rows.
        for (int i = 0; i < lat.length; i++) {
            if (i == 0) {
                arg = "?";
            } else {
                arg = arg + "," + "?";
            }
        }
        // Latitudes are compared as the stored strings, and projection is not used.
        String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE LATITUDE" + " IN (" + arg + ")";
        Cursor c = mDatabaseOpenHelper.getReadableDatabase()
                .rawQuery(query, lat);

        return c;
    }

    /**
     * Get all rows whose display is one of the given displays.
     *
     * @param display displays to match
     * @param projection unused; all columns are returned
     * @return a cursor to access the data
     */
    public Cursor getByDisplay(String[] display, String[] projection) {
        //Selection matching DISPLAY column criteria
        String arg = null;
        // The placeholders are built as in getCitiesProjection, and an empty array returns no
        // rows.
        for (int i = 0; i < display.length; i++) {
            if (i == 0) {
                arg = "?";
            } else {
                arg = arg + "," + "?";
            }
        }
        String query = "SELECT * FROM " + FTS_VIRTUAL_TABLE + " WHERE DISPLAY" + " IN (" + arg + ")";
        Cursor c = mDatabaseOpenHelper.getReadableDatabase()
                .rawQuery(query, display);

        return c;
    }

    /**
     * Get a single row .
     *
     * @param selectionArgs required selection args - display and latitude
     * @return a cursor to access the data
     */
    public Cursor getByDL(String[] selectionArgs) {
        //Selection on the COL_DISPLAY and COL_LATITUDE columns
        String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";

        //Search the index
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
        // This uses equality rather than MATCH, so both values must be the exact stored strings,
        // display first, then latitude. If the same pair was inserted twice, every copy is
        // returned.
        Cursor c = db.query(FTS_VIRTUAL_TABLE, null, selection, selectionArgs, null, null, null);

        return c;

    }

    /**
     * Get a single row column projection.
     *
     * @param selectionArgs required selection args - display and latitude
     * @param projection columns to return
     * @return a cursor to access the data
     */
    public Cursor getDLprojection(String[] selectionArgs, String[] projection) {
        //Selection on the COL_DISPLAY and COL_LATITUDE columns
        String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";

        //Search the index
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.query(FTS_VIRTUAL_TABLE, projection, selection, selectionArgs, null, null,
                null);

        return c;
    }

    /**
     * Exclude row from rest.
     *
     * @param selectionArgs required selection args - display and latitude to exclude
     * @param projection columns to return
     * @return a cursor to access the data
     */
    public Cursor excludeDL(String[] selectionArgs, String[] projection) {
        //Selection on the COL_DISPLAY and COL_LATITUDE columns
        String selection = "not (" + COL_DISPLAY + " = ? and " + COL_LATITUDE + " = ?)";

        // Only rows matching both the display and the latitude are left out.
        SQLiteDatabase db = mDatabaseOpenHelper.getReadableDatabase();
        Cursor c = db.query(FTS_VIRTUAL_TABLE, projection, selection, selectionArgs, null, null,
                null);

        return c;

    }

    /**
     * Updates the values in a given row.
     *
     * @param values new values
     * @param selectionArgs display and latitude for search
     */
    public void updateRow(ContentValues values, String[] selectionArgs) {
        // Every row matching both values is changed, including duplicates.
        String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, values, selection, selectionArgs);
    }

    /**
     * Updates the values in a given row by rowid.
     *
     * @param values new values
     * @param selectionArgs rowid
     */
    public void updateRowid(ContentValues values, String[] selectionArgs) {

        // rowid is the implicit key of every FTS3 row, passed here as a string.
        String selection = "rowid" + " = ?";

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.update(FTS_VIRTUAL_TABLE, values, selection, selectionArgs);
    }

    /**
     * Clear the entire database.
     */
    public void deleteAll() {

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(FTS_VIRTUAL_TABLE, null, null);
    }

    /**
     * Deletes all rows whose latitude is not one of selectionArgs.
     *
     * @param selectionArgs latitudes to keep
     */
    public void deleteRows(String[] selectionArgs) {

        String arg = null;
        // For example, ["40.7","51.5"] keeps those two latitudes and removes the rest. An empty
        // array gives NOT IN (null), which is never true, so nothing is deleted.
        for (int i = 0; i < selectionArgs.length; i++) {
            if (i == 0) {
                arg = "?";
            } else {
                arg = arg + "," + "?";
            }
        }
        String whereClause = COL_LATITUDE + " NOT IN (" + arg + ")";

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.delete(FTS_VIRTUAL_TABLE, whereClause, selectionArgs);
    }

    /**
     * Deletes a row from the database by latitude
     * comparing against lat.
     *
     * @param lat latitude
     */
    public void deleteRow(String lat) {

        // This removes every row with this latitude, whatever its display.
        String whereClause = COL_LATITUDE + "= ?";
        String[] whereArgs = {lat};

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.delete(FTS_VIRTUAL_TABLE, whereClause, whereArgs);
    }

    /**
     * Deletes a row from the database by display and latitude.
     *
     * @param display display
     * @param lat latitude
     */
    public void deleteDL(String display, String lat) {

        String whereClause = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";
        String[] whereArgs = {display, lat};

        SQLiteDatabase db = mDatabaseOpenHelper.getWritableDatabase();
        db.delete(FTS_VIRTUAL_TABLE, whereClause, whereArgs);
    }

    /**
     * Close the database.
     */
    public void closedb() {
        // A later call to any method reopens the database through the helper.
        mDatabaseOpenHelper.close();
    }

    /**
     * A helper class to manage database creation and version management.
     */
    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        /**
         * These columns must stay in step with the ContentValues keys used by addData and
         * addDataShort, because an unknown key makes the insert fail.
         */
        private final String CREATE_FTS_TABLE = "CREATE VIRTUAL TABLE " + FTS_VIRTUAL_TABLE +
                " USING fts3 (" +
                COL_CITY + " TEXT, " +
                COL_COUNTRY + " TEXT, " +
                COL_REGION + " TEXT, " +
                COL_CITYID + " TEXT, " +
                COL_DISPLAY + " TEXT, " +
                COL_LONGITUDE + " TEXT, " +
                COL_LATITUDE + " TEXT, " +
                COL_TIME + " INTEGER, " +
                COL_WEATHERID + " TEXT, " +
                COL_IDMEANING + " TEXT, " +
                COL_DESCRIPTION + " TEXT, " +
                COL_ICONID + " TEXT, " +
                COL_HUMIDITY + " INTEGER, " +
                COL_PRESSURE + " INTEGER, " +
                COL_TEMP + " TEXT, " +
                COL_MINTEMP + " TEXT, " +
                COL_MAXTEMP + " TEXT, " +
                COL_WINDSPEED + " TEXT, " +
                COL_WINDCODE + " TEXT)";

        SQLiteDatabase mSQLiteDatabase;

        DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            mSQLiteDatabase = db;
            mSQLiteDatabase.execSQL(CREATE_FTS_TABLE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // All stored rows are dropped on any version change, and nothing is migrated.
            db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
            onCreate(db);
        }
    }

}
