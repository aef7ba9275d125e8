/*
 * Stores strings and Gson-serialized objects in the app's private storage and deletes files from
 * it. Archiving turns an object into JSON using the type it reports and writes it through
 * writeToFile. Unarchiving reads the first line back through readFromFile and parses it with that
 * same type, so an object must report the same file name and type for both calls. The directory
 * helpers resolve names inside directories from Context.getDir, which is a separate location from
 * the files used by openFileOutput, openFileInput and the two-argument deleteFile.
 */
package com.elvalio.kit.filestorage;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class FileUtil 
{
	/**
	 * The Type lets Gson handle generic fields whose element types the runtime class alone does
	 * not carry.
	 */
	public interface GsonArchiveObject
	{
		String  getArchiveFileName();
		Type    getType();
	}
	
	private final static String TAG = "FileUtil";

	public static void writeToFile(Context context, String fileName, String data) 
	{
    	try 
    	{
    		// MODE_PRIVATE without append replaces any existing file of that name, so each call
    		// stores only the new data.
    		FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
    		fos.write(data.getBytes());
    		fos.close();
    	}
    	catch (FileNotFoundException ex) 
    	{
    		ex.printStackTrace();
    	} 
    	catch (IOException ex) 
    	{
    		ex.printStackTrace();
    	}
    }
	
	public static String readFromFile(Context context, String fileName) 
	{
		String gsonSettingsString = "";
		try 
    	{
			FileInputStream fis = context.openFileInput(fileName);
			InputStreamReader inputreader = new InputStreamReader(fis);
			BufferedReader buffreader = new BufferedReader(inputreader);
			// Only the first line is read back; Gson's compact output is a single line, so an
			// archive comes back whole, and an empty file gives null here.
			gsonSettingsString = buffreader.readLine();
			fis.close();
    	}
    	catch (FileNotFoundException e) 
    	{
    		e.printStackTrace();
    	} 
    	catch (IOException e) 
    	{
    		e.printStackTrace();
    	}
		
		// If the file is missing or reading fails, the initial value set above is returned.
		return gsonSettingsString;
	}
	
	/**
	 * Archive an object to a file.
	 * 
	 * @param context    The application context
	 * @param object     The object to archive
	 */
	public static void archiveObjectToFile(Context context, GsonArchiveObject object)
	{
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder
		    .enableComplexMapKeySerialization()
		    .create();
    	
		// Serializing with getType() rather than the runtime class keeps the output readable by
		// unarchiveObjectFromFile, which parses with the same Type.
		String objectString = gson.toJson(object, object.getType());
		
		FileUtil.writeToFile(context, object.getArchiveFileName(), objectString);
	}
	
	/**
	 * Unarchive an object from the file system.
	 * 
	 * @param context              The application context
	 * @param gsonArchiveObject    Supplies the archive file name and the type to read
	 * @return                     The unarchived object
	 */
	public static Object unarchiveObjectFromFile(Context context, GsonArchiveObject gsonArchiveObject)
	{
		Object object = null;
		
		Gson gson = new Gson();
		String objectString = readFromFile(context, gsonArchiveObject.getArchiveFileName());
		object = gson.fromJson(objectString, gsonArchiveObject.getType());
		
		return object;
	}
	
	public static File retrieveDirectory(Context context, String directoryName)
	{
		return context.getDir(directoryName, Context.MODE_PRIVATE);
	}
	
	public static File retrieveFile(Context context, String directoryName, String fileName)
	{
		File fileDir = context.getDir(directoryName, Context.MODE_PRIVATE);
		// Context.getDir creates the directory if needed, but the file itself is not created; the
		// returned File only names a path inside it.
		return new File(fileDir.getAbsolutePath() + "/" + fileName);
	}
	
	public static void deleteFile(Context context, String fileName)
	{
		context.deleteFile(fileName);
	}
	
	public static void deleteFile(Context context, String directoryName, String fileName)
	{
		FileUtil.retrieveFile(context, directoryName, fileName).delete();
	}
	
	public static void deleteFilesInDirectoryContainingSequence(Context context, String directoryName, CharSequence sequence)
	{
		File workoutsDir = FileUtil.retrieveDirectory(context, directoryName);
        String[] fileList = workoutsDir.list();
       
        // Each entry is re-resolved to a full path so delete acts inside the named directory.
        for(String next : fileList)
        {
        	DebugLog.i(TAG, "deleteFilesInDirectoryContainingSequence: next: " + next);
        	
        	File file = FileUtil.retrieveFile(context, directoryName, next);
            
        	String fileName = file.getName();
        	// The match is a substring test anywhere in the name, so the sequence "tmp" deletes
        	// both "tmp_1" and "run_tmp.json".
        	if(fileName.contains(sequence))
        	{
        		DebugLog.i(TAG, "Deleting temp archive named: " + fileName);
        		
        		file.delete();
        	}
        }
	}
}
