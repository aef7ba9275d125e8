/*
 * Lets Android's real tab classes run under Robolectric while LocalActivityManager's per-tab
 * lifecycle is driven through ActivityController. When the framework asks a tab record to change
 * state, Children builds the child activity on first use and ties it to the tab activity's window.
 * It then steps that child's controller one lifecycle stage at a time toward the requested state
 * and writes the result back into the record. Controllers are kept per record until a destroy
 * removes them.
 */
package com.elvalio.app.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Robolectric's own TabHost and TabActivity shadows are stand-ins that show no tabs (no TabWidget, no content
 * activities). These shadows let the framework's real tab classes run, as on a device; only the launch of a tab's
 * activity (which on a device goes through the system's ActivityThread) is done with Robolectric's
 * ActivityController, the activity embedded as a child of the tab activity.
 * Use: @Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
 * RealTabs.Children.class}).
 */
public final class RealTabs
{
	private RealTabs()
	{
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec
	{
	}

	/**
	 * Extends ShadowActivity so Robolectric's activity handling stays while ActivityGroup's own
	 * methods run for real.
	 */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity
	{
	}

	/**
	 * Extends Group to follow TabActivity's own class chain.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group
	{
	}

	/** LocalActivityManager with its embedded activities run through ActivityController. */
	@Implements(LocalActivityManager.class)
	public static class Children
	{
		/**
		 * These are compared with the record's curState field, so they must equal the numbers the
		 * framework stores there.
		 */
		private static final String RECORD = "android.app.LocalActivityManager$LocalActivityRecord";
		private static final int INITIALIZING = 1;
		private static final int CREATED = 2;
		private static final int STARTED = 3;
		private static final int RESUMED = 4;
		private static final int DESTROYED = 5;

		@RealObject
		private LocalActivityManager manager;
		/**
		 * Holds one controller per record this shadow built, matched by reference. Entries leave
		 * only through destroy.
		 */
		private final Map<Object, ActivityController<Activity>> controllers = new IdentityHashMap<Object, ActivityController<Activity>>();

		/**
		 * Moves a record toward desiredState one step at a time. For example, a RESUMED record
		 * asked for CREATED is paused to STARTED and then stopped to CREATED; a CREATED record
		 * asked for RESUMED is restarted and then resumed.
		 */
		@Implementation
		protected void moveToState(@ClassName(RECORD) Object record, int desiredState) throws ClassNotFoundException
		{
			int state = ReflectionHelpers.getField(record, "curState");
			// A record not yet built gets its activity here, created and started with any saved
			// instance state, so it continues from STARTED. A first request for CREATED therefore
			// ends with a stop.
			if (state == INITIALIZING)
			{
				@SuppressWarnings("unchecked")
				Class<Activity> type = (Class<Activity>) Class.forName(ReflectionHelpers.<android.content.pm.ActivityInfo>getField(record, "activityInfo").name);
				ActivityController<Activity> controller = Robolectric.buildActivity(type, ReflectionHelpers.getField(record, "intent"));
				Activity child = controller.get();
				// The parent, window container and embedded ID are set before create, so they are
				// already in place while the child's onCreate runs.
				Activity parent = ReflectionHelpers.getField(manager, "mParent");
				ReflectionHelpers.setField(Activity.class, child, "mParent", parent);
				child.getWindow().setContainer(parent.getWindow());
				ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", ReflectionHelpers.getField(record, "id"));
				controllers.put(record, controller);
				controller.create(ReflectionHelpers.getField(record, "instanceState")).start().postCreate(null);
				ReflectionHelpers.setField(record, "activity", child);
				ReflectionHelpers.setField(record, "window", child.getWindow());
				// The saved state has been handed to create and is cleared.
				ReflectionHelpers.setField(record, "instanceState", null);
				state = STARTED;
			}
			ActivityController<Activity> controller = controllers.get(record);
			// Records this shadow never built are left alone, and so are destroyed ones, with
			// their curState not rewritten.
			if (controller == null || state == DESTROYED)
				return;
			if (state == CREATED && desiredState >= STARTED)
			{
				controller.restart();
				state = STARTED;
			}
			if (state == STARTED && desiredState == RESUMED)
			{
				controller.resume();
				state = RESUMED;
			}
			if (state == RESUMED && desiredState <= STARTED)
			{
				controller.pause();
				state = STARTED;
			}
			if (state == STARTED && desiredState == CREATED)
			{
				controller.stop();
				state = CREATED;
			}
			ReflectionHelpers.setField(record, "curState", state);
		}

		/**
		 * Pauses the child through its controller without changing curState; records without a
		 * controller are ignored.
		 */
		@Implementation
		protected void performPause(@ClassName(RECORD) Object record, boolean finishing)
		{
			ActivityController<Activity> controller = controllers.get(record);
			if (controller != null)
				controller.pause();
		}

		@Implementation
		protected Window performDestroy(@ClassName(RECORD) Object record, boolean finishing)
		{
			// The window is read before destroy and the field clears below, and it is returned as
			// the method's result.
			Window window = ReflectionHelpers.getField(record, "window");
			destroy(record);
			ReflectionHelpers.setField(record, "activity", null);
			ReflectionHelpers.setField(record, "window", null);
			return window;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing)
		{
			// Iterates over a copy because destroy removes each record from the map.
			for (Object record : controllers.keySet().toArray())
				destroy(record);
		}

		private void destroy(Object record)
		{
			// Removing the controller first makes a second destroy of the same record do nothing.
			ActivityController<Activity> controller = controllers.remove(record);
			if (controller == null)
				return;
			int state = ReflectionHelpers.getField(record, "curState");
			// Walks back down the lifecycle: a RESUMED (4) child is paused, stopped and destroyed,
			// while a CREATED (2) child is only destroyed.
			if (state == RESUMED)
				controller.pause();
			if (state >= STARTED)
				controller.stop();
			controller.destroy();
			ReflectionHelpers.setField(record, "curState", DESTROYED);
		}
	}
}
