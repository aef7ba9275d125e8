package com.elvalio.app.app;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test application: the app's own, except that the Google advertising-id service the Facebook SDK binds to at start
 * can't be bound (no Play services here). Robolectric otherwise connects it with a null binder, on which the SDK
 * fails on the main looper at some point of any test. src/test/resources/robolectric.properties makes it every test's
 * application.
 */
public class NoAdIdServiceApplication extends ElvalioApplication
{
	@Override
	public void onCreate()
	{
		// Declared before super.onCreate, because the SDK binds to the service while the
		// application starts.
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}
