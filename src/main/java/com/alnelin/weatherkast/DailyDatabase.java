/*
 * Stores daily weather rows for saved places in one SQLite FTS3 virtual table and offers insert,
 * query, update and delete helpers over it. A private SQLiteOpenHelper subclass creates the table
 * the first time a readable or writable database is requested, and rebuilds it empty when the
 * version changes. Most methods key rows by the pair of DISPLAY and LATITUDE, passed as a
 * two-element argument array in that order. A few others filter by CITY, by latitude alone or by
 * the implicit rowid. Every query returns an open Cursor that the caller must close, and closedb
 * closes the shared helper.
 */
package com.alnelin.weatherkast;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

public class DailyDatabase 
{
	/**
	 * Column names of the table. Callers use them to read Cursor columns and to build the
	 * ContentValues passed to updateRow and updateRowid.
	 */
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
	   public static final String COL_IDMEANING = "IDMEANING";
	   public static final String COL_DESCRIPTION = "DESCRIPTION";
	   public static final String COL_ICONID = "ICONID";
	   public static final String COL_HUMIDITY = "HUMIDITY";
	   public static final String COL_PRESSURE = "PRESSURE";
	   public static final String COL_TEMP = "TEMP";
	   public static final String COL_MINTEMP = "MINTEMP";
	   public static final String COL_MAXTEMP = "MAXTEMP";
	   public static final String COL_WINDSPEED = "WINDSPEED";
	   public static final String COL_WINDCODE = "WINDCODE";
	   public static final String COL_CLOUD = "CLOUD";
	   public static final String COL_RAIN = "RAIN";
	   public static final String COL_SNOW = "SNOW";
	   public static final String COL_CHANCE = "CHANCE";	
	   
	   private static final String TAG = "DailyDatabase";
	   /**
	    * File name of the SQLite database. The table inside it is named by FTS_VIRTUAL_TABLE,
	    * which the raw queries below also spell out literally as FTSDAILY, so a rename has to
	    * change both.
	    */
	   private static final String DATABASE_NAME = "DAILY";
	   private static final String FTS_VIRTUAL_TABLE = "FTSDAILY";
	   /**
	    * Raising this makes onUpgrade drop and recreate the table, which discards all stored rows.
	    */
	   private static final int DATABASE_VERSION = 1;	
	   /**
	    * Opens the database lazily on the first read or write call made through it.
	    */
	   private final DatabaseOpenHelper mDatabaseOpenHelper;
	   
	   public DailyDatabase(Context context) {
		   mDatabaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	   }
	   
