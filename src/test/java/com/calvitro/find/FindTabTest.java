/*
 * Drives the Find tab of MainActivity under Robolectric, as one logged-in user at a seeded
 * location. The first test waits for the nearby-people list in FindFragment's child container
 * R.id.content and checks its first row. It then clicks the map switch and taps each marker of the
 * map's first ItemizedOverlay, expecting a UserActivity for that marker's user. The second test
 * applies the sex filter panel and reads the list again. Each step looks the child fragment up
 * again by container id, because switching views replaces the fragment held there.
 */
package com.calvitro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.ui.fragment.FindFragment;
import com.calvitro.ui.fragment.UserMapFragment;
import com.calvitro.ui.fragment.UserNearbyListFragment;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Find tab of the main screen: nearby people as a list, then on the map, a marker opens its profile. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest extends AppTests {

	@Test
	public void peopleListThenMapMarkerOpensProfile() throws Exception {
		logInAsLinAtHerSeededSpot();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab's fragment sits in the activity's R.id.container, while its list and map
		// children are swapped in and out of the fragment's own R.id.content.
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				UserNearbyListFragment list = (UserNearbyListFragment) find.getChildFragmentManager().findFragmentById(R.id.content);
				// Each check guards one stage of loading: the child fragment may not be attached
				// yet, then its adapter may be unset, then its first page may still be empty.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		UserNearbyListFragment list = (UserNearbyListFragment) find.getChildFragmentManager().findFragmentById(R.id.content);
		// Lin's city holds Mei, about 2.7 km away
		YUser first = (YUser) list.getAdapter().getItem(0);
		assertEquals("Mei", first.getNickName());
		ListView lv = list.getListView();
		// The row is built straight from the adapter rather than read off the ListView, so it
		// exists even though no layout pass has run.
		TextView row = (TextView) list.getAdapter().getView(0, null, lv).findViewById(R.id.list_item_user_distance_time);
		assertTrue(row.getText().toString(), row.getText().toString().startsWith("2.7"));

		// the action bar's map switch swaps in the map of people nearest the map's centre
		main.findViewById(R.id.map_switch).performClick();
		idleMainLooper();
		final UserMapFragment map = (UserMapFragment) find.getChildFragmentManager().findFragmentById(R.id.content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// overlay() returns null until the map view holds an ItemizedOverlay, so the
				// condition fetches it on every poll instead of keeping an early null; three
				// markers are expected once loading settles.
				return overlay(map) != null && overlay(map).size() == 3;
			}
		});
		// every marker opens the profile of the user it shows, whatever order the avatars loaded in
		ItemizedOverlay markers = overlay(map);
		for (int i = 0; i < markers.size(); i++) {
			String shown = markers.getItem(i).getTitle();
			GeoPoint at = markers.getItem(i).getPoint();
			// a tap just above the marker's foot, on its picture
			markers.onTap(new GeoPoint(at.getLatitudeE6() + 40, at.getLongitudeE6()), map.mapView);
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(UserActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(shown, ((YUser) open.getParcelableExtra("user")).getNickName());
		}
	}

	@Test
	public void filterBySex() throws Exception {
		logInAsLinAtHerSeededSpot();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		// the action bar's filter button opens the people panel; Lin's city holds only Mei (female)
		main.findViewById(R.id.btn_set).performClick();
		find.getView().findViewById(R.id.male).performClick();
		find.getView().findViewById(R.id.btn_user_ok).performClick();
		// With male chosen nobody matches, so the count is 0. loaded() looks the list up again
		// after each OK because the filter may put a new fragment in the container.
		assertEquals(0, loaded(find).getAdapter().getCount());
		find.getView().findViewById(R.id.female).performClick();
		find.getView().findViewById(R.id.btn_user_ok).performClick();
		assertEquals("Mei", ((YUser) loaded(find).getAdapter().getItem(0)).getNickName());
	}

	/** The people list once its first page is in. */
	static UserNearbyListFragment loaded(final FindFragment find) throws Exception {
		// Idling first lets pending fragment transactions run, so findFragmentById returns the
		// fragment shown after the latest click.
		idleMainLooper();
		final UserNearbyListFragment list = (UserNearbyListFragment) find.getChildFragmentManager().findFragmentById(R.id.content);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Readiness is judged by the list view being shown, not by the adapter count, so
				// an empty result (as with the male filter) still ends the wait.
				return list.getView() != null && list.getListView().isShown();
			}
		});
		return list;
	}

	/**
	 * Returns the first ItemizedOverlay among the map view's overlays, or null when the fragment
	 * or its map view is absent or no such overlay has been added yet; callers poll it, so null
	 * just means not ready.
	 */
	static ItemizedOverlay overlay(UserMapFragment map) {
		if (map == null || map.mapView == null) {
			return null;
		}
		for (Overlay o : map.mapView.getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				return (ItemizedOverlay) o;
			}
		}
		return null;
	}
}
