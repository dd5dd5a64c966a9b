/*
 * Three ways of finding people, each logged in as Lin in setUp. A keyword on the friends screen
 * starts a search screen; a numeric ID on the add screen opens that user's profile; and the sex,
 * age and area form fills its choices through the real age and location pickers before submitting.
 * results waits for the result list in a host's content container and returns its nicknames, so
 * each search is checked as one list string.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.calvitro.R;
import com.calvitro.app.SPullLoadListFragment;
import com.calvitro.entity.YUser;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.AddFriendsAndGroupActivity;
import com.calvitro.ui.activity.AddFriendsFragmentActivity;
import com.calvitro.ui.activity.AddResultActivity;
import com.calvitro.ui.activity.FriendsActivity;
import com.calvitro.ui.activity.FriendsSearchActivity;
import com.calvitro.ui.activity.SelectAgeActivity;
import com.calvitro.ui.activity.SelectLocationActivity;
import com.calvitro.ui.activity.user.UserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding people: by name, by ID, and by sex, age and area. */
@RunWith(RobolectricTestRunner.class)
public class SearchPeopleTest extends AppTests {

	/**
	 * Set anew in setUp before each test.
	 */
	private Context context;
	private YUser me;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		me = logInAs("13800000001", "moon123");
	}

	/** The nicknames the result list of the host (in android.R.id.content) shows, once loaded. */
	static List<String> results(FragmentActivity host) throws Exception {
		// The result fragment must be in android.R.id.content and be a SPullLoadListFragment, or
		// the cast throws.
		final SPullLoadListFragment f = (SPullLoadListFragment) host.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An empty result never satisfies the wait, so a search that finds nobody fails
				// there instead of returning an empty list.
				return f.getAdapter() != null && f.getAdapter().getCount() > 0;
			}
		});
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < f.getAdapter().getCount(); i++) {
			names.add(((YUser) f.getAdapter().getItem(i)).getNickName());
		}
		return names;
	}

	@Test
	public void byName() throws Exception {
		FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
				new Intent(context, FriendsActivity.class).putExtra("user", (Parcelable) me)).setup().get();
		EditText keyword = (EditText) friends.findViewById(R.id.search_keyword);
		keyword.setText("mei");
		// The search starts from the keyboard's search action, not from a button.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(friends).getNextStartedActivity();
		FriendsSearchActivity found = Robolectric.buildActivity(FriendsSearchActivity.class, search).setup().get();
		assertEquals("[Mei]", results(found).toString());
	}

	@Test
	public void byId() throws Exception {
		final AddFriendsAndGroupActivity add = Robolectric.buildActivity(AddFriendsAndGroupActivity.class,
				new Intent(context, AddFriendsAndGroupActivity.class).putExtra("user", (Parcelable) me)).setup().get();
		((EditText) add.findViewById(R.id.add_friends_search)).setText("800003");
		add.findViewById(R.id.commit).performClick();
		// An anonymous class cannot assign a local variable, so a one-element array holds the
		// intent. getNextStartedActivity removes what it returns, so it is called only until an
		// intent is found.
		final Intent[] opened = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				if (opened[0] == null) {
					opened[0] = shadowOf(add).getNextStartedActivity();
				}
				return opened[0] != null;
			}
		});
		assertEquals(UserActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("Chen", ((YUser) opened[0].getParcelableExtra("user")).getNickName());
	}

	@Test
	public void bySexAgeAndArea() throws Exception {
		AddFriendsFragmentActivity form = Robolectric.buildActivity(AddFriendsFragmentActivity.class).setup().get();
		form.findViewById(R.id.sex_girl).performClick();
		form.findViewById(R.id.search_age).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		SelectAgeActivity ages = Robolectric.buildActivity(SelectAgeActivity.class, pick).setup().get();
		ListView lv = (ListView) ages.findViewById(android.R.id.list);
		shadowOf(lv).populateItems();
		// The row's view, position and id are all passed, so the listener gets the same arguments
		// as from a real tap.
		lv.performItemClick(lv.getChildAt(2), 2, 2); // 27-35
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(ages).getResultIntent());
		// the area: Beijing (1st province) > Chaoyang (its 3rd city)
		form.findViewById(R.id.search_area).performClick();
		pick = shadowOf(form).getNextStartedActivityForResult().intent;
		SelectLocationActivity area = Robolectric.buildActivity(SelectLocationActivity.class, pick).setup().get();
		// Row 0 picks the province, row 2 its city. The fragment in the content container is
		// looked up again each time, because a pick puts a new list there; idling first lets that
		// change complete.
		for (int row : new int[] { 0, 2 }) {
			idleMainLooper();
			ListView places = ((ListFragment) area.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
			places.performItemClick(null, row, row);
		}
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());

		form.findViewById(R.id.search_submit).performClick();
		// Submitting starts the result screen for a result; it is built from that intent, so it
		// searches with the choices made.
		Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
		AddResultActivity result = Robolectric.buildActivity(AddResultActivity.class, search).setup().get();
		// the women of 27 to 35 (Mei and Zhao; Lin and Chen are men) who live there: Mei
		assertEquals("[Mei]", results(result).toString());
	}
}
