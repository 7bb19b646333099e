package com.alnelin.weatherkast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * Local cache of the current weather, one row per location, in one FTS3 table. Rows are
 * addressed by the DISPLAY and LATITUDE pair; WINDDEGREE holds the wind code. Returned cursors
 * belong to the caller, who must close them.
 */
public class NowDataBase
{
	public static final String COL_CITY = "CITY";
	public static final String COL_COUNTRY = "COUNTRY";
	public static final String COL_REGION = "REGION";
	public static final String COL_CITYID = "CITYID";
	public static final String COL_DISPLAY = "DISPLAY";
	public static final String COL_LONGITUDE = "LONGITUDE";
	public static final String COL_LATITUDE = "LATITUDE";
	public static final String COL_TIME = "TIME";
	public static final String COL_SUNRISE = "SUNRISE";
	public static final String COL_SUNSET = "SUNSET";
	public static final String COL_WEATHERID = "WEATHERID";
	public static final String COL_DESCRIPTION = "DESCRIPTION";
	public static final String COL_ICONID = "ICONID";
	public static final String COL_HUMIDITY = "HUMIDITY";
	public static final String COL_PRESSURE = "PRESSURE";
	public static final String COL_TEMP = "TEMP";
	public static final String COL_MINTEMP = "MINTEMP";
	public static final String COL_MAXTEMP = "MAXTEMP";
	public static final String COL_WINDSPEED = "WINDSPEED";
	public static final String COL_WINDDEGREE = "WINDDEGREE";
	public static final String COL_CLOUD = "CLOUD";
	public static final String COL_RAIN = "RAIN";
	public static final String COL_SNOW = "SNOW";
	public static final String COL_CHANCE = "CHANCE";

	private static final String DATABASE_NAME = "NOW";
	private static final String FTS_VIRTUAL_TABLE = "FTSNOW";
	private static final int DATABASE_VERSION = 1;
	private final DatabaseOpenHelper mDatabaseOpenHelper;

	public NowDataBase(Context context) {
		mDatabaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void addData(String city, String country, String region, String cityid, String display, String lon, String lat, long time, long sunrise, long sunset, String weatherid, String description, String iid, String humidity, String pressure, String temp, String mint, String maxt, String windspeed, String windcode, int cloud, String rain, String snow, String chance){
		ContentValues c = new ContentValues();

		c.put(COL_CITY, city);
		c.put(COL_COUNTRY, country);
		c.put(COL_REGION, region);
		c.put(COL_CITYID, cityid);
		c.put(COL_DISPLAY, display);
		c.put(COL_LONGITUDE, lon);
		c.put(COL_LATITUDE, lat);
		c.put(COL_TIME, time);
		c.put(COL_SUNRISE, sunrise);
		c.put(COL_SUNSET, sunset);
		c.put(COL_WEATHERID, weatherid);
		c.put(COL_DESCRIPTION, description);
		c.put(COL_ICONID, iid);
		c.put(COL_HUMIDITY, humidity);
		c.put(COL_PRESSURE, pressure);
		c.put(COL_TEMP, temp);
		c.put(COL_MINTEMP, mint);
		c.put(COL_MAXTEMP, maxt);
		c.put(COL_WINDSPEED, windspeed);
		c.put(COL_WINDDEGREE, windcode);
		c.put(COL_CLOUD, cloud);
		c.put(COL_RAIN, rain);
		c.put(COL_SNOW, snow);
		c.put(COL_CHANCE, chance);
		mDatabaseOpenHelper.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, c);
	}

	public Cursor getDataWithProjection(String[] projection){
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(FTS_VIRTUAL_TABLE);
		return sqb.query(mDatabaseOpenHelper.getReadableDatabase(), projection, null, null, null, null, null);
	}

	public Cursor getByDisplay(String[] display, String[] projection){
		String selection = placeholders(display.length);
		String query = "SELECT * FROM FTSNOW WHERE DISPLAY IN (" + selection+ ")";
		return mDatabaseOpenHelper.getReadableDatabase().rawQuery(query, display);
	}

	public Cursor getByDL (String [] city) {
		// The array holds the display name first and the latitude second.
		String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";
		return mDatabaseOpenHelper.getReadableDatabase()
				.query(FTS_VIRTUAL_TABLE, null,
						selection, city, null, null, null);
	}

	public void updateRow(ContentValues values, String [] city) {
		String whereClause = COL_DISPLAY +" = ? and " + COL_LATITUDE + " = ?";
		mDatabaseOpenHelper.getWritableDatabase().update(FTS_VIRTUAL_TABLE, values, whereClause, city);
	}

	public void deleteRows(String[] lat){
		String selection = placeholders(lat.length);
		// Every row whose latitude is not in the array is removed.
		String whereClause = "LATITUDE NOT IN (" + selection+ ")";
		mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, whereClause, lat);
	}

	public void deleteDL(String display, String lat){
		String whereClause = "DISPLAY= ? and LATITUDE = ?";
		String[] whereArgs = { display, lat };
		mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, whereClause, whereArgs);
	}

	/** One "?" per value, comma-separated; null for none, so "IN (null)" matches no row. */
	private static String placeholders(int n) {
		String selection = null;
		for (int i=0; i<n; i++) {
			selection = i == 0 ? "?" : selection + ",?";
		}
		return selection;
	}

	private static class DatabaseOpenHelper extends SQLiteOpenHelper {

		DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(context, name, factory, version);
		}

		private final String CREATE_FTS_TABLE = "CREATE VIRTUAL TABLE "+ FTS_VIRTUAL_TABLE + " USING fts3 ("
				+ COL_CITY + " TEXT, "
				+ COL_COUNTRY + " TEXT, "
				+ COL_REGION + " TEXT, "
				+ COL_CITYID + " TEXT, "
				+ COL_DISPLAY + " TEXT, "
				+ COL_LONGITUDE + " TEXT, "
				+ COL_LATITUDE + " TEXT, "
				+ COL_TIME + " INTEGER, "
				+ COL_SUNRISE + " INTEGER, "
				+ COL_SUNSET + " INTEGER, "
				+ COL_WEATHERID + " TEXT, "
				+ COL_DESCRIPTION + " TEXT, "
				+ COL_ICONID + " TEXT, "
				+ COL_HUMIDITY + " INTEGER, "
				+ COL_PRESSURE + " INTEGER, "
				+ COL_TEMP + " TEXT, "
				+ COL_MINTEMP + " TEXT, "
				+ COL_MAXTEMP + " TEXT, "
				+ COL_WINDSPEED + " TEXT, "
				+ COL_WINDDEGREE + " TEXT, "
				+ COL_CLOUD + " INTEGER, "
				+ COL_RAIN + " TEXT, "
				+ COL_SNOW + " TEXT, "
				+ COL_CHANCE + " TEXT)";

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_FTS_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
			onCreate(db);
		}
	}

	public void closedb(){
		this.mDatabaseOpenHelper.close();
	}
}
