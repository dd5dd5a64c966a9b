/*
 * Opens the main screen, clicks its contacts menu item and checks that the contact message hub
 * starts, then clicks each of the hub's three entries and checks that the list screen it starts
 * shows the expected action bar title. Each next screen is built by hand from the intent the
 * Robolectric shadow recorded, so every step relies on the previous click having called
 * startActivity.
 */
package com.calvitro.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvitro.R;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.ContactMessageFragmentActivity;
import com.calvitro.ui.activity.FriendsMessageActivity;
import com.calvitro.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The message hub: the Messages tab's Contacts item opens the hub, whose entries open their lists. */
@RunWith(RobolectricTestRunner.class)
public class MessageHubTest extends AppTests {

	@Test
	public void contactsItemOpensTheHubAndEachEntryItsList() throws Exception {
		logInAs("13800000001", "moon123");
		// The index extra of 1 picks the tab the main screen opens on; the menu item clicked below
		// must belong to that tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
		// Pending main-looper work runs first, so the tab is fully set up before the menu click.
		idleMainLooper();
		shadowOf(main).clickMenuItem(R.id.button_contacts);
		Intent toHub = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactMessageFragmentActivity.class.getName(), toHub.getComponent().getClassName());

		ContactMessageFragmentActivity hub = Robolectric.buildActivity(ContactMessageFragmentActivity.class, toHub)
				.setup().get();
		// entries and titles are parallel arrays: the entry at index i must lead to the list
		// titled titles[i], so reordering one without the other breaks the assertion.
		int[] entries = { R.id.system_message, R.id.new_friend_view, R.id.group_view };
		String[] titles = { "好友", "关注", "粉丝" };
		for (int i = 0; i < entries.length; i++) {
			hub.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each loop pass sees only
			// the intent its own click started.
			Intent toList = shadowOf(hub).getNextStartedActivity();
			FriendsMessageActivity list = Robolectric.buildActivity(FriendsMessageActivity.class, toList).setup().get();
			assertEquals(titles[i], list.getSupportActionBar().getTitle());
		}
	}
}
