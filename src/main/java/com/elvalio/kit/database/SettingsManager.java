/*
 * Static helpers that read and write name/value rows in the settings table through the shared
 * SQLiteDatabaseUtil connection. Each method finds rows by setting_name. addSettingRecord inserts
 * only a new name, updateSettingRecord changes only an existing one, and setSetting does either.
 * The delete and lookup methods do nothing for a null or empty name.
 */
package com.elvalio.kit.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsManager {
	
	private SettingsManager(){
	}
	
	/**
	 * A null setting is ignored, and if a row with the same name already exists nothing changes,
	 * so the stored value is kept.
	 */
	public static void addSettingRecord(Context context, Setting setting){
		if(setting != null){
	    	SQLiteDatabaseUtil dbUtil = SQLiteDatabaseUtil.instance(context);
	    	SQLiteDatabase db = dbUtil.getDatabase();

	    	String[] args = { String.valueOf(setting.getName()) };
	    	String preCheckQuery = "SELECT setting_name from `settings` WHERE setting_name=?";
	    	Cursor c= db.rawQuery(preCheckQuery, args);
	    	if(!c.moveToFirst())
	    	{
			    ContentValues initialValues = new ContentValues();
			    initialValues.put("setting_name", setting.getName()); 
			    initialValues.put("setting_value", setting.getValue());
			        
			    db.insert("settings", "setting_name", initialValues);
	    	}
		}
	}

	/**
	 * For a name with no row this does nothing, so use setSetting when the row may be missing;
	 * every row matching the name gets the new value.
	 */
	public static void updateSettingRecord(Context context, Setting setting){
		
		if(setting != null){
	    	SQLiteDatabaseUtil dbUtil = SQLiteDatabaseUtil.instance(context);
	    	SQLiteDatabase db = dbUtil.getDatabase();

	    	String[] args = { String.valueOf(setting.getName()) };
	    	String preCheckQuery = "SELECT setting_name from `settings` WHERE setting_name=?";
	    	Cursor c= db.rawQuery(preCheckQuery, args);
	    	if(c.moveToFirst())
	    	{
			    ContentValues updateValues = new ContentValues();
			    updateValues.put("setting_name", setting.getName()); 
			    updateValues.put("setting_value", setting.getValue());
			    String clause = "setting_name=?";
			    db.update("settings", updateValues, clause , args);
	    	}
		}
	}
	
	/**
	 * Acts as an upsert: the pre-check cursor chooses between update and insert, so after the call
	 * a row with this name holds the given value.
	 */
	public static void setSetting(Context context, Setting setting){
		
		if(setting != null){
	    	SQLiteDatabaseUtil dbUtil = SQLiteDatabaseUtil.instance(context);
	    	SQLiteDatabase db = dbUtil.getDatabase();

	    	// check whether the setting already exists
	    	String[] args = { String.valueOf(setting.getName()) };
	    	String preCheckQuery = "SELECT setting_name from `settings` WHERE setting_name=?";
	    	Cursor c= db.rawQuery(preCheckQuery, args);
	    	
		    ContentValues updateValues = new ContentValues();
		    updateValues.put("setting_name", setting.getName()); 
		    updateValues.put("setting_value", setting.getValue());
		    String clause = "setting_name=?";
		    
	    	// if there are any rows go ahead and just update it.
	    	if(c.moveToFirst()){
	    		db.update("settings", updateValues, clause , args);
	    	}
	    	else{
			    db.insert("settings", "setting_name", updateValues);
	    	}
		}
	}
	
	public static void deleteSettingRecord(Context context, String settingName){
		if(settingName != null && !"".equals(settingName)){
	    	SQLiteDatabaseUtil dbUtil = SQLiteDatabaseUtil.instance(context);
	    	SQLiteDatabase db = dbUtil.getDatabase();
	    	String clause = "setting_name=?";
	    	db.delete("settings", clause, new String[] { settingName });
		}
	}
	
	/**
	 * Returns null for a null or empty name or when no row matches; if several rows share the
	 * name, the first row the query returns wins.
	 */
	public static String getSettingValueByName(Context context, String settingName){
		
		String ret = null;
		if(settingName != null && !"".equals(settingName)){
			
	    	SQLiteDatabaseUtil dbUtil = SQLiteDatabaseUtil.instance(context);
	    	SQLiteDatabase db = dbUtil.getDatabase();
	    	String queryString = "SELECT setting_value from `settings` WHERE setting_name=?";
	    	Cursor c= db.rawQuery(queryString, new String[] { settingName });
	    	if(c.moveToFirst())
	    	{
	    		ret = c.getString(0);
	    	}
		}
		
		return ret;
	}
	
}
