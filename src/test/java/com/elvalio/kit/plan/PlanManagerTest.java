/*
 * Syncs an account's plan from a stub server through PlanManager and SyncQueue, checks what
 * PlanManager stores, then runs the plan's routine in LiveRoutine. The routine is driven by
 * workout events and a simulated clock. The Delegate logs every routine callback into happened. It
 * answers elapsed-time requests from the elapsed field, which the timer loop advances one second
 * per event.
 */
package com.elvalio.kit.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.account.ElvalioAccount;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.routines.LiveRoutine;
import com.elvalio.kit.routines.RoutineManager;
import com.elvalio.kit.routines.RoutinePhase;
import com.elvalio.kit.routines.RoutineSegment;
import com.elvalio.kit.routines.RoutineTrigger;
import com.elvalio.kit.stories.StoryManager;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncQueueDriver;
import com.elvalio.kit.workout.WorkoutEvent;
import com.elvalio.stubserver.KitApis;
import com.elvalio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlanManagerTest
{
	private StubServer server;
	/**
	 * Routine callbacks in the order they fired, compared whole at the end.
	 */
	private final List<String> happened = new ArrayList<String>();
	/**
	 * Simulated workout seconds. Both the time requests and the action log read this value.
	 */
	private float elapsed;

	@After
	public void stopServer()
	{
		// If the test fails before the server starts, server is still null.
		if (server != null)
			server.stop();
	}

	@Test
	public void theAccountsPlanIsSyncedStoredAndItsRoutineRuns() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NewProcess.forget(DeviceConfig.class, ElvalioAccount.class, SyncQueue.class, PlanManager.class, RoutineManager.class, StoryManager.class);
		server = StubServer.start();
		DeviceConfig.getInstance(app).setBaseAPIUrl(server.baseApiUrl());
		StubServer.Account account = server.createAccount("planner", "secret12", "planner@example.com");
		ElvalioAccount.getInstance(app).setDeviceId(server.openSession(account));
		// The start date is today, so the plan's four weeks have not run out when the test runs.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The plan has three items. The first is a story for week 1. The second is routine phase
		// intervals_1, with a 20 s Run set that has a voice alert at 5 s and a 10 s Walk set. The
		// third is an activity for week 1 Monday whose main set is intervals_1. org.json's lenient
		// parser accepts the unquoted keys and single-quoted strings.
		KitApis.addPlan(account, new JSONObject("{plan_path:'plans|run5k', name:'Run a 5k', plan_type:'MIM', start_date:'" + today + "',"
				+ " item_weeks_length:'4', is_plan_parent_a_group:true, group_pipe_path:'run5k|runners', timestamp:'" + StubServer.now() + "', is_deleted:false, plan_item_list:["
				+ "{item_type:'story', item_path:'plans|run5k|week1', item_schedule:[{week:1, day:'monday'}], item_content:{id:'plans|run5k|week1', headline:'Week one', category:'theme'}},"
				+ "{item_type:'routinephase', item_path:'intervals_1', item_name:'intervals_1', item_content:{title:'Intervals', setList:["
				+ "  {title:'Run', repeats:1, intervalList:[{name:'fast', durationUnits:'timeElapsed', duration:20}], triggerList:[{event:'timeElapsed', threshold:'5', action:'voiceAlert', content:'GO'}]},"
				+ "  {title:'Walk', repeats:1, intervalList:[{name:'easy', durationUnits:'timeElapsed', duration:10}]}]}},"
				+ "{item_type:'activity', item_path:'plans|run5k|day1', item_schedule:[{week:1, day:'monday'}], item_content:{name:'Intervals day', tracker:'Run', main_set:'intervals_1'}}]}"));

		PlanManager plans = PlanManager.getInstance(app);
		// syncOnStartup only queues its request; draining the queue sends it. The single call the
		// server records shows that nothing else was requested.
		plans.syncOnStartup();
		SyncQueueDriver.drain(app);

		assertEquals("[plan/list_all_for_account]", server.calls().toString());
		assertEquals("Run a 5k", plans.getPlans().get(0).getName());
		assertEquals("plans|run5k", plans.getDefaultPlanId());
		assertFalse(plans.hasPlanEnded()); // four weeks from this week's Monday
		// The group id is the part of group_pipe_path after the pipe.
		assertEquals("runners", plans.groupIdForPlan());
		assertEquals("Week one", PlanManager.MIMPlanManager.getThemeStoryForWeek(1).getTitle());
		// Week 1, day 1 returns the activity scheduled for Monday.
		ActivityPlanItem day = plans.getActivityPlanItemsForWeekAndDay(1, 1).get(0);
		assertEquals("Intervals day", day.getName());

		LiveRoutine routine = new LiveRoutine(app, day.getRoutine(app));
		routine.setDelegate(new Delegate());
		// These four events launch and start the phase and its first segment before any timer tick
		// is sent.
		for (WorkoutEvent.WorkoutEventType type : new WorkoutEvent.WorkoutEventType[] { WorkoutEvent.WorkoutEventType.ROUTINEPHASELAUNCHED,
				WorkoutEvent.WorkoutEventType.ROUTINEPHASESTARTED, WorkoutEvent.WorkoutEventType.ROUTINESEGMENTLAUNCHED, WorkoutEvent.WorkoutEventType.ROUTINESEGMENTSTARTED })
			event(routine, type);
		// Each tick adds one second, up to 60, and the loop stops once the phase has completed.
		// The increment still runs after the completing tick, so elapsed ends one past it; that is
		// why the check below subtracts 1.
		for (elapsed = 1; elapsed <= 60 && !happened.contains("phase complete"); elapsed++)
			event(routine, WorkoutEvent.WorkoutEventType.WORKOUTTIMER);
		assertEquals("[phase launched intervals_1, phase started, segment launched Run, segment started Run, action GO at 5, "
				+ "segment complete Run, segment changed Walk, segment launched Walk, segment started Walk, segment complete Walk, phase complete]",
				happened.toString());
		assertEquals(40, (int) elapsed - 1); // 20 s run and 10 s walk, each with its 5 s transition
	}

	private static void event(LiveRoutine routine, WorkoutEvent.WorkoutEventType type)
	{
		WorkoutEvent event = new WorkoutEvent();
		event.setEventType(type);
		routine.processWorkoutEvent(event);
	}

	private class Delegate implements LiveRoutine.LiveRoutineInterface
	{
		public void routinePhaseDidLaunch(RoutinePhase phase) { happened.add("phase launched " + phase.getName()); }
		public void routinePhaseDidStart(RoutinePhase phase) { happened.add("phase started"); }
		public void routinePhaseDidComplete(RoutinePhase phase) { happened.add("phase complete"); }
		public void routineSegmentDidLaunch(RoutineSegment segment) { happened.add("segment launched " + segment.getName()); }
		public void routineSegmentDidStart(RoutineSegment segment) { happened.add("segment started " + segment.getName()); }
		public void routineSegmentTransitionDidComplete(RoutineSegment segment) { }
		public void routineSegmentDidComplete(RoutineSegment segment) { happened.add("segment complete " + segment.getName()); }
		public void routineSegmentDidChange(RoutineSegment segment) { happened.add("segment changed " + segment.getName()); }
		/**
		 * Distance is always 0, so only time-based intervals and triggers can advance.
		 */
		public float routineDidRequestElapsedTimeValue() { return elapsed; }
		public float routineDidRequestElapsedDistanceValue() { return 0; }
		/**
		 * The action is logged with whole seconds, so the trigger at threshold 5 appears as
		 * "action GO at 5".
		 */
		public void routineDidRequestActionHandler(RoutineTrigger trigger) { happened.add("action " + trigger.getActionContent() + " at " + (int) elapsed); }
	}
}
