/*
 * Loads the full data for a workout described by a WorkoutSummary into a Workout and hands it to
 * an optional listener. onPreExecute seeds the Workout with the summary's id and elapsed seconds,
 * or cancels the task when there is no summary. A workout not yet synced is streamed from a local
 * file by JsonStreamer, and its completion, failure and progress arrive through the
 * JsonStreamerListener callbacks. Any other workout's snapshots are downloaded through
 * WorkoutsCloudAPI, and completion is delivered by onPostExecute. Because each path reports
 * completion through a different route, doInBackground returns true only for a download that
 * parsed without exceptions.
 */
package com.elvalio.kit.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.json.JsonStreamer;
import com.elvalio.kit.json.JsonStreamerListener;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.workout.Workout;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutsCloudAPI;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.http.HttpResponse;

public class LoadWorkoutTask extends AsyncTask<Void, Integer, Boolean> implements HttpConnection.HttpListener, JsonStreamerListener {
	
	public interface LoadWorkoutTaskInterface {
		public void onLoadStarted();
		public void onLoadProgress(int percentComplete);
		public void onLoadFinished(Workout w);
		public void onLoadCancelled();
		public void onLoadError(String errorMessage);
		//HttpListener Methods
		public void onConnectionEstablished();
	}
	
	private static final String TAG = "LoadWorkoutTask";
	
	private Context context;
	private LoadWorkoutTaskInterface listener;
	private WorkoutSummary summary;
	
	/**
	 * Created in onPreExecute and filled in doInBackground; AsyncTask runs these in order, so the
	 * background code always sees the seeded id and elapsed seconds.
	 */
	private Workout workout;
	
	public LoadWorkoutTask(Context c, LoadWorkoutTaskInterface listener, WorkoutSummary ws)
	{
		this.context = c.getApplicationContext();
		this.listener = listener;
		this.summary = ws;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.summary != null)
		{
			this.workout = new Workout(this.context);
			this.workout.setWorkoutId(this.summary.workoutId);
			this.workout.setElapsedSeconds(this.summary.elapsedSeconds);
			if (this.listener != null) this.listener.onLoadStarted();
		} else
		{
			// Cancelling before the work starts sends onLoadCancelled to the listener instead of
			// onLoadStarted; doInBackground also guards against the null summary.
			this.cancel(false);
		}
	}
	
	@Override
	protected Boolean doInBackground(Void... empty)
	{
		Boolean success = false;
		if (this.summary == null)
			success = false; //guard against a null workout summary
		else if (this.summary.isNewWorkoutSinceLastSync())
		{
			//read new workouts from the local file
			this.onConnectionEstablished();
			// The streamer fills this.workout and reports through onStreamComplete, onStreamFailed
			// and onProgress, so the finished or error callback for local loads comes from there.
			JsonStreamer streamer = new JsonStreamer(this.context, this);
			streamer.readJsonObjectFromFile(this.workout);
			success = false; //return false so onPostExecute doesn't call the listener
		} else 
		{ //pull down remote workout via http connection
			WorkoutsCloudAPI api = new WorkoutsCloudAPI(this.context, this);
			String user = ElvalioAccount.getInstance(this.context).getDeviceId();
			HttpResponse response = api.getWorkoutSnapshots(user, this.workout.getWorkoutId());
			if (response == null)
			{
				DebugLog.e(TAG, "Snapshots retrieval failed");
				success = false;
			} else
			{			
				try
				{
					// success is set before parsing, so either caught exception below resets it to
					// false, and onPostExecute then skips onLoadFinished.
					success = true;
					api.handleWorkoutSnapshotsServerResponse(response, this.workout, this);
				} catch (IOException e)
				{
					DebugLog.e(TAG, "IOException: "+e);
					// Routing the exception through onHttpError turns it into an onLoadError for
					// the listener.
					this.onHttpError("IOException: "+e);
					success = false;
				} catch (JsonSyntaxException e)
				{
					DebugLog.e(TAG, "JsonSyntaxException: "+e);
					this.onHttpError("JsonSyntaxException: "+e);
					success = false;
				} finally
				{
					try
					{
						// The finally block consumes the entity whether parsing succeeded or
						// failed, so the response stream is always released.
						response.getEntity().consumeContent();
					} catch (IOException e) {
						DebugLog.e(TAG, "IOException: "+e);
					}
				}
			}
		}
		
		return success;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// onProgress publishes one value at a time, so only the first element is used.
		if (this.listener != null) this.listener.onLoadProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (success)
		{
			if (this.listener != null) this.listener.onLoadFinished(this.workout);
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.listener != null) this.listener.onLoadCancelled();
	}
	
	//HttpListener Interface
	@Override
	public void onConnectionEstablished()
	{
		if (this.listener != null) this.listener.onConnectionEstablished();
	}
	
	@Override
	public void onHttpError(String errorMessage)
	{
		if (this.listener != null) this.listener.onLoadError("onHttpError: "+errorMessage);
	}
	
	//JsonStream Interface
	@Override
	public void onStreamComplete() 
	{
		if (this.listener != null) this.listener.onLoadFinished(this.workout);
	}

	@Override
	public void onStreamFailed(String errorMessage) 
	{
		if (this.listener != null) this.listener.onLoadError("onStreamFailed: "+errorMessage);
	}
	
	@Override
	public void onProgress(int percentComplete) {
		// publishProgress makes onProgressUpdate deliver the percentage to the listener on the UI
		// thread.
		publishProgress(percentComplete);
	}
}
