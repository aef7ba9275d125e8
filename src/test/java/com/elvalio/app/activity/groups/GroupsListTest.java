/*
 * Checks the groups list and a group's member list with Picasso replaced by a downloader that
 * records each requested photo URL and then fails. The test reads the two group names and waits
 * for both group photos to be requested. It then opens the second group, reads a member name and
 * waits for two more photo requests. Finally it clicks that member and checks that the toast ends
 * with the member's id.
 */
package com.elvalio.app.activity.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.app.R;
import com.elvalio.kit.MainLooper;
import com.elvalio.kit.NewProcess;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class GroupsListTest
{
	@Test
	public void aGroupOpensItsMembersWhosePhotosMayFailToLoad() throws Exception
	{
		// no internet here: every photo download fails
		final Set<String> photos = ConcurrentHashMap.newKeySet();
		// The cached Picasso is forgotten first, because setSingletonInstance throws if a
		// singleton already exists.
		NewProcess.forget(Picasso.class);
		Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader()
		{
			@Override
			public Response load(Uri uri, int networkPolicy) throws IOException
			{
				photos.add(uri.toString());
				// Every load fails, so both screens must show their rows even though no photo
				// arrives.
				throw new IOException("offline");
			}

			@Override
			public void shutdown()
			{
			}
		}).build());

		GroupsList groups = Robolectric.buildActivity(GroupsList.class).setup().get();
		ListView list = (ListView) groups.findViewById(R.id.groups_list);
		// populateItems lays the rows out, so getChildAt returns views instead of null.
		shadowOf(list).populateItems();
		assertEquals("Elvalio", ((TextView) list.getChildAt(0).findViewById(R.id.group_name)).getText().toString());
		assertEquals("Comprendo", ((TextView) list.getChildAt(1).findViewById(R.id.group_name)).getText().toString());
		// Two requests are expected, one photo for each group.
		waitFor(photos, 2);
		assertTrue(photos.contains("https://my.fitness-site.example/site/group_photo?path=9587330&photo_type=profile"));

		shadowOf(list).performItemClick(1);
		Intent members = shadowOf(groups).getNextStartedActivity();
		assertEquals(GroupMemberList.class.getName(), members.getComponent().getClassName());

		GroupMemberList memberList = Robolectric.buildActivity(GroupMemberList.class, members).setup().get();
		ListView memberView = (ListView) memberList.findViewById(R.id.group_member_list);
		shadowOf(memberView).populateItems();
		assertEquals("Sam", ((TextView) memberView.getChildAt(1).findViewById(R.id.group_member_name)).getText().toString());
		// The count is cumulative: two group photos plus two member photos. The set drops
		// duplicates, so a repeated URL would not add to it.
		waitFor(photos, 4);
		assertTrue(photos.contains("https://my.fitness-site.example/rpc/group_member_photo/4839001"));
		shadowOf(memberView).performItemClick(1);
		// The toast ends with the same id that appears in the member's photo URL.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("4839001"));
	}

	private static void waitFor(Set<String> photos, int count)
	{
		// Waits up to 5 for at least count requests; the assertion that follows also fails if more
		// than count were made.
		MainLooper.waitUntil(count + " photos", 5, () -> photos.size() >= count);
		assertEquals(count, photos.size());
	}
}
