/*
 * Runs the Periphery tab of the main screen. Each test logs in and opens the main screen on tab 2
 * through openBoard, with the area preference set to 1 and the static flags reset in setUp. Tests
 * change the filters and refresh, and helpers wait until the board has put a new list fragment in
 * place. The tests cover filtering, host lists, an empty type, applying and checking in, waiting
 * with a level, the shortlist's swipe delete and profile jump, the gift offer, and the reload
 * after the shortlist returns. tearDown destroys the main screen so its timer stops.
 */
package com.calvitro.periphery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.ApplayPeripheryActivity;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.SignInActivity;
import com.calvitro.ui.activity.YuXuanActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.ui.fragment.CoustomDialogFragment;
import com.calvitro.ui.fragment.EntertainmentFragment;
import com.calvitro.ui.fragment.EntertainmentFragment.PeripheryFragment;
import com.calvitro.ui.fragment.PeripheryAdapter;
import com.calvitro.ui.fragment.PeripheryChosenFragment;
import com.calvitro.widget.LoadMoreView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The Periphery tab against the stand-in server, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PeripheryBoardTest extends AppTests {

	/**
	 * Both are set by openBoard and are null in a test that has not called it yet.
	 */
	private MainActivity main;
	private ActivityController<MainActivity> mainController;

	@Before
	public void setUp() throws Exception {
		// The province and city ids are saved before the main screen starts, so the board reads
		// area 1 when it opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE).edit()
				.putInt("zensalor_province_id", 1).putInt("zensalor_city_id", 1).commit();
		// Static fields keep their values between tests that share a class loader, so both flags
		// are set to false before each test.
		PeripheryAdapter.isYuXuan = false;
		PeripheryFragment.isGift = false;
	}

	@After
	public void tearDown() {
		// the board's per-second check-in Timer lives until its fragment is destroyed; left running it would
		// reload this test's cached user into later tests of the same sandbox
		if (mainController != null)
			mainController.pause().stop().destroy();
	}

	/**
	 * A dialog fragment is only usable once its view exists; the wait covers both the lookup by
	 * tag and the view.
	 */
	static Fragment dialog(final FragmentManager fm, final String tag) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Fragment f = fm.findFragmentByTag(tag);
				return f != null && f.getView() != null;
			}
		});
		return fm.findFragmentByTag(tag);
	}

	/** Logs in and opens the main screen on the Periphery tab (index 2). */
	private void openBoard(String account, String pwd) throws Exception {
		logInAs(account, pwd);
		// The extra index 2 opens the main screen on the Periphery tab.
		mainController = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup();
		main = mainController.get();
		idleMainLooper();
	}

	/**
	 * The list lives in the board's own fragment manager, obtained through
	 * EntertainmentFragment.getFragment(), not in the activity's.
	 */
	private PeripheryFragment list() {
		return (PeripheryFragment) EntertainmentFragment.getFragment().findFragmentById(R.id.peripheryGridView);
	}

	/** Area "1" and any sex: the seed's one check-in there is Mei's. */
	private ListView showMei() throws Exception {
		// the board's first list (pianqu 3) already holds Lin: wait for the list the refresh puts in its place
		final PeripheryFragment first = list();
		main.findViewById(R.id.choosePianquTuping).performClick();
		main.findViewById(R.id.chooseSexUnlimited).performClick();
		main.findViewById(R.id.peripheryPianquRefurbishButton).performClick();
		// The refresh replaces the fragment, so the wait needs a different, loaded, non-empty list
		// before rows are read.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list() != null && list() != first && list().getAdapter() != null && list().getAdapter().getCount() > 0;
			}
		});
		// Idling lets the new list lay out its rows before the caller reads them.
		idleMainLooper();
		return list().getListView();
	}

	/** Refreshes the board with the choices made and waits until the new list's first page is in. */
	private PeripheryFragment refresh() throws Exception {
		final PeripheryFragment before = list();
		main.findViewById(R.id.peripheryPianquRefurbishButton).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Unlike showMei, this also ends on an empty list: it needs only a new fragment
				// with a view and a footer that has stopped loading.
				return list() != before && list().getView() != null && ((LoadMoreView) list().getListView()
						.findViewById(R.id.load_more)).getState() != LoadMoreView.STATE_LOADING;
			}
		});
		return list();
	}

	private static View front(ListView rows) {
		// Skips the header views and returns the first data row's view tagged front, the part of
		// the row that takes taps.
		return rows.getChildAt(rows.getHeaderViewsCount()).findViewWithTag("front");
	}

	@Test
	public void filterByAreaAndSexShowsWhoCheckedIn() throws Exception {
		openBoard("13800000003", "river789");
		ListView rows = showMei();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Mei", ((YUser) list().getAdapter().getItem(0)).getNickName());
		assertEquals("Mei", ((TextView) rows.findViewById(R.id.message_item_contacts_namaText)).getText().toString());
	}

	@Test
	public void catchTypeStaysSelected() throws Exception {
		openBoard("13800000003", "river789");
		main.findViewById(R.id.chooseChat).performClick();
		main.findViewById(R.id.chooseCatch).performClick();
		// Choosing catch deselects chat: only one type is selected at a time.
		assertTrue(main.findViewById(R.id.chooseCatch).isSelected());
		assertFalse(main.findViewById(R.id.chooseChat).isSelected());
	}

	@Test
	public void hostListsWhoCheckedInAsHost() throws Exception {
		// Mei logs in first so her state can be changed, and then openBoard logs in as Chen, who
		// views the board.
		logInAs("13800000002", "star456");
		ComModel.changeState(RuntimeEnvironment.getApplication(), 1, 5); // Mei waits as type 5, Host
		openBoard("13800000003", "river789");
		main.findViewById(R.id.choosePianquTuping).performClick();
		main.findViewById(R.id.chooseSexUnlimited).performClick();
		main.findViewById(R.id.zhuBoButton).performClick();
		PeripheryFragment hosts = refresh();
		assertEquals(1, hosts.getAdapter().getCount());
		assertEquals("Mei", ((YUser) hosts.getAdapter().getItem(0)).getNickName());
	}

	@Test
	public void aTypeNobodyCheckedInAsShowsAnEmptyList() throws Exception {
		openBoard("13800000003", "river789");
		main.findViewById(R.id.choosePianquTuping).performClick();
		main.findViewById(R.id.chooseSexUnlimited).performClick();
		main.findViewById(R.id.chooseChat).performClick();
		// The chat type has no check-ins in this area, so the refreshed list has no rows.
		assertEquals(0, refresh().getAdapter().getCount());
		// No toast at all was shown, not only no failure message.
		assertNull(ShadowToast.getTextOfLatestToast()); // no "request failed"
	}

	@Test
	public void applyFromTheBoardThenTheLabelOpensTheCheckIn() throws Exception {
		openBoard("13800000003", "river789");
		EntertainmentFragment board = (EntertainmentFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.container);
		// the board's own call for a user not yet approved (EntertainmentFragment.onClick, R.id.checkin)
		board.startActivityForResult(new Intent(main, ApplayPeripheryActivity.class),
				EntertainmentFragment.REQUEST_APPLAY);
		// The board's call is made on the fragment, but the intent started is read back from the
		// main activity.
		Intent toApply = shadowOf(main).getNextStartedActivity();
		final ApplayPeripheryActivity form = Robolectric.buildActivity(ApplayPeripheryActivity.class, toApply)
				.setup().get();
		((EditText) form.findViewById(R.id.applay_name)).setText("Chen Wei");
		((EditText) form.findViewById(R.id.applay_cardid)).setText("110101199001011234");
		((EditText) form.findViewById(R.id.applay_phone)).setText("13800000003");
		// The form finishes with RESULT_OK after the server accepts it; the stored apply_qd
		// becomes 1.
		form.findViewById(R.id.applay_submit).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals(1, new JSONObject(ComModel.myPeripheryState(main)).getJSONObject("mystate").getInt("apply_qd"));
		// The form's result is delivered to the main screen against the intent it started, which
		// should show the success dialog below.
		shadowOf(main).receiveResult(toApply, Activity.RESULT_OK, null);
		Fragment sent = dialog(main.getSupportFragmentManager(), EntertainmentFragment.TAG);
		assertEquals(main.getString(R.string.tip_registion_success),
				((TextView) sent.getView().findViewById(R.id.title_tw)).getText().toString());

		final TextView checkin = (TextView) main.findViewById(R.id.checkin);
		// The label changes only after the board reloads the user's state, so the test waits for
		// the expected text before tapping it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "签到".equals(checkin.getText().toString());
			}
		});
		checkin.performClick();
		Intent toSignIn = shadowOf(main).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
		// ww is 1 in the intent the label starts.
		assertEquals(1, toSignIn.getIntExtra("ww", 0));
		// under review the check-in is refused with the server's message; once approved it goes through
		final SignInActivity sign = Robolectric.buildActivity(SignInActivity.class, toSignIn).setup().get();
		sign.findViewById(R.id.confirm_feel_button).performClick();
		// While the application is under review, the server refuses the check-in and the screen
		// stays open with the message as its toast.
		waitUntil(() -> "your check-in application is still under review"
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());
		// After the server approves 10003, the same button goes through and the screen finishes.
		server.approvePeriphery("10003");
		sign.findViewById(R.id.confirm_feel_button).performClick();
		waitUntil(() -> sign.isFinishing());
	}

	@Test
	public void waitAsksForALevelThenSetsWrap() throws Exception {
		// Mei is checked in (state 1, waiting) in the seed
		openBoard("13800000002", "star456");
		// Mei is checked in, so the wait button becomes visible once her state is loaded; wrap
		// stays hidden until she waits.
		final View wait = main.findViewById(R.id.waitBtn);
		final View wrap = main.findViewById(R.id.WrapBtn);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return wait.getVisibility() == View.VISIBLE;
			}
		});
		wait.performClick();
		// The wait button opens a CoustomDialogFragment under the board's tag.
		Fragment level = dialog(main.getSupportFragmentManager(), EntertainmentFragment.TAG);
		assertTrue(level instanceof CoustomDialogFragment);
		// the options are named as the board's type buttons: opt8 is type 3, the Meal button's
		assertEquals(((TextView) main.findViewById(R.id.chooseMeal)).getText(), ((TextView) level.getView().findViewById(R.id.opt8)).getText());
		level.getView().findViewById(R.id.opt8).performClick();
		level.getView().findViewById(R.id.btn_yes).performClick();
		// After confirming, wrap is shown and wait is hidden, and the stored state becomes 2.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return wrap.getVisibility() == View.VISIBLE && wait.getVisibility() == View.GONE;
			}
		});
		JSONObject state = new JSONObject(ComModel.myPeripheryState(main)).getJSONObject("mystate");
		assertEquals(2, state.getInt("state"));
		// the level chosen (opt8 = 3) travelled with the state: the board's type filter 3 finds Mei
		assertEquals(1, ComModel.getPeripheryUpdate(main, 1, 3, 0, 1).size());
	}

	@Test
	public void shortlistDeleteOneByASwipeAndOpenTheOther() throws Exception {
		openBoard("13800000003", "river789");
		ListView rows = showMei();
		rows.findViewById(R.id.message_item_contacts_add).performClick();
		Fragment chosen = dialog(main.getSupportFragmentManager(), PeripheryAdapter.TAG);
		chosen.getView().findViewById(R.id.btn_yes).performClick();
		Intent toList = shadowOf(main).getNextStartedActivity();
		assertEquals(YuXuanActivity.class.getName(), toList.getComponent().getClassName());
		// Adds Lin to the shortlist directly, so it holds two users when the shortlist screen
		// opens.
		ComModel.peripheryChosen(main, 1, "10001"); // a second person (Lin checked in elsewhere)

		final YuXuanActivity yuxuan = Robolectric.buildActivity(YuXuanActivity.class, toList).setup().get();
		final PeripheryChosenFragment shortlist = (PeripheryChosenFragment) yuxuan.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// Both shortlisted users must be loaded before the first row is swiped.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shortlist.getAdapter() != null && shortlist.getAdapter().getCount() == 2;
			}
		});
		idleMainLooper();
		ListView list = shortlist.getListView();
		// The first data row after the headers, and its front part that the swipe moves.
		View row = list.getChildAt(list.getHeaderViewsCount());
		View front = row.findViewWithTag("front");
		swipeLeft(list, row);
		// A negative translation means the front slid left and shows the delete button.
		assertTrue(front.getTranslationX() < 0);
		// The name is read before the delete so the remaining row can be checked to be the other
		// user.
		final String removed = ((YUser) shortlist.getAdapter().getItem(0)).getNickName();
		row.findViewById(R.id.del).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shortlist.getAdapter().getCount() == 1;
			}
		});
		// Deleting also removed the entry on the server, where one user is left.
		assertEquals(1, ComModel.peripheryChosenList(yuxuan, 1).size());
		assertFalse(removed.equals(((YUser) shortlist.getAdapter().getItem(0)).getNickName()));

		idleMainLooper();
		front(list).performClick();
		Fragment jump = dialog(yuxuan.getSupportFragmentManager(), PeripheryChosenFragment.TAG);
		jump.getView().findViewById(R.id.btn_yes).performClick();
		Intent toProfile = shadowOf(yuxuan).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), toProfile.getComponent().getClassName());
		// The profile screen gets the user still in the shortlist.
		assertEquals(shortlist.getAdapter().getItem(0), toProfile.getParcelableExtra("user"));

		// home goes back with RESULT_OK, so the board reloads
		assertTrue(shadowOf(yuxuan).clickMenuItem(android.R.id.home));
		assertTrue(yuxuan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(yuxuan).getResultCode());
	}

	private static void swipeLeft(ListView list, View row) {
		// The swipe starts 10 px from the list's right edge at the row's vertical middle. Ten
		// moves follow, 20 ms apart, each a tenth of x further left, and the up comes at x = 0 at
		// 400 ms. E.g. a 480 px list: x = 470, moves at 423, 376, ..., 0.
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - i * (x / 10), y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 0, y, 0));
		// Idling lets the row finish its slide so its translation can be read.
		idleMainLooper();
	}

	@Test
	public void rowTapOffersAGift() throws Exception {
		openBoard("13800000003", "river789");
		front(showMei()).performClick();
		// The gift offer dialog is in the board's own fragment manager, found under
		// PeripheryFragment.TAG.
		Fragment offer = dialog(EntertainmentFragment.getFragment(), PeripheryFragment.TAG);
		offer.getView().findViewById(R.id.btn_yes).performClick();
		Intent toShop = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftsShopActivity.class.getName(), toShop.getComponent().getClassName());
		assertEquals("Mei", ((YUser) toShop.getParcelableExtra("user")).getNickName());
	}

	@Test
	public void backFromTheShortlistReloadsTheBoardInItsOwnContainer() throws Exception {
		openBoard("13800000003", "river789");
		showMei();
		PeripheryFragment before = list();
		// Calling onActivityResult directly acts as the shortlist returning RESULT_OK; the board
		// should then replace this fragment with a new one in the same container.
		before.onActivityResult(3, Activity.RESULT_OK, null); // RESULT_YUXUAN
		idleMainLooper();
		assertTrue(list() != before);
	}
}
