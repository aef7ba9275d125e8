/*
 * Checks that a workout upload added to SyncQueue is still pending after the queue's kept state is
 * dropped, as on a restart: the fresh queue must report exactly one pending transaction for that
 * workout id.
 */
package com.elvalio.kit.weblocker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.workout.WorkoutSyncOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncQueueReloadTest
{
	@Test
	public void aQueuedWorkoutUploadIsStillQueuedAfterARestart() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(SyncQueue.class);
		SyncQueue.add(new WorkoutSyncOperation("TID1700000000", "A"), app);

		NewProcess.forget(SyncQueue.class);
		assertEquals(1, SyncQueue.getPendingTransactionCountForID("TID1700000000", app));
	}
}
