/*
 * Deletes one workout off the UI thread and reports the outcome to an optional listener. A workout
 * created since the last sync is removed from the local WorkoutHistory only. Any other workout is
 * sent to the cloud delete endpoint, and the server response decides success. On success,
 * onPostExecute removes the workout from the cloud entries of WorkoutHistory and clears the cached
 * activity bests and summaries unless its id starts with "TID". Errors that WorkoutsCloudAPI
 * raises through onHttpError are forwarded to the listener as well, on top of the "Error Deleting"
 * report from onPostExecute when success is false.
 */
package com.elvalio.kit.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.elvalio.app.model.activitybests.ActivityBestsList;
import com.elvalio.app.model.activitysummary.ActivitySummaryList;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.network.HttpConnection;
import com.elvalio.kit.workout.WorkoutHistory;
import com.elvalio.kit.workout.WorkoutSummary;
import com.elvalio.kit.workout.WorkoutsCloudAPI;

import org.apache.http.HttpResponse;

public class DeleteWorkoutTask extends AsyncTask<Void, Void, Boolean> implements HttpConnection.HttpListener {

	private Context context;
	private DeleteWorkoutTaskInterface listener;
	private WorkoutSummary summary;
	
	public interface DeleteWorkoutTaskInterface {
		public void onDeleteStarted();
		public void onDeleteFinished();
		public void onDeleteCancelled();
		public void onDeleteError(String errorMessage);
	}
	
	public DeleteWorkoutTask(Context c, DeleteWorkoutTaskInterface listener, WorkoutSummary ws)
	{
		// The application context is kept so the task does not hold a reference to the caller's
		// Activity while the background work runs.
		this.context = c.getApplicationContext();
		this.listener = listener;
		this.summary = ws;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (this.listener != null) this.listener.onDeleteStarted();
	}
	
	@Override
	protected Boolean doInBackground(Void... empty) 
	{
		Boolean success = false;
		if (this.summary == null)
			success = false; //guard against a null workout summary
		else if (this.summary.isNewWorkoutSinceLastSync())
		{
			//delete new workouts locally
			WorkoutHistory wh = WorkoutHistory.getInstance(this.context);
			wh.removeLocalWorkout(this.summary.workoutId);
			success = true;
		} else 
		{ //delete downloaded online workouts via http connection
			String user = ElvalioAccount.getInstance(this.context).getDeviceId();
			WorkoutsCloudAPI api = new WorkoutsCloudAPI(this.context, this);
			HttpResponse response = api.postWorkoutDelete(user, this.summary.workoutId);
			// A null response leaves success false, so onPostExecute reports "Error Deleting".
			if (response != null)
			{
				success = WorkoutsCloudAPI.handleWorkoutDeleteServerResponse(response);	
			}
		}
		return success;
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		// doInBackground only returns true or false here, so unboxing the Boolean cannot fail.
		if (success)
		{
			//remove from WorkoutHistory
			WorkoutHistory.getInstance(context).removeCloudWorkout(summary.workoutId, true);

			// clear both activity summary and activity bests unless the workout id starts with "TID"
			if(!summary.workoutId.startsWith("TID")){
				ActivityBestsList bestsList = ActivityBestsList.getInstance(context);
				bestsList.clear();
				ActivitySummaryList summaryList = ActivitySummaryList.getInstance(context);
				summaryList.clear();
			}
			
			if (this.listener != null) this.listener.onDeleteFinished();
		} else
		{
			if (this.listener != null) this.listener.onDeleteError("Error Deleting");
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.listener != null) this.listener.onDeleteCancelled();
	}
	
	@Override
	public void onConnectionEstablished()
	{
	}
	
	@Override
	public void onHttpError(String errorMessage)
	{
		if (this.listener != null) this.listener.onDeleteError("onHttpError: "+errorMessage);
	}
}
