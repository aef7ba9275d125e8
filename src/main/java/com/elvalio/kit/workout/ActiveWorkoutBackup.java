package com.elvalio.kit.workout;

import android.content.Context;

import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.profile.Profile;
import com.elvalio.kit.targetzones.TargetHeartZoneSetList;
import com.elvalio.kit.util.DateUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

/**
 * Provides a means of persisting ongoing {@link ActiveWorkout}
 * data locally to temporary files so it is not lost in the event of a
 * crash or unexpected termination of an active workout.
 * <p/>
 * This class stores permanent data about the workout (type def, title, etc) plus
 * inside bundles with the snapshot information (bpm/mph/lat/lon/etc)
 */
public class ActiveWorkoutBackup {
	
	public static final String TAG = "ActiveWorkoutBackup";
	
	private static final String CSV_FILE_PATH = "digifit_csv_backup";
	
	private static FileOutputStream csvStream;

	/**
	 * @param ctx
	 * @return Returns true if the backup file exists
	 */
	public static boolean doesBackupExist(Context ctx) { 
		if (ctx != null) {
			boolean fileExists = false;
			String[] list = ctx.fileList();
			// The backup is found by its name among the app's private files.
			for (int i = 0; i<list.length; i++)
				if (list[i].equals(CSV_FILE_PATH))
					return true;
			return fileExists;
		} else {
			return false;
		}
	}
	
