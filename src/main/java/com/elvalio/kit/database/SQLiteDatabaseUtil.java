/*
 * Keeps one process-wide SQLite connection to the PolarCaching database and seeds a settings table
 * on first open. instance() builds the singleton, opens the database through the nested
 * SQLiteOpenHelper, which owns only the PolarCache table, and then creates the settings table with
 * three default rows. Callers such as SettingsManager reach that connection through getDatabase().
 * The Context given to the first instance() call is the one kept for the life of the process.
 */
package com.elvalio.kit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDatabaseUtil {

	private static final String TAG = "SQLiteDatabase";
	private DatabaseHelper dbHelper;
    /**
     * Shared by every caller: instance() creates it on the first call and returns the same object
     * afterwards, ignoring the Context passed on later calls.
     */
    private static SQLiteDatabaseUtil dbUtil = null;
	private final Context context; 
	
    private SQLiteDatabase db;
    

    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "PolarCaching";
    public static final String DATABASE_TABLE = "PolarCache";
    
    private SQLiteDatabaseUtil(Context newContext){
    	context = newContext;
    }
    
    public static SQLiteDatabaseUtil instance(Context context){
    	if(dbUtil == null){
    		dbUtil = new SQLiteDatabaseUtil(context);
    		Log.i("DIGIFIT", "DataModeActivity: instance: 1");
    		DatabaseHelper dbHelper = new DatabaseHelper(context);
    		Log.i("DIGIFIT", "DataModeActivity: instance: 2");
    		// db is assigned before initializeTables() runs, so if CREATE TABLE settings fails
    		// because the table already exists from an earlier run, the catch below still leaves a
    		// usable connection and only the default inserts are skipped.
    		try {
    			dbUtil.db = dbHelper.getWritableDatabase();
        		Log.i("DIGIFIT", "DataModeActivity: instance: 3");
    			dbUtil.initializeTables();
        		Log.i("DIGIFIT", "DataModeActivity: instance: 4");
    		}
    		catch (SQLException e) { 
    			 System.out.println(e);
    		}

    	}
    	return dbUtil;
    }
   
    /**
     * On a version change, onUpgrade drops and recreates only PolarCache; the settings table is
     * created outside this helper, so an upgrade leaves it and its rows in place.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context database_util) {            
        	super(database_util, DATABASE_NAME, null, DATABASE_VERSION);            
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
    		Log.i("DIGIFIT", "DatabaseHelper: onCreate: 1");
    	    String create_table = "CREATE TABLE "+DATABASE_TABLE+"("+
    	    		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    	    		"device_name TEXT NOT NULL," +
    	    		"device_address TEXT NOT NULL"+
    	    		")";
    	        
    		db.execSQL(create_table);
    		Log.i("DIGIFIT", "DatabaseHelper: onCreate: 2");
    		Log.i("DIGIFIT", "DatabaseHelper: onCreate: 3");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	
            Log.w(TAG, "Upgrading database from version " + oldVersion 
                    + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);
            onCreate(db);        
        
        }       
    }    

    /**
     * Opens a fresh helper and connection into this object's fields; an SQLException is printed
     * here rather than passed to the caller.
     */
    public void checkDatabase() throws SQLException{
    	dbHelper = new DatabaseHelper(context);
    	try {
			db = dbHelper.getWritableDatabase();
		}
		catch (SQLException e) { 
			 System.out.println(e);
		}
    }

    public SQLiteDatabase getDatabase(){
    	return dbUtil.db;
    }
    
    public void initializeTables(){
    	initializeSettingsTable();
    }
    
    /**
     * Runs on the first instance() call in each process. The default rows are inserted only when
     * the CREATE succeeds, because an exception from it ends the method before any insert. The
     * numeric 1.0 goes into a TEXT column and is stored as text.
     */
    public void initializeSettingsTable(){
		Log.i("DIGIFIT", "DatabaseHelper: initializeSettingsTable: 1");
	    String create_table = 
	    	"CREATE TABLE settings("+
    		"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
    		"setting_name TEXT NOT NULL," +
    		"setting_value TEXT NOT NULL"+
    		")";
	        
		dbUtil.db.execSQL(create_table);
		Log.i("DIGIFIT", "DatabaseHelper: initializeSettingsTable: 2");
	    ContentValues initialValues = new ContentValues();
	    initialValues.put("setting_name", "database_version"); 
	    initialValues.put("setting_value", 1.0);

	        
	    dbUtil.db.insert("settings", "setting_name", initialValues);
		Log.i("DIGIFIT", "DatabaseHelper: initializeSettingsTable: 3");
		
		initialValues = new ContentValues();
	    initialValues.put("setting_name", "debug_enabled"); 
	    initialValues.put("setting_value", "0");

	        
	    dbUtil.db.insert("settings", "setting_name", initialValues);
		Log.i("DIGIFIT", "DatabaseHelper: initializeSettingsTable: 4");

		initialValues = new ContentValues();
	    initialValues.put("setting_name", "location_accuracy_in_meters"); 
	    initialValues.put("setting_value", "100");

	        
	    dbUtil.db.insert("settings", "setting_name", initialValues);
		Log.i("DIGIFIT", "DatabaseHelper: initializeSettingsTable: 5");
    }

}
