/*
 * Robolectric tests that drive profile and contact screens against seeded accounts: each test logs
 * in through AppTests.logInAs, builds activities with a user passed as a Parcelable "user" extra,
 * clicks views, and polls with waitUntil until asynchronous loads or labels settle. listShows is
 * the shared check for any screen that hosts a UserFriendsFragment. The first test is one chain:
 * following must land before the fans list and the follows tab can show the new link.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.FriendsActivity;
import com.calvitro.ui.activity.MyContactFragmentActivity2;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.ui.fragment.UserFriendsFragment;
import com.calvitro.widget.LoadMoreView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A seed user's profile: follow them, find them under my follows and me under their fans; say hi. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFollowTest extends AppTests {

	/** Waits for the user list in the given host's fragment and tells whether it shows nickName. */
	static boolean listShows(final android.support.v4.app.FragmentActivity host, int container,
			String nickName) throws Exception {
		// The cast below assumes the container holds a UserFriendsFragment; any other fragment
		// type there fails with ClassCastException.
		final Fragment f = host.getSupportFragmentManager().findFragmentById(container);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = ((UserFriendsFragment) f).getListAdapter();
				// The wait needs a non-null adapter and at least one row, so an empty list never
				// satisfies it; absence can only be reported from a non-empty list.
				return a != null && ((UserFriendsFragment) f).getAdapter().getCount() > 0;
			}
		});
		UserFriendsFragment list = (UserFriendsFragment) f;
		// Linear scan by nickname; calling equals on nickName means an item with a null nickname
		// simply fails to match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (nickName.equals(((YUser) list.getAdapter().getItem(i)).getNickName())) {
				return true;
			}
		}
		// Reached only after the list loaded with at least one row and none matched.
		return false;
	}

	@Test
	public void followShowsInMyFollowsAndTheirFans() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		YUser me = logInAs("13800000001", "moon123");
		YUser chen = UserModel.getUser(context, "10003");
		// setup() runs the activity through create, start and resume before any view is queried.
		ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
				new Intent(context, UserActivity.class).putExtra("user", (Parcelable) chen)).setup();
		final UserActivity profile = controller.get();
		// coming back to the profile reloads the statuses tab without stacking its load-more footer
		controller.pause().resume();
		// After one pause/resume cycle the list must still carry exactly one footer, so a second
		// cycle adding another would fail here.
		assertEquals(1, ((ListView) profile.findViewById(android.R.id.list)).getFooterViewsCount());
		final Button follow = (Button) profile.findViewById(R.id.top_add);
		// the label tells whether I follow Chen
		assertEquals("Not following", follow.getText().toString());
		// The follow request completes asynchronously, so the label is polled rather than asserted
		// right away.
		follow.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Following".equals(follow.getText().toString());
			}
		});

		// The only visible sign that the greeting succeeded is the latest toast carrying
		// hi_succ_hint.
		profile.findViewById(R.id.top_hi).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return context.getString(R.string.hi_succ_hint).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// their life tab: the fans row opens their fans, where I am now
		((RadioGroup) profile.findViewById(R.id.activity_user_radioGroup2)).check(R.id.activity_user_status_button4);
		ListView lv = (ListView) profile.findViewById(android.R.id.list);
		// Position counts headers first, so this is the second data row; with one header it is
		// position 2.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Intent fans = shadowOf(profile).getNextStartedActivity();
		assertEquals(FriendsActivity.class.getName(), fans.getComponent().getClassName());
		// The default of 0 makes a missing extra fail, since only 2 is accepted for the fans list.
		assertEquals(2, fans.getIntExtra("extra_type", 0));
		FriendsActivity fansList = Robolectric.buildActivity(FriendsActivity.class, fans).setup().get();
		assertTrue(listShows(fansList, R.id.contacts_content, "Lin"));

		// my contacts: the follows tab shows Chen
		MyContactFragmentActivity2 contacts = Robolectric.buildActivity(MyContactFragmentActivity2.class,
				new Intent(context, MyContactFragmentActivity2.class).putExtra("user", (Parcelable) me)).setup().get();
		// a red bar shows under the selected tab only
		View friendsBar = contacts.findViewById(R.id.today_news), followBar = contacts.findViewById(R.id.status_follow_news);
		// isShown alone would pass for a zero-height or unpainted bar, so height and background
		// are checked too.
		assertTrue(friendsBar.isShown() && friendsBar.getHeight() > 0 && friendsBar.getBackground() != null);
		assertFalse(followBar.isShown());
		contacts.findViewById(R.id.status_follow).performClick();
		assertTrue(followBar.isShown() && !friendsBar.isShown());
		// Flushes work posted by the tab switch so the follows fragment is in place before
		// listShows looks it up.
		idleMainLooper();
		assertTrue(listShows(contacts, R.id.fragment, "Chen"));
	}

	@Test
	public void footprintsFooterLoadsTheNextPage() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, new Intent(context, UserActivity.class)
				.putExtra("user", (Parcelable) UserModel.getUser(context, "10002"))).setup().get();
		((RadioGroup) profile.findViewById(R.id.activity_user_radioGroup2)).check(R.id.activity_user_status_button3);
		final ListView lv = (ListView) profile.findViewById(android.R.id.list);
		// Index of the last view, taken as the load-more footer before any data arrives; with only
		// the footer, count is 1 and footer is 0.
		final int footer = lv.getCount() - 1;
		final LoadMoreView more = (LoadMoreView) lv.getAdapter().getView(footer, null, lv);
		// Mei's one footprint: more may follow; the footer's tap asks for page 2, which is empty
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// One footprint plus the footer gives footer + 2, e.g. 0 + 2 = 2, and STATE_MORE
				// means another page may follow.
				return lv.getCount() == footer + 2 && more.getState() == LoadMoreView.STATE_MORE;
			}
		});
		// The footer has moved down by the loaded row, so its position is recomputed from the
		// current count.
		lv.performItemClick(more, lv.getCount() - 1, 0);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Page 2 comes back empty, which must switch the footer to STATE_NO_MORE.
				return more.getState() == LoadMoreView.STATE_NO_MORE;
			}
		});
	}

	@Test
	public void aTapOnTheProfileHeaderOpensNoStatus() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, new Intent(context, UserActivity.class)
				.putExtra("user", (Parcelable) UserModel.getUser(context, "10002"))).setup().get();
		((RadioGroup) profile.findViewById(R.id.activity_user_radioGroup2)).check(R.id.activity_user_status_button);
		idleMainLooper();
		ListView lv = (ListView) profile.findViewById(android.R.id.list);
		// Position 0 is the profile header view; clicking it must start no activity.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	/** Chen shows himself to friends only; in my friends list (second row) his distance stays when the row is bound again. */
	@Test
	public void aFriendsOnlyFriendKeepsTheirDistanceWhenTheRowIsShownAgain() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000003", "river789");
		// The privacy setting is changed while logged in as the other account, so it applies to
		// that account's own profile before switching back.
		UserModel.updatePirvacyMySetup(context, 0, 0, 0, 1, 0);
		YUser me = logInAs("13800000001", "moon123");
		// The follow is made through the model directly, not the UI, so only the friends list
		// rendering is under test.
		UserModel.follow(context, "10003", true);
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, new Intent(context, FriendsActivity.class)
				.putExtra("extra_type", 3).putExtra("user", (Parcelable) me)).setup().get();
		assertTrue(listShows(friends, R.id.contacts_content, "Chen"));
		UserFriendsFragment list = (UserFriendsFragment) friends.getSupportFragmentManager().findFragmentById(R.id.contacts_content);
		// Pins the target to the second row so the rebinding below exercises that exact position.
		assertEquals("Chen", ((YUser) list.getAdapter().getItem(1)).getNickName());
		for (int bind = 0; bind < 2; bind++) {
			// Passing null as the convertView asks the adapter to build the row again on each of
			// the two passes.
			View row = list.getAdapter().getView(1, null, list.getListView());
			String shown = ((TextView) row.findViewById(R.id.list_item_user_distance_time)).getText().toString();
			// The shown text doubles as the failure message, so a hidden-marker string is visible
			// in the report.
			assertFalse(shown, shown.startsWith("隐身"));
		}
	}
}
