/*
 * Writes timestamped debug entries to one text file in the external storage root, and hands that
 * file, logcat crash output and device details to an email chooser. The static d, i and e methods
 * echo to Logcat when debugMode is set and pass each entry to the singleton. The singleton writes
 * only once getInstance has created it and DeviceConfig reports debug logging enabled. The file
 * and its writer open lazily on the first entry and are shared under a static lock; clearLog
 * closes and deletes them. App name, version and debugMode are static and are set only by the
 * four-argument getInstance.
 */
package com.elvalio.kit.development;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DebugLog {
	
	public static final String APP_TAG = "DIGIFIT";
	
    private static final String LOG_EXTENSION ="."+"txt";
	private static final String DIGIFIT_DEBUG_LOG_ARCHIVE =  "debug_log";


	private static final Lock queueLock = new ReentrantLock();
	
	private static boolean debugMode = false;
	
	private static DebugLog instance = null;
	
	/**
	 * Set after the first failed write; from then on logString drops every entry for the life of
	 * this instance, since nothing here clears it.
	 */
	private boolean inUSBMassStorageMode = false;
	
	private Context context = null;

	private static String appVersion;
	
	private static String appName;
	
	private SimpleDateFormat dateFormatter;
	
	private DebugLog(Context context)
	{
		this.context = context.getApplicationContext();
		// With the UTC zone set below, the Z pattern always prints +0000, so entries sort
		// correctly as plain text.
		dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public static DebugLog getInstance(Context context)
	{
		// Lazy and unsynchronised; the context matters only on the first call, and its application
		// context is kept so an activity is not retained.
		if (instance==null)
			instance = new DebugLog(context);
		return instance;
	}
		
	public static DebugLog getInstance(Context context, String appName, String appVersion, boolean debugMode)
	{
		// These statics are overwritten on every call, even when the instance already exists.
		setAppName(appName);
		setAppVersion(appVersion);
		setDebugMode(debugMode);
		if (instance==null)
			instance = new DebugLog(context);
		return instance;
	}
	private static void setAppName(String n)
	{
		appName = n;
	}
	private static void setAppVersion(String v)
	{
		appVersion = v;
	}
	private static void setDebugMode(boolean b)
	{
		debugMode = b;
	}
	
	public void clearLog()
	{
		removeFiles();
	}
	
	private void logString(String log, String domain, String filename)
	{
		// Checked for each entry, so changing the DeviceConfig setting takes effect at once; the
		// call also creates DeviceConfig if it does not exist yet.
		if (! DeviceConfig.getInstance(context).isDebugLoggingEnabled() || inUSBMassStorageMode)
			return;
		String currentTime = dateFormatter.format(new Date());
		// Example: domain "Sync" and text "done" become "<timestamp> Sync: done" followed by a
		// newline.
		log =  currentTime + " " + domain + ": " + log + "\n";
		try {
            writeToMainFile(log);
		} catch (Exception ex) {
			Log.e(APP_TAG, "DebugLog: Exception: "+ex);
			inUSBMassStorageMode = true;
		};

	}

	private void writeToMainFile(String log) throws Exception {
			
		if (log==null) {
			Log.i(APP_TAG, "DebugLog: writeLogEntryToFile"+"() : log is null!");
			return;
		}
		queueLock.lock();
		// Created on first use and opened in append mode, so entries from earlier runs stay in the
		// file until clearLog deletes it.
		if (mainFile==null) 
	        mainFile   = new File(Environment.getExternalStorageDirectory(), DIGIFIT_DEBUG_LOG_ARCHIVE+LOG_EXTENSION);
		if (mainFileWriter==null) 
			mainFileWriter = new FileWriter(mainFile, true);

		mainFileWriter.write(log);
		// Flushed per entry so the file is current if the process dies or the file is mailed right
		// away.
		mainFileWriter.flush();
		queueLock.unlock(); 		
	}
	
	/**
	 * Closes and drops the writer before deleting the file, so the next entry opens a new one;
	 * any exception is only logged.
	 */
	private void removeFiles() {
		try {
			mainFileWriter.close();
			mainFileWriter = null;
			mainFile.delete();
		} catch (Exception e) {
			Log.i(APP_TAG, "DebugLog: Exception removing debug log file! : "+ e);				
		}
	}	
	
	/**
	 * Both stay null until the first entry is written; the send methods attach the file only when
	 * mainFile is set.
	 */
	private FileWriter mainFileWriter;
	private File mainFile;
	
	
public static void d(String domain, String string)
{
	// Logcat output depends only on debugMode, while file output depends on the instance and
	// DeviceConfig, so either can happen without the other.
	if (debugMode)
		Log.d(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, null);
	
}
public static void d(String domain, String string, String filename)
{
	if (debugMode)
		Log.d(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, filename);
	
}
public static void i(String domain, String string)
{
	if (debugMode)
		Log.i(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, null);
	
}
public static void i(String domain, String string, String filename)
{
	if (debugMode)
		Log.i(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, filename);
	
}
public static void e(String domain, String string)
{
	if (debugMode)
		Log.e(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, null);
	
}
public static void e(String domain, String string, String filename)
{
	if (debugMode)
		Log.e(APP_TAG, domain+": "+string);
	if (instance!=null)
		instance.logString(string, domain, filename);
	
}

/**
 * Reads the file from the static instance rather than from this object; with no entry written yet,
 * the attachment list is empty.
 */
public void sendDebugLogging(Context context) {
	Intent result = new Intent (Intent.ACTION_SEND_MULTIPLE);
	// Needed because the context may not be an activity.
	result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	result.putExtra(Intent.EXTRA_EMAIL, new String[] {"logs@example.com"});
	result.putExtra(Intent.EXTRA_SUBJECT, appName + " Debug Log");
	result.putExtra(Intent.EXTRA_TEXT, appName + " Android Version: " + appVersion + " debug log is attached.");

    ArrayList<Uri> uris = new ArrayList<Uri>();
	if (instance!=null && instance.mainFile!=null)
		uris.add(Uri.fromFile(instance.mainFile));
    result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	result.setType("multipart/mixed");

	context.startActivity(Intent.createChooser(result, "Email Log:"));
}
public void sendCrashLogging(Context context) {
	StringBuilder log = new StringBuilder();
	try {
		 
		  // "-d" dumps the current buffer and exits, so the read loop below ends instead of
		  // waiting for new lines.
		  String cmd[] = {"logcat", "-d", "AndroidRuntime:E *:S"};  
		  Process process = Runtime.getRuntime().exec(cmd);
		  BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		  String line = "";
		  log = new StringBuilder();
		  while ((line = bufferedReader.readLine()) != null) {
		    log.append(line);
		    log.append("\n");
		  }
		} catch (IOException e) {
		}
		
		Intent result = new Intent(android.content.Intent.ACTION_SEND);
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		result.putExtra(Intent.EXTRA_EMAIL, new String[] {"logs@example.com"});
		result.putExtra(Intent.EXTRA_SUBJECT, appName + " Crash Log for Version: " +  appVersion);
		result.putExtra(Intent.EXTRA_TEXT, log.toString());
		result.setType("multipart/mixed");
		context.startActivity(Intent.createChooser(result, "Email Log:"));
}

/**
 * Merges the debug and crash mails into one: app name and version, collectPhoneInfo, the logcat
 * dump, and the debug file as an attachment. Being static, it works without an instance, but then
 * nothing is attached.
 */
public static void sendFullReport(Context activity) {
        
		StringBuilder log = new StringBuilder();
		try {

			String cmd[] = { "logcat", "-d", "AndroidRuntime:E *:S" };
			Process process = Runtime.getRuntime().exec(cmd);
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = "";
			log = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
				log.append("\n");
			}
		} catch (IOException e) {
		}
		catch (SecurityException e1) {
		}

		Intent result = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		result.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "logs@example.com" });
		result.putExtra(Intent.EXTRA_SUBJECT, appName + " Report for Version: "
				+ appVersion);	

		result.putExtra(Intent.EXTRA_TEXT, "APP: " + appName + " " + appVersion + "\n" +
				"DEVICE INFORMATION: " + "\n" + 
				collectPhoneInfo() + "\n" + 
				"CRASH LOGGING: " + "\n" +
				log.toString());
        ArrayList<Uri> uris = new ArrayList<Uri>();
    	if (instance!=null && instance.mainFile!=null)
    		uris.add(Uri.fromFile(instance.mainFile));
		
		result.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		result.setType("multipart/mixed");
		activity.startActivity(Intent.createChooser(result, "Email Log:"));
}



public static String collectPhoneInfo(){   
    // One label per line; the VERSION line joins release, SDK level and codename with " | ", for
    // example "VERSION: 9 | 28 | REL".
    return String.format("BRAND: %s\nDEVICE: %s\nBOARD: %s\nDISPLAY: %s\nMODEL: %s\nPRODUCT: %s\nVERSION: %s | %s | %s\n",
        Build.BRAND, Build.DEVICE, Build.BOARD, Build.DISPLAY, Build.MODEL, Build.PRODUCT, Build.VERSION.RELEASE ,Build.VERSION.SDK_INT, Build.VERSION.CODENAME);
}   
	
}