	   /**
	    * Inserts one full row for a place. CLOUD, RAIN, SNOW, CHANCE, WEATHERID and IDMEANING are
	    * not written here and stay NULL.
	    */
	   public void addData(String city, String country, String region, String cityid, String display, String lon, String lat, long date, long sunrise, long sunset, String description, String iid, String humidity, String pressure, String temp, String mint, String maxt, String windspeed, String windcode){
			ContentValues c = new ContentValues();
			
			c.put(COL_CITY, city);
			c.put(COL_COUNTRY, country);
			c.put(COL_REGION, region);
			c.put(COL_CITYID, cityid);
			c.put(COL_DISPLAY, display);
			c.put(COL_LONGITUDE, lon);
			c.put(COL_LATITUDE, lat);
			// TIME, SUNRISE and SUNSET are stored from longs and the other values as the given
			// strings; FTS3 ignores the declared column types.
			c.put(COL_TIME, date);
			c.put(COL_SUNRISE, sunrise);
			c.put(COL_SUNSET, sunset);
			c.put(COL_DESCRIPTION, description);
			c.put(COL_ICONID, iid);
			c.put(COL_HUMIDITY, humidity);
			c.put(COL_PRESSURE, pressure);
			c.put(COL_TEMP, temp);
			c.put(COL_MINTEMP, mint);
			c.put(COL_MAXTEMP, maxt);
			c.put(COL_WINDSPEED, windspeed);
			c.put(COL_WINDCODE, windcode);
			mDatabaseOpenHelper.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, c);	
		}
	   
	   /**
	    * Inserts a forecast row identified only by DISPLAY and LATITUDE, the same pair that
	    * getByDL, updateRow and deleteDL later match on. City, country, region, longitude,
	    * sunrise, sunset and temp stay NULL.
	    */
	   public void addDataShort(String display, String lat, long date, String description, String iid, String humidity, String pressure, String mint, String maxt, String windspeed, String windcode, int cloud, String rain, String snow, String chance){
			ContentValues c = new ContentValues();

			c.put(COL_DISPLAY, display);
			c.put(COL_LATITUDE, lat);
			c.put(COL_TIME, date);
			c.put(COL_DESCRIPTION, description);
			c.put(COL_ICONID, iid);
			c.put(COL_HUMIDITY, humidity);
			c.put(COL_PRESSURE, pressure);
			c.put(COL_MINTEMP, mint);
			c.put(COL_MAXTEMP, maxt);
			c.put(COL_WINDSPEED, windspeed);
			c.put(COL_WINDCODE, windcode);
			c.put(COL_CLOUD, cloud);		
			c.put(COL_RAIN, rain);			
			c.put(COL_SNOW, snow);	
			c.put(COL_CHANCE, chance);
			mDatabaseOpenHelper.getWritableDatabase().insert(FTS_VIRTUAL_TABLE, null, c);	
		}
	   
	   /**
	    * Full-text search on CITY. MATCH treats the argument as an FTS query, so a word matches
	    * any row whose CITY contains it as a token, not only rows with exactly that value.
	    */
	   public Cursor getData (String [] city) {
		       String selection = COL_CITY + " MATCH ?";
	           SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
	           sqb.setTables(FTS_VIRTUAL_TABLE);
	           // A null projection selects all columns. city must hold exactly one element, for
	           // the single placeholder.
	           Cursor c = sqb.query(mDatabaseOpenHelper.getReadableDatabase(), null, selection, city, null, null, null);
	           return c;
	    }	   
	   
	   /**
	    * Returns the given columns of every row, with no filter and no ordering.
	    */
	   public Cursor getDataWithProjection(String[] projection){
	       SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
	       sqb.setTables(FTS_VIRTUAL_TABLE);
	       Cursor c = sqb.query(mDatabaseOpenHelper.getReadableDatabase(), projection, null, null, null, null, null);
	       return c;
		}
	   
	    /**
	     * Exact-match lookup by CITY for several values at once, returning all columns. One
	     * placeholder is built per element, so the values stay bound parameters instead of being
	     * pasted into the SQL.
	     */
	    public Cursor getCitiesProjection(String[] city, String[] projection){
	    	String selection = null;
		    // Builds the placeholder list. For three cities the loop yields "?,?,?", giving CITY
		    // IN (?,?,?).
		    for (int i=0; i<city.length; i++)
		    {
		       if (i==0)
		       {
		          selection = "?";
		       }else
		       {
		          selection = selection + "," + "?";
		       }
		    }	       
		    String query = "SELECT * FROM FTSDAILY WHERE CITY IN (" + selection+ ")";
	        Cursor c = mDatabaseOpenHelper.getReadableDatabase().rawQuery(query, city);    
		    return c;
		}
	    
	    /**
	     * Uses the same placeholder scheme to match LATITUDE exactly against each string. Stored
	     * latitudes are text, so "51.5" does not match "51.50".
	     */
	    public Cursor getByLatitude(String[] lat, String[] projection){
	    	String selection = null;
		    for (int i=0; i<lat.length; i++)
		    {
		       if (i==0)
		       {
		          selection = "?";
		       }else
		       {
		          selection = selection + "," + "?";
		       }
		    }	       
		    String query = "SELECT * FROM FTSDAILY WHERE LATITUDE IN (" + selection+ ")";
	        Cursor c = mDatabaseOpenHelper.getReadableDatabase().rawQuery(query, lat);    
		    return c;
		}
	    
	    /**
	     * Exact-match lookup by DISPLAY name for each given value, built the same way.
	     */
	    public Cursor getByDisplay(String[] display, String[] projection){
	    	String selection = null;
		    for (int i=0; i<display.length; i++)
		    {
		       if (i==0)
		       {
		          selection = "?";
		       }else
		       {
		          selection = selection + "," + "?";
		       }
		    }	       
		    String query = "SELECT * FROM FTSDAILY WHERE DISPLAY IN (" + selection+ ")";
	        Cursor c = mDatabaseOpenHelper.getReadableDatabase().rawQuery(query, display);
		    return c;
		}
	    
	    /**
	     * city holds {display, latitude} in that order, both matched exactly; returns all columns
	     * of that place's rows.
	     */
	    public Cursor getByDL (String [] city) {
		       String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";
	           return mDatabaseOpenHelper.getReadableDatabase()
		           .query(FTS_VIRTUAL_TABLE, null, 
		           selection, city, null, null, null);		           
	    }	
	    
	    /**
	     * Same pair lookup as getByDL, limited to the requested columns.
	     */
	    public Cursor getDLprojection (String [] city, String [] projection) {
		       String selection = COL_DISPLAY + "= ? and " + COL_LATITUDE + " = ?";
	           return mDatabaseOpenHelper.getReadableDatabase()
		           .query(FTS_VIRTUAL_TABLE, projection, 
		           selection, city, null, null, null);
	    }
	    
	    /**
	     * Complement of getDLprojection for the same {display, latitude} pair, with arguments in
	     * the same order.
	     */
	    public Cursor excludeDL (String [] city, String [] projection) {
		       // Only rows matching both the display and the latitude of the pair are left out.
		       String selection = "not (" + COL_DISPLAY + " = ? and " + COL_LATITUDE + " = ?)";
	           return mDatabaseOpenHelper.getReadableDatabase()
		           .query(FTS_VIRTUAL_TABLE, projection, 
		           selection, city, null, null, null);
	    }
	    
	    /**
	     * Overwrites only the columns present in values, on every row with that {display,
	     * latitude} pair. The number of updated rows is not returned.
	     */
	    public void updateRow(ContentValues values, String [] city) {
	    	String whereClause = COL_DISPLAY +" = ? and " + COL_LATITUDE + " = ?";
	    	mDatabaseOpenHelper.getWritableDatabase().update(FTS_VIRTUAL_TABLE, values, whereClause, city);
	    }
	    
	    /**
	     * Targets one row by the FTS table's implicit rowid, passed in string form as city[0], for
	     * example {"7"}.
	     */
	    public void updateRowid(ContentValues values, String [] city) {
	    	String whereClause = "rowid = ?";
	    	mDatabaseOpenHelper.getWritableDatabase().update(FTS_VIRTUAL_TABLE, values, whereClause, city);
	    }
	    
	    /**
	     * Empties the table but keeps the table and its schema.
	     */
	    public void deleteAll(){
	   	 mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, null, null);
	    }
	    
	    /**
	     * Keeps only rows whose latitude is in the list. For {"51.5", "40.7"} the clause is
	     * LATITUDE NOT IN (?,?), which deletes rows for every other latitude whatever their
	     * display name.
	     */
	    public void deleteRows(String[] lat){
	    	String selection = null;
		    for (int i=0; i<lat.length; i++)
		    {
		       if (i==0)
		       {
		          selection = "?";
		       }else
		       {
		          selection = selection + "," + "?";
		       }
		    }	       
		    String whereClause = "LATITUDE NOT IN (" + selection+ ")";
		    mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, whereClause, lat);    	
	    }

	    /**
	     * Deletes every row with this latitude, whatever its display name; the argument is
	     * compared with LATITUDE.
	     */
	    public void deleteRow(String city){
	      String whereClause = "LATITUDE= ?";
	      String[] whereArgs = { city };
	      mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, whereClause, whereArgs);
	    }	
	    
	    /**
	     * Narrower than deleteRow: it removes only rows that match both display and latitude, so
	     * two places sharing a latitude are kept apart.
	     */
	    public void deleteDL(String display, String lat){
	      String whereClause = "DISPLAY= ? and LATITUDE = ?";
	      String[] whereArgs = { display, lat };
	      mDatabaseOpenHelper.getWritableDatabase().delete(FTS_VIRTUAL_TABLE, whereClause, whereArgs);
	    }
	    
	    /**
	     * Owns the table's schema. SQLiteOpenHelper calls onCreate when the database file is first
	     * created and onUpgrade when DATABASE_VERSION exceeds the stored version.
	     */
	    private static class DatabaseOpenHelper extends SQLiteOpenHelper {
	    	/**
	    	 * Set only inside onCreate. The outer class always goes through getReadableDatabase or
	    	 * getWritableDatabase instead.
	    	 */
	    	SQLiteDatabase mSQLiteDatabase;

	        DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
	        	super(context, name, factory, version);
	        }
	        
	        /**
	         * SELECT * cursors return columns in this order, so any code reading columns by index
	         * depends on it. The FTS3 module adds the implicit rowid that updateRowid uses.
	         */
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
	               + COL_IDMEANING + " TEXT, "
	               + COL_DESCRIPTION + " TEXT, "
	               + COL_ICONID + " TEXT, "
	               + COL_HUMIDITY + " INTEGER, "
	               + COL_PRESSURE + " INTEGER, "
	               + COL_TEMP + " TEXT, "
	               + COL_MINTEMP + " TEXT, "
	               + COL_MAXTEMP + " TEXT, " 
	               + COL_WINDSPEED + " TEXT, " 
	               + COL_WINDCODE  + " TEXT, "  
	               + COL_CLOUD  + " INTEGER, "  
	               + COL_RAIN  + " TEXT, "   
	               + COL_SNOW  + " TEXT, "  
	               + COL_CHANCE  + " TEXT)";
	       
	       
	     @Override
	     public void onCreate(SQLiteDatabase db) {
	         mSQLiteDatabase = db;
	         mSQLiteDatabase.execSQL(CREATE_FTS_TABLE);
	     }

	     @Override
	     public void onUpgrade(SQLiteDatabase db, int oldVersion,
	                           int newVersion) {
	         // There is no migration: the old table and all its rows are dropped before onCreate
	         // rebuilds the current schema.
	         db.execSQL("DROP TABLE IF EXISTS " + FTS_VIRTUAL_TABLE);
	         onCreate(db);

	       }
	   }
		   
		/**
		 * Closes the database the helper opened. A later read or write call through the helper
		 * opens it again.
		 */
		public void closedb(){
			this.mDatabaseOpenHelper.close();
		}
}
