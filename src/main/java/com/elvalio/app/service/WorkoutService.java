/*
 * Keeps a workout running as a foreground service with an ongoing notification. Each start request
 * carries a "ViewType" int extra. onStartCommand resolves that extra to a WorkoutTypeDef and picks
 * the large and small icons for it. showNotification then builds the notification from those
 * fields and calls startForeground. Tapping the notification reopens WorkoutActivity with the same
 * type, and onDestroy cancels the notification by the same R.string.name id used as its foreground
 * id.
 */
package com.elvalio.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.elvalio.app.R;
import com.elvalio.app.activity.WorkoutActivity;
import com.elvalio.app.app.ElvalioWorkoutTypes;
import com.elvalio.kit.app.AppBuild;
import com.elvalio.kit.development.DebugLog;
import com.elvalio.kit.workout.WorkoutTypeDef;
import com.elvalio.kit.workout.WorkoutTypeDefManager;

public class WorkoutService extends Service {
	
	private static final String TAG = "WorkoutService";
	
	private NotificationManager nm;
	private WorkoutTypeDef workoutType;
	private int icon;
	private int smallIcon;

	/**
	 * Returning null means clients can only start this service, not bind to it.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can redeliver a start with a null intent after restarting the process. With
		// no extra to read, nothing is set up and only the default start result is returned.
		if(intent == null) {
			DebugLog.e(TAG, "Intent service null. Has the process been killed in an awkward way?");
			return super.onStartCommand(intent, flags, startId);
		}
		// All three fields must be set before showNotification runs, since it reads each of them.
		workoutType = WorkoutTypeDefManager.getWorkoutTypeDefinition(intent.getExtras().getInt("ViewType"), 0);
		icon = ElvalioWorkoutTypes.getImageResourceByWorkoutType(this, workoutType);
		smallIcon = ElvalioWorkoutTypes.getSmallImageResourceByWorkoutType(this, workoutType);
		showNotification();
	    return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		DebugLog.i(TAG, "onDestroy()");
        nm.cancel(R.string.name);
        super.onDestroy();
	}
	
	private void showNotification() {
		DebugLog.i(TAG, "showNotification()");

		Intent i = new Intent(this, WorkoutActivity.class);
	    i.putExtra("ViewType", workoutType.getWorkoutType());
	    // With WorkoutActivity's singleTop launch mode, the running workout comes back to the front
	    // (screens opened over it close) instead of a second instance starting.
	    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

	    Notification.Builder notificationBuilder = new Notification.Builder(this)
	      .setTicker("Workout started!")
	      .setWhen(System.currentTimeMillis())
	      .setContentTitle(AppBuild.getAppName())
	      .setContentText("Current workout in progress.")
	      .setContentIntent(contentIntent)
	      .setSmallIcon(smallIcon)
	      .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), icon));
	    Notification notification = notificationBuilder.getNotification();

	    startForeground(R.string.name, notification);
	}

}