	/**
	 * Replaces the existing backup file (if it exists) with a new one,
	 * then writes information about the type def / summary information.
	 * 
	 * @param ctx
	 * @param workout
	 */
	public static void openWorkoutBackupFile(Context ctx, Workout workout) {
		DebugLog.i(TAG, "opening backup file");
		lastWrittenSnapshot = 0;
		/**
		 * MODE_PRIVATE - means that each time we re-write the file
		 * by effectively deleting it and creating it a new.
		 */
		try {
			// MODE_PRIVATE truncates any existing backup, so a new workout starts with a fresh
			// header line.
			csvStream = ctx.openFileOutput(CSV_FILE_PATH, Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			DebugLog.e(TAG, "FileNotFoundException: " + e);
		}
		
		// now append the top line of the backup file with the workout metadata:
		// start time, workout id, workout type, workout type title (if other workout)
		StringBuilder workoutHeaderInfo = new StringBuilder();
		String startTime = DateUtil.formatDate(workout.startTime);
		
		workoutHeaderInfo.append(startTime + ",");
		workoutHeaderInfo.append(workout.workoutId + ",");
		
		// if the workout is a default type, then it is saved with its int.
		// if not, it is saved as an other workout so the int workout type is
		// 1024 and the type name is saved in the last field
		// of the backup file
		int workoutTypeValue = workout.workoutType;
		if (!WorkoutTypeDefManager.isWorkoutTypeDefinitionAnOriginalWorkoutType(workout
				.getWorkoutTypeDef())) {
			// 1024 marks a workout type that is not an original one. Only in that case is the type
			// title written as a fourth field, which restore uses to look the definition up again.
			workoutTypeValue = 1024;
		}
		workoutHeaderInfo.append("" + workoutTypeValue);
		
		if (workoutTypeValue == 1024) {
			workoutHeaderInfo.append("," + workout.getWorkoutTypeDef().title);
		}
		
		workoutHeaderInfo.append("\n");
		
		DebugLog.i(TAG, "appending workout info to backup: " + workoutHeaderInfo.toString());
		try {
			csvStream.write(workoutHeaderInfo.toString().getBytes());
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
		}
	}

	/**
	 * Closes and deletes the backup CSV file.
	 * 
	 * @param ctx
	 * @param ongoingWorkout
	 */
	public static void closeWorkoutBackupFile(Context ctx, ActiveWorkout ongoingWorkout) {
		try {
			csvStream.flush();
			csvStream.close();
		} catch (IOException e) {
			DebugLog.e(TAG, "IOException: " + e);
		}
		// The file is deleted after the stream is closed, even if flushing or closing failed.
		ctx.deleteFile(CSV_FILE_PATH);
		DebugLog.i(TAG, "closeWorkoutBackupFile(): Backup Deleted");
	}
	
	/**
	 * Index of the next snapshot to be written, set and used in appendWorkoutData
	 */
	private static int lastWrittenSnapshot = 0;
	
	/**
	 * Appends updates to the workout CSV backup file -- lines after the first
	 * one containing the used data models and the data for the active workout.
	 * 
	 * @param workout
	 */
	static void appendWorkoutData(Workout workout) {
		StringBuilder workoutCSVLine = new StringBuilder();
		int i=0;
		for (i=lastWrittenSnapshot; i<workout.getSnapshotArray().size(); i++) {
			// Each snapshot becomes two lines, its key list and then its values.
			// restoreWorkoutFromCSVBackup relies on this pairing when it reads lines two at a
			// time.
			workoutCSVLine.append(getSnapshotDataModel(workout.getSnapshotArray().get(i)));
			workoutCSVLine.append(snapshotToCSV(workout.getSnapshotArray().get(i)));
		}
		// This static counter carries over between calls of one workout, so each call writes only
		// the snapshots added since the previous one.
		lastWrittenSnapshot=i;
			
		// The string is empty when no snapshots were added since the last call, so nothing is
		// written.
		if (workoutCSVLine.toString().equals(""))
			DebugLog.i(TAG, "no data");
		else {
			DebugLog.i(TAG, "appending: " + workoutCSVLine.toString());
			try {
				csvStream.write(workoutCSVLine.toString().getBytes());
			} catch (IOException e) {
				DebugLog.e(TAG, "IOException: " + e);
			}
		}
	}

	/**
	 * The main method that triggers the restoration of the workout from the CSV file.
	 * 
	 * @param ctx
	 */
	public static void restoreWorkoutFromCSVBackup(Context ctx) {
		DebugLog.i(TAG, "restoreWorkoutFromCSVBackup");
		Scanner scan;
		try {
			scan = new Scanner(ctx.openFileInput(CSV_FILE_PATH));
		} catch (FileNotFoundException e) {
			DebugLog.e(TAG, "FileNotFoundException: " + e);
			return;
		}
		DebugLog.i(TAG, "file open");
		Workout w = new Workout(ctx);
		DebugLog.i(TAG, "getting info");
		String nextLine = scan.nextLine();
		
		// now we have a String for the key info -- parse it...
		String[] infoarr = nextLine.split(",");
		// This pattern has to match what DateUtil.formatDate wrote in the header line.
		w.startTime = DateUtil.dateFromString(infoarr[0], "yyyy-MM-dd'T'HH:mm:ss");
		w.dateUTC = DateUtil.formatDateUTC(w.startTime);
		w.workoutId = infoarr[1];
		w.workoutType = Integer.parseInt(infoarr[2]);
		
		// Only 1024 lines carry the fourth field, so infoarr[3] is read only in this branch.
		if (w.workoutType == 1024) {
			// other workout: look up the type definition by its saved title
			String custWorkoutName = infoarr[3];
			WorkoutTypeDef wdef = WorkoutTypeDefManager.getWorkoutTypeDefinitionForWorkoutTypeTitle(custWorkoutName);
			w.setWorkoutType(wdef);
		}
		
		DebugLog.i(TAG, "getting snapshots");
		try {
			// A file cut off after a key line makes the second nextLine throw. The catch below
			// keeps the snapshots already read and still restores the workout.
			while (scan.hasNextLine()) {
				// get the data model..
				String modelname = scan.nextLine();
				String datamodel = scan.nextLine(); // snapshot info
	
				// convert to an array
				String[] model = modelname.split(",");
				String[] snapshot = datamodel.split(",");
				
				WSnapshot snap = snapshotFromCSV(model, snapshot);
				w.getSnapshotArray().add(snap);
			}
			DebugLog.i(TAG, "snapshotsfinished");
		} catch (NoSuchElementException e) {
			DebugLog.e(TAG, "NoSuchElementException: " + e);
		}

		restoreLocalWorkout(ctx, w);
	}

	/**
	 * Prepares data model (just a list of keys in a comma separated form)
	 * for CSV backup file format, terminated by a newline character.
	 * 
	 * @param snap
	 * @return CSV list of workout snapshot keys
	 */
	private static String getSnapshotDataModel(WSnapshot snap) {
		StringBuilder s = new StringBuilder();
		
		// The key order here must match snapshotToCSV exactly, because snapshotFromCSV pairs keys
		// and values by position. A snapshot with only BPM and elapsed time gives the line
		// "currBPM,elapsedSeconds" followed by a line with its two values.
		if (snap.altitude != -999999)
			s.append("altitude,");
		if (snap.calories != -1)
			s.append("calories,");
		if (snap.currBPM != -1)
			s.append("currBPM,");
		if (snap.currMPH != -1)
			s.append("currMPH,");
		if (snap.elapsedSeconds != -1)
			s.append("elapsedSeconds,");
		if (snap.miles != -1)
			s.append("miles,");
		if (snap.latitude != -1)
			s.append("latitude,");
		if (snap.longitude != -1)
			s.append("longitude,");
		
		// If no field of the snapshot is recorded, the builder is empty here and deleteCharAt(-1)
		// throws, so every snapshot written must carry at least one recorded field.
		s.deleteCharAt(s.length()-1); // remove terminating comma
		
		s.append("\n");
		return s.toString();
	}

	/**
	 * @param snap 
	 * @return Returns a comma separated list of the snapshot data fields so long as they have been recorded (i.e. heartrate if there is no HR monitor, lat/long if no GPS, etc.)
	 */
	private static String snapshotToCSV(WSnapshot snap) {
		StringBuilder s = new StringBuilder();
		
		// These checks and their order must stay in step with getSnapshotDataModel, so that each
		// value sits under its key.
		if (snap.altitude != -999999)
			s.append(snap.altitude + ",");
		if (snap.calories != -1)
			s.append(snap.calories + ",");
		if (snap.currBPM != -1)
			s.append(snap.currBPM + ",");
		if (snap.currMPH != -1)
			s.append(snap.currMPH + ",");
		if (snap.elapsedSeconds != -1)
			s.append(snap.elapsedSeconds + ",");
		if (snap.miles != -1)
			s.append(snap.miles + ",");
		if (snap.latitude != -1)
			s.append(snap.latitude + ",");
		if (snap.longitude != -1)
			s.append(snap.longitude + ",");
		
		s.deleteCharAt(s.length()-1); // remove terminating comma
		
		s.append("\n");
		return s.toString();
	}

	/**
	 * Parses Snapshot data passed in as Strings 
	 * @param model
	 * @param snapshot
	 * @return Returns parsed WSnapshot created from parsing the CSV backup file snapshot data
	 */
	private static WSnapshot snapshotFromCSV(String[] model, String[] snapshot) {
		WSnapshot snap = new WSnapshot();
		
		// The loop is bounded by the value count, and each value is read using the key at the same
		// index in model.
		for (int i=0; i<snapshot.length; i++) {
			try {
				// each value is interpreted according to the key at the same position in the data model
				if (model[i].equals("altitude")) {
					snap.altitude = Float.parseFloat(snapshot[i]);
				} else if (model[i].equals("calories")) {
					snap.calories = Float.parseFloat(snapshot[i]);
				} else if (model[i].equals("currBPM")) {
					snap.currBPM = Float.parseFloat(snapshot[i]);
				} else if (model[i].equals("currMPH")) {
					snap.currMPH = Float.parseFloat(snapshot[i]);
				} else if (model[i].equals("elapsedSeconds")) { 
					DebugLog.i(TAG, model[i] + " " + snapshot[i]);
					snap.elapsedSeconds = Integer.parseInt(snapshot[i]);
				} else if (model[i].equals("miles")) {
					snap.miles = Float.parseFloat(snapshot[i]);
				} else if (model[i].equals("latitude")) {
					snap.latitude = Double.parseDouble(snapshot[i]);
				} else if (model[i].equals("longitude")) {
					snap.longitude = Double.parseDouble(snapshot[i]);
				}
			} catch (NumberFormatException nfe) {
				// A value that fails to parse is logged and left at WSnapshot's default, and the
				// rest of the line is still read.
				DebugLog.e(TAG, "Error parsing snapshot: culprit -> " + model[i] + " with value "
						+ snapshot[i]);
			}
		}
		
		return snap;
	}

	/**
	 * @param ctx
	 * @param workout
	 * 
	 * Rebuilds the workout summary from its snapshots, adds it to the workout history,
	 * writes it as json and deletes the backup file.
	 */
	private static void restoreLocalWorkout(Context ctx, Workout workout) {
		DebugLog.i(TAG, "restoreLocalWorkout()");
		
		ArrayList<WSnapshot> snaparray = workout.getSnapshotArray();
		workout.altitudeMax = workout.altitudeMin = -999999;
		for (int i=0; i<snaparray.size(); i++) {
			WSnapshot snap = snaparray.get(i);
			// The starting altitude is taken only from the first snapshot, and only when that
			// snapshot recorded altitude.
			if (i==0) { // save first altitude
				if (snap.altitude != -999999)
					workout.altitudeStart = snap.altitude;
			}
			
			if (snap.altitude != -999999 && (workout.altitudeMax == -999999 || snap.altitude > workout.altitudeMax)) {
				workout.altitudeMax = snap.altitude;
			}
			
			if (snap.altitude != -999999 && (workout.altitudeMin == -999999 || snap.altitude < workout.altitudeMin)) {
				workout.altitudeMin = snap.altitude;
			}
			
			// bpmReadCount counts only snapshots that recorded BPM, so totalBeats divided by it
			// averages real readings only.
			if (snap.currBPM!=-1) {
				workout.bpmReadCount++;
				workout.totalBeats += snap.currBPM;
				if (workout.maxBPM < snap.currBPM)
					workout.maxBPM = snap.currBPM;
			}
			
			if (snap.altitude != -999999) {
				// set ending altitude
				workout.altitudeEnd = snap.altitude;
			}
			
			// Snapshots are in time order, so the last recorded elapsed time, calories and
			// distance become the workout totals.
			if (snap.elapsedSeconds != -1)
				workout.elapsedSeconds = snap.elapsedSeconds;
			
			if (snap.calories != -1)
				workout.calories = snap.calories;
			
			if (snap.miles != -1)
				workout.distance = snap.miles;

		}
		
		// set the current zone set from the users profile
		String strHRZId = Profile.getInstance(ctx).getDefaultHeartRateZoneSetId();
		workout.setTargetHeartZoneSet(TargetHeartZoneSetList.getInstance(ctx).getZoneSetById(strHRZId));

		// add to history and write json...
		WorkoutHistory wh = WorkoutHistory.getInstance(ctx);
		wh.addWorkout(workout);
		
		JsonStreamer jsonStreamer = new JsonStreamer(ctx, null);
		jsonStreamer.writeJsonObjectToFile(workout);
		
		// The backup is removed only after the workout is added to history and written as json. A
		// failure before this point leaves the file in place for another restore.
		ctx.deleteFile(CSV_FILE_PATH);
	}
}
