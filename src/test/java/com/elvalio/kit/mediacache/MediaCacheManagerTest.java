/*
 * Serves a video from a local HTTPS server and checks that a MediaCacheManager request still
 * downloads after SyncQueue is rebuilt. The download is written to the cache and reported to the
 * delegate's receivers. A second request for the cached URL is reported without another download.
 * The served list records what the server sent, and the retrieved list records what the delegate
 * heard.
 */
package com.elvalio.kit.mediacache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.kit.NewProcess;
import com.elvalio.kit.development.DeviceConfig;
import com.elvalio.kit.weblocker.SyncQueue;
import com.elvalio.kit.weblocker.SyncQueueDriver;
import com.elvalio.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaCacheManagerTest
{
	private final List<String> retrieved = new ArrayList<String>();
	/**
	 * Request paths the media server received, in order.
	 */
	private final List<String> served = new ArrayList<String>();

	@Test
	public void aRequestedVideoIsDownloadedToTheCacheEvenWhenTheQueueIsReloaded() throws Exception
	{
		final byte[] video = "a plan's video".getBytes("UTF-8");
		HttpServer media = StubServer.httpsServer();
		// Every path gets the same bytes, with status 200 and the exact length.
		media.createContext("/", exchange -> {
			served.add(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, video.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(video);
			}
		});
		media.start();
		try
		{
			Application app = RuntimeEnvironment.getApplication();
			NewProcess.forget(DeviceConfig.class, SyncQueue.class, MediaCacheManager.class);
			// The base has no scheme and ends in /media. The code under test builds the served
			// path asserted below from this base and the requested path.
			DeviceConfig.getInstance(app).setBaseAPIUrl("127.0.0.1:" + media.getAddress().getPort() + "/media");
			MediaCacheManager cache = MediaCacheManager.getInstance(app);
			cache.addDelegate(new Delegate());
			cache.requestVideoAtURL("/plans/intro.mp4");

			// the app is restarted before the queue ran: the download comes back from the queue's file
			NewProcess.forget(SyncQueue.class);
			// Getting the instance again after forget builds it from the queue's stored file, so
			// the drain runs the download the earlier instance queued.
			SyncQueue.getInstance(app);
			SyncQueueDriver.drain(app);

			// Exactly one request reached the server.
			assertEquals("[/media.example/static/videos/plans/intro.mp4]", served.toString());
			assertArrayEquals(video, Files.readAllBytes(new File(cache.getLocalURLForElementAtURL("/plans/intro.mp4")).toPath()));
			assertEquals("[/plans/intro.mp4]", retrieved.toString());

			// The same URL is requested again, and the main looper is run so the result is
			// delivered. The server count stays at 1 while the retrieved count rises to 2, so this
			// answer came from the cache.
			cache.requestVideoAtURL("/plans/intro.mp4");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, served.size());
			assertEquals(2, retrieved.size());
		}
		finally
		{
			// stop(0) does not wait for open exchanges. It runs in finally, so the server stops
			// even when an assertion fails.
			media.stop(0);
		}
	}

	/**
	 * The delegate hands MediaCacheManager two receivers. done logs the urlString extra and failed
	 * logs "failed", so a failed fetch also shows up in the retrieved list.
	 */
	private class Delegate implements MediaCacheManager.MediaCacheManagerInterface
	{
		private final BroadcastReceiver done = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				retrieved.add(intent.getStringExtra("urlString"));
			}
		};
		private final BroadcastReceiver failed = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				retrieved.add("failed");
			}
		};

		@Override
		public BroadcastReceiver cacheManagerDidRetrieveMedia()
		{
			return done;
		}

		@Override
		public BroadcastReceiver cacheManagerFailedRetrieval()
		{
			return failed;
		}
	}
}
