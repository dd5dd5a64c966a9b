/*
 * Checks the groups side of the Find tab and the two search entry points it opens. After login the
 * test switches the tab to groups, opens a group's detail from the list and swaps to the group
 * map. It then drives SearchActivity twice: for clubs it counts result rows per keyword, and for
 * people the search button passes the keyword on to FriendsSearchActivity. The helpers content()
 * and results() wait until a container holds a new fragment of the expected kind that is ready to
 * read.
 */
package com.calvitro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.calvitro.R;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.FriendsSearchActivity;
import com.calvitro.ui.activity.GroupDetailActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.SearchActivity;
import com.calvitro.ui.fragment.FindFragment;
import com.calvitro.ui.fragment.GroupMapFragment;
import com.calvitro.ui.fragment.GroupNearbyListFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Groups near me from the Find tab (list, then the map), and its search fields. */
@RunWith(RobolectricTestRunner.class)
public class GroupAndSearchTest extends AppTests {

	@Test
	public void groupNearMeThenSearch() throws Exception {
		logInAsLinAtHerSeededSpot();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		main.findViewById(R.id.hmuan_navbar_two).performClick();
		final GroupNearbyListFragment groups = (GroupNearbyListFragment) content(find, GroupNearbyListFragment.class);
		ListView lv = groups.getListView();
		assertTrue(groups.getAdapter().getCount() > 0);
		// Position getHeaderViewsCount() is the first data row, past any header rows the list
		// adds.
		lv.performItemClick(lv, lv.getHeaderViewsCount(), 0);
		assertEquals(GroupDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the group map loads an empty list without failing
		find.onClick(main.findViewById(R.id.map_switch));
		content(find, GroupMapFragment.class);

		// clubs by name: one that exists, one that doesn't
		find.getView().findViewById(R.id.searchedit).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		// The group-side search field opens SearchActivity with index 1; because getIntExtra
		// defaults to 0 here, a missing extra fails the check.
		assertEquals(1, search.getIntExtra("index", 0));
		SearchActivity clubs = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertEquals(1, results(clubs, "pulse"));
		assertEquals(0, results(clubs, "Nowhere"));

		// people by name go on to the people search with the keyword
		find.getView().findViewById(R.id.searchedit_user).performClick();
		SearchActivity people = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) people.findViewById(R.id.search_edit)).setText("Mei");
		people.findViewById(R.id.search_button).performClick();
		Intent next = shadowOf(people).getNextStartedActivity();
		assertEquals(FriendsSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Mei", next.getStringExtra("keyword"));
		assertTrue(next.getBooleanExtra("flag", false));
	}

	static Fragment content(final FindFragment find, final Class<?> type) throws Exception {
		// A one-element array lets the anonymous Callable pass the fragment it found back out,
		// since the Callable can only capture final locals.
		final Fragment[] f = new Fragment[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				f[0] = find.getChildFragmentManager().findFragmentById(R.id.content);
				// A group list counts as ready only once its list view is shown; a fragment of any
				// other type is ready as soon as it has a view.
				return type.isInstance(f[0]) && f[0].getView() != null
						&& (!(f[0] instanceof GroupNearbyListFragment) || ((GroupNearbyListFragment) f[0]).getListView().isShown());
			}
		});
		// Idling after the wait lets work the fragment posted while becoming ready run before the
		// caller uses it.
		idleMainLooper();
		return f[0];
	}

	static int results(final SearchActivity search, String keyword) throws Exception {
		((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
		// The fragment shown before the click is kept so the wait can tell a fresh result fragment
		// from the previous search's; without it, the second call could return the first keyword's
		// count.
		final Fragment before = search.getSupportFragmentManager().findFragmentById(R.id.search_result);
		search.findViewById(R.id.search_button).performClick();
		final SearchActivity.ClubSearchListFragment[] list = new SearchActivity.ClubSearchListFragment[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				list[0] = (SearchActivity.ClubSearchListFragment) search.getSupportFragmentManager().findFragmentById(R.id.search_result);
				return list[0] != null && list[0] != before && list[0].getView() != null && list[0].getListView().isShown();
			}
		});
		return list[0].getAdapter().getCount();
	}
}
