/*
 * Drives the club screens of the Find tab through Robolectric. It lists clubs of one type, opens
 * one, follows it and records two footprints. It then checks in both plainly and with a photo
 * post, and the post must appear in the club's show; an account that was never approved must see
 * its post refused. A final test taps a map marker and draws a driving route when no map app takes
 * the trip. Screens are built by hand from the intents their callers record. Results are handed
 * back with receiveResult, and asynchronous work is awaited by polling with waitUntil.
 */
package com.calvitro.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.R;
import com.calvitro.entity.Club;
import com.calvitro.entity.YStatus;
import com.calvitro.model.ClubModel;
import com.calvitro.model.StatusModel;
import com.calvitro.model.UserModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.AddFootActivity;
import com.calvitro.ui.activity.ClubListDetailActivity;
import com.calvitro.ui.activity.ClubShowActivity;
import com.calvitro.ui.activity.IssueActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.SignInActivity;
import com.calvitro.ui.fragment.ClubMapFragment;
import com.calvitro.ui.fragment.ClubNearbyListFragment;
import com.calvitro.ui.fragment.FindFragment;
import com.calvitro.utils.YCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clubs from the Find tab: list one type, open a club, follow it, record a footprint, check in (also with a post, which joins the club's show); a route to one. */
@RunWith(RobolectricTestRunner.class)
public class ClubsTest extends AppTests {

	@Test
	public void listByTypeOpenFollowFootprintCheckIn() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAsLinAtHerSeededSpot();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		main.findViewById(R.id.friend_nearby_bnt).performClick();
		// the nightclub button (type 3) lists only the nightclub; the panel around it picks no type
		find.getView().findViewById(R.id.tab_s).performClick();
		// A one-element array lets the anonymous Callable hand the fragment back, because locals
		// it captures must be effectively final.
		final ClubNearbyListFragment[] clubs = new ClubNearbyListFragment[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Object f = find.getChildFragmentManager().findFragmentById(R.id.content);
				// While the content is switching, the container may hold another fragment or none;
				// only a ClubNearbyListFragment is kept.
				clubs[0] = f instanceof ClubNearbyListFragment ? (ClubNearbyListFragment) f : null;
				// The fragment counts as ready only once its view exists and its list is shown.
				return clubs[0] != null && clubs[0].getView() != null && clubs[0].getListView().isShown();
			}
		});
		assertEquals(1, clubs[0].getAdapter().getCount());
		Club club = (Club) clubs[0].getAdapter().getItem(0);
		assertEquals("Pulse Night Club", club.getName());

		ListView lv = clubs[0].getListView();
		// Adding the header count to the position picks the first data row, not a header.
		lv.performItemClick(lv, lv.getHeaderViewsCount(), 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ClubListDetailActivity.class.getName(), open.getComponent().getClassName());
		// getNextStartedActivity removes each intent, so a second non-null intent here would mean
		// the tap started two screens.
		assertNull("one tap opens one screen", shadowOf(main).getNextStartedActivity());
		final ClubListDetailActivity detail = Robolectric.buildActivity(ClubListDetailActivity.class, open).setup().get();

		// follow
		detail.findViewById(R.id.btn_negative).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the followed clubs of uid 10001 until this club shows up.
				return ClubModel.getClubFavor(context, "10001").size() == 1;
			}
		});

		// footprint, been before (type 2): the dialog's yes returns OK, the footprint is kept, the club shows tracked
		detail.findViewById(R.id.btn_hadcome).performClick();
		// The footprint screen is started for a result, and its intent is reused for both
		// footprints below.
		ShadowActivity.IntentForResult foot = shadowOf(detail).getNextStartedActivityForResult();
		footprint(foot.intent, true);
		assertEquals(1, UserModel.getYemaoFootpoints(context, club.getClubId(), 1).size());
		// Handing RESULT_OK back to the detail screen is what makes it show the checked drawable.
		shadowOf(detail).receiveResult(foot.intent, Activity.RESULT_OK, null);
		assertEquals(R.drawable.btn_hadcome_checked, shadowOf(((ImageView) detail.findViewById(R.id.btn_hadcome))
				.getDrawable()).getCreatedFromResId());
		// here now (type 1) renews it: still one, Lin's
		footprint(foot.intent, false);
		// A second footprint that is not marked as past still leaves exactly one footprint for the
		// club.
		assertEquals(1, UserModel.getYemaoFootpoints(context, club.getClubId(), 1).size());

		// check in with the options as shown (nightclub, nearby)
		Intent in = new Intent(detail, SignInActivity.class).putExtra("club_id", club.getClubId()).putExtra("ww", 1);
		final SignInActivity sign = Robolectric.buildActivity(SignInActivity.class, in).setup().get();
		sign.findViewById(R.id.confirm_feel_button).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sign.isFinishing();
			}
		});
		// The check-in screen reports back through its result intent; this plain check-in gives
		// xiaofei 1, whereas the post path in the later test gives 2.
		Intent result = shadowOf(sign).getResultIntent();
		assertEquals(1, result.getIntExtra("SingState", 0));
		assertEquals(1, result.getIntExtra("xiaofei", 0));
		// Exactly one check-in photo is recorded for this user at the club.
		List who = StatusModel.getSignPhotoByUser(context, club, 0);
		assertEquals(1, who.size());
	}

	@Test
	public void aPostFromTheCheckInOfAUserNotApprovedIsRefusedAndPostsNothing() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000003", "river789"); // Chen never applied for check-ins
		// The user's status count is taken first, so after the refusal it can be compared
		// unchanged.
		int posts = StatusModel.getUserStatus(context, YCache.getCacheUser(context), 1).size();
		// Takes the first club listed for type 3.
		Club club = (Club) ClubModel.getClubs(context, 3, 1, 1).get(0);
		// The post slot is not read again, because a refused post returns no result to hand back.
		final IssueActivity issue = shareMyMood(checkIn(club), new ShadowActivity.IntentForResult[1]);
		waitUntil(() -> "apply for the check-in first".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the post screen stays open.
		assertFalse(issue.isFinishing());
		assertEquals(posts, StatusModel.getUserStatus(context, YCache.getCacheUser(context), 1).size());
	}

	@Test
	public void checkInWithAPostChecksInAndJoinsTheClubShow() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		logInAsLinAtHerSeededSpot();
		Club club = (Club) ClubModel.getClubs(context, 3, 1, 1).get(0);
		SignInActivity sign = checkIn(club);
		sign.findViewById(R.id.bar_layout).performClick();
		ShadowActivity.IntentForResult[] post = new ShadowActivity.IntentForResult[1];
		final IssueActivity issue = shareMyMood(sign, post);
		// Waits until the post screen finishes, which sets its result.
		waitUntil(() -> issue.isFinishing());
		assertEquals(2, shadowOf(issue).getResultIntent().getIntExtra("xiaofei", 0));
		// Handing the post's result back to the check-in screen, as the framework would, is what
		// makes it report SingState 1.
		shadowOf(sign).receiveResult(post[0].intent, shadowOf(issue).getResultCode(), shadowOf(issue).getResultIntent());
		assertEquals(1, shadowOf(sign).getResultIntent().getIntExtra("SingState", 0));
		assertEquals(1, StatusModel.getSignPhotoByUser(context, club, 0).size());

		// the post is in the club's show, and a tap on it opens that very status
		String pid = ((YStatus) StatusModel.getUserStatus(context, YCache.getCacheUser(context), 1).get(0)).getWhat().getTypeId();
		ClubShowActivity show = Robolectric.buildActivity(ClubShowActivity.class, new Intent().putExtra("club", club)).setup().get();
		// The show's list fragment is the one placed in android.R.id.content.
		final ListView photos = ((ListFragment) show.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		// The main looper is idled on every poll so the adapter can render its rows.
		waitUntil(() -> { idleMainLooper(); return photos.findViewById(R.id.picture) != null; });
		photos.findViewById(R.id.picture).performClick();
		Intent pager = shadowOf(show).getNextStartedActivity();
		// The pager must receive the tapped post as the first of its statuses.
		assertEquals(pid, ((YStatus) pager.getParcelableArrayListExtra("extra_statuses").get(0)).getWhat().getTypeId());
	}

	@Test
	public void withoutAMapAppAClubMarkerDrawsTheDrivingRoute() throws Exception {
		logInAsLinAtHerSeededSpot();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
		main.findViewById(R.id.friend_nearby_bnt).performClick();
		idleMainLooper();
		// map_switch swaps the club list for the map fragment.
		main.findViewById(R.id.map_switch).performClick();
		final ClubMapFragment[] map = new ClubMapFragment[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Object f = find.getChildFragmentManager().findFragmentById(R.id.content);
				map[0] = f instanceof ClubMapFragment ? (ClubMapFragment) f : null;
				// the club markers replace the first overlay (my location) once the clubs are in
				Object o = map[0] == null || map[0].mapView == null || map[0].mapView.getOverlays().isEmpty() ? null
						: map[0].mapView.getOverlays().get(0);
				// The wait ends only once at least one marker has been added to the first overlay.
				return o instanceof ItemizedOverlay && ((ItemizedOverlay) o).size() > 0;
			}
		});
		ItemizedOverlay markers = (ItemizedOverlay) map[0].mapView.getOverlays().get(0);
		GeoPoint at = markers.getItem(0).getPoint();
		// The tap lands 40 units of latitude (in millionths of a degree) off the marker's point,
		// close enough to hit it without being exactly on it.
		markers.onTap(new GeoPoint(at.getLatitudeE6() + 40, at.getLongitudeE6()), map[0].mapView);
		// no app takes the trip: the dialog's "basic route" asks the search for a driving route, drawn on the map
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleMainLooper();
		// Once the route is drawn, it is the only overlay left, replacing the markers.
		assertEquals(1, map[0].mapView.getOverlays().size());
		assertTrue(map[0].mapView.getOverlays().get(0) instanceof RouteOverlay);
		assertEquals(new GeoPoint(39934000, 116454000), map[0].mapView.getMapCenter());
	}

	/** The check-in screen of a club. */
	private static SignInActivity checkIn(Club club) {
		// Uses the same club_id and ww extras as the check-in in the first test.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class).putExtra("club_id", club.getClubId()).putExtra("ww", 1);
		return Robolectric.buildActivity(SignInActivity.class, in).setup().get();
	}

	/** Taps "share my mood" on the check-in screen and sends a photo from the post screen it opens (kept in post[0]). */
	private static IssueActivity shareMyMood(final SignInActivity sign, final ShadowActivity.IntentForResult[] post) throws Exception {
		sign.findViewById(R.id.confirm_feel).performClick();
		// Clicking confirm_feel starts the post screen for a result; the recorded request is
		// stored in post[0] so the caller can hand the result back.
		waitUntil(() -> (post[0] = shadowOf(sign).getNextStartedActivityForResult()) != null);
		IssueActivity issue = Robolectric.buildActivity(IssueActivity.class, post[0].intent).setup().get();
		// An empty file is enough for the picked photo, because onPhotoPick is called directly
		// instead of going through a picker.
		File photo = new File(issue.getCacheDir(), "mood.jpg");
		new FileOutputStream(photo).close();
		issue.onPhotoPick(Uri.fromFile(photo));
		issue.findViewById(R.id.issue_send).performClick();
		return issue;
	}

	/**
	 * Completes one footprint on the screen opened by intent: past selects rb_past before saving,
	 * otherwise the default choice is kept. It then confirms the dialog and requires the screen to
	 * finish with RESULT_OK.
	 */
	static void footprint(Intent intent, boolean past) throws Exception {
		final AddFootActivity add = Robolectric.buildActivity(AddFootActivity.class, intent).setup().get();
		if (past) {
			add.findViewById(R.id.rb_past).performClick();
		}
		// The done item is passed through ActionBarSherlock's MenuItemWrapper because that is the
		// menu type onOptionsItemSelected takes.
		add.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.menu_item_done)));
		final Dialog[] shown = new Dialog[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll scans all shown dialogs and keeps the last one that is owned by the
				// footprint screen, is showing and has a yes button.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.getOwnerActivity() == add && d.isShowing() && d.findViewById(R.id.btn_yes) != null) {
						shown[0] = d;
					}
				}
				return shown[0] != null;
			}
		});
		shown[0].findViewById(R.id.btn_yes).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}
}
