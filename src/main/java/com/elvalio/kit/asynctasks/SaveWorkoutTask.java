/*
 * Saves a Workout either to a local file or to the cloud, and reports to a listener. The listener
 * must not be null, because every callback is invoked without a check. Before saving, a missing
 * start time is rebuilt as the current time minus the elapsed seconds. A workout with a temporary
 * id is written by JsonStreamer, and its callbacks report whether the save finished or failed. Any
 * other workout sends the JSON edits given to setWorkoutEdits, together with its workout type, to
 * the notes-edit endpoint. setWorkoutEdits must be called before execute, or null is sent as the
 * edits.
 */
package com.elvalio.kit.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.json.JsonStreamerListener;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.util.DateUtil;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutTypeDefManager;
import com.elvalio.kit.workout.WorkoutsCloudAPI;

import java.util.Date;

import org.apache.http.HttpResponse;

public class SaveWorkoutTask extends AsyncTask<Void, Void, Boolean> implements HttpConnection.HttpListener, JsonStreamerListener {

	private static final String TAG = "SaveWorkoutTask";
	
	public interface SaveWorkoutTaskInterface {
		public void onSaveStarted();
		public void onSaveFinished();
		public void onSaveCancelled();
		public void onSaveError(String errorMessage);
	}
	
	private Context context;
	private SaveWorkoutTaskInterface listener;
	
	private Workout workout;
	/**
	 * Holds the JSON of the user's changes; it stays null until setWorkoutEdits is called and is
	 * only used on the cloud path.
	 */
	private String workoutEditsInJson;
	
	public SaveWorkoutTask(Context c, SaveWorkoutTaskInterface listener, Workout w)
	{
		this.context = c.getApplicationContext();
		this.listener = listener;
		this.workout = w;
	}
	
	public void setWorkoutEdits(String jsonWorkoutEdits)
	{
		this.workoutEditsInJson = jsonWorkoutEdits;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.listener.onSaveStarted();
	}
	
	@Override
	protected Boolean doInBackground(Void... empty) 
	{
		Boolean success = false;
		if (this.workout == null)
		{
			success = false; //return false so onPostExecute doesn't call the listener
		} else
		{
			if (this.workout.getStartTime() == null)
			{
				DebugLog.e(TAG, "Workout with id: "+this.workout.getWorkoutId()+" has a null startTime! Resolving error");
				// For example, with 600 elapsed seconds the start time is set 600000 ms before
				// now.
				Date newStartTime = DateUtil.addTimeInterval(new Date(), -(this.workout.getElapsedSeconds()*1000));
				this.workout.setStartTime(newStartTime);
			}
		
			if (this.workout.isWorkoutIdTemporary())
			{
				JsonStreamer streamer = new JsonStreamer(this.context, this);
				streamer.writeJsonObjectToFile(this.workout);
				success = false; //return false so onPostExecute doesn't call the listener
			} else
			{
				WorkoutsCloudAPI api = new WorkoutsCloudAPI(this.context, this);
				String user = ElvalioAccount.getInstance(this.context).getDeviceId();
				String workoutType = String.valueOf(this.workout.getWorkoutType());
				String titleForCustomWorkoutType = null;
				// Original types are sent as their own type number; any other type definition is
				// sent as a custom type.
				if (!WorkoutTypeDefManager.isWorkoutTypeDefinitionAnOriginalWorkoutType(this.workout.getWorkoutTypeDef()))
				{
					// custom workout types are sent as type 1024 along with their title
					workoutType = String.valueOf(1024);
					titleForCustomWorkoutType = this.workout.getWorkoutTypeDef().getTitle();
				}
				HttpResponse response = api.postNotesEdit(user, this.workout.getWorkoutId(), this.workoutEditsInJson, workoutType, titleForCustomWorkoutType);
				
				// A null response has already raised onHttpError; a rejected edit is reported here.
				if (response == null)
					success = false;
				else
				{
					if (WorkoutsCloudAPI.handleNotesEditServerResponse(response))
						success = true;
					else
					{
						success = false; // return false so onPostExecute doesn't call the listener
						// This call runs on the background thread, unlike onSaveFinished from
						// onPostExecute.
						this.listener.onSaveError("The server refused the edit");
					}
				}
			}
		}
		return success;
	}
		
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// Only a cloud save the server accepted gets here with true; local writes report
		// completion through onStreamComplete instead.
		if (success) this.listener.onSaveFinished();
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.listener.onSaveCancelled();
	}
	
	//HttpListener Interface
	@Override
	public void onConnectionEstablished()
	{
	}
	
	@Override
	public void onHttpError(String errorMessage)
	{
		this.listener.onSaveError("onHttpError: "+errorMessage);
	}
	
	//JsonStreamerListener Interface
	@Override
	public void onStreamComplete() 
	{
		// Completion of the local file write for a workout with a temporary id.
		this.listener.onSaveFinished();
	}

	@Override
	public void onStreamFailed(String errorMessage) 
	{
		this.listener.onSaveError("onFileIOFailed: "+errorMessage);
	}
	
	@Override
	public void onProgress(int percentComplete)
	{
	}
}
