/*
 * Runs the phone contacts screen against content providers registered under the contacts
 * authority, whose rows take the place of the device's contacts. The first test checks the state
 * each row shows and that typing in the search box narrows the rows. The second uses forty unknown
 * numbers and group mode, ticks the first row, scrolls to the end and checks that no recycled row
 * view still shows the tick. rows turns the visible rows into a sorted string, so the assertions
 * do not depend on the adapter's order.
 */
package com.calvitro.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.PhoneContactsActivity;
import com.calvitro.ui.fragment.PhoneContactListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My phone contacts matched against the server: followed, registered, and one to invite. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest extends AppTests {

	/** The phone's contacts: Mei (whom I follow), Chen (registered) and a number nobody uses. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, but each row has three values in the order
			// id, name, number; MatrixCursor.addRow throws if the projection does not have exactly
			// three columns.
			MatrixCursor c = new MatrixCursor(projection);
			// The three numbers are written differently (dashed, plain, and with +86 and spaces),
			// yet the test expects Mei and Chen to be matched to their accounts.
			c.addRow(new Object[] { 1, "Mei", "138-0000-0002" });
			c.addRow(new Object[] { 2, "Chen", "13800000003" });
			c.addRow(new Object[] { 3, "Neighbour", "+86 139 0000 0009" });
			return c;
		}

		/**
		 * The type and write methods are required by ContentProvider and do nothing here.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Forty contacts whose numbers nobody uses: more rows than the screen shows. */
	public static class Strangers extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// i runs from 10 to 49: forty rows, numbers 13900000010 to 13900000049, each eleven
			// digits long.
			for (int i = 10; i < 50; i++)
				c.addRow(new Object[] { i, "Stranger " + i, "139000000" + i });
			return c;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Registering under ContactsContract.AUTHORITY sends the screen's contacts queries to
		// Contacts for every test in this class.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	@Test
	public void rowsSayTheirStateAndTheSearchBoxFiltersThem() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		PhoneContactsActivity a = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
		final PhoneContactListFragment list = (PhoneContactListFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.list_fragment);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load; the wait ends only once all three
				// contacts are in.
				return list.getListAdapter() != null && list.getListAdapter().getCount() == 3;
			}
		});
		// each row says its contact's state: Mei I follow, Chen is registered, the neighbour may be invited
		assertEquals("[Chen: Registered, Mei: Following, Neighbour: Invite]", rows(list.getListView()));
		// the search box filters the rows by name
		((EditText) a.findViewById(R.id.editText1)).setText("ch");
		// The filter is not applied at once, so the wait ends only when the count drops to one.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter().getCount() == 1;
			}
		});
		assertEquals("[Chen: Registered]", rows(list.getListView()));
	}

	@Test
	public void inGroupModeATickStaysWithItsRowWhenTheListScrolls() throws Exception {
		// This replaces the Contacts provider registered in setUp; the wait for 40 rows below
		// fails if Contacts is still the one queried.
		Robolectric.buildContentProvider(Strangers.class).create(ContactsContract.AUTHORITY);
		logInAs("13800000001", "moon123");
		PhoneContactsActivity a = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
		final PhoneContactListFragment list = (PhoneContactListFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.list_fragment);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() == 40;
			}
		});
		// clickMenuItem returns true only if the menu item was handled.
		assertTrue(shadowOf(a).clickMenuItem(1)); // group send: each row gets a checkbox
		idleMainLooper();
		ListView lv = list.getListView();
		((CheckBox) lv.getChildAt(0).findViewById(R.id.check)).performClick();
		// The tick is kept in the ListView's checked state for position 0, not only in the
		// CheckBox.
		assertTrue(lv.isItemChecked(0));
		// scrolled to the end, the rows shown reuse the first ones' views; none of them was ticked
		lv.setSelection(39);
		idleMainLooper();
		// Once the first visible position is past the number of child views, none of the rows
		// shown at the start is still on screen, so every view now shown has been reused.
		assertTrue(lv.getFirstVisiblePosition() > lv.getChildCount());
		for (int i = 0; i < lv.getChildCount(); i++)
			assertFalse("row " + (lv.getFirstVisiblePosition() + i) + " shows a tick",
					((CheckBox) lv.getChildAt(i).findViewById(R.id.check)).isChecked());
	}

	/** The rows shown, each as its name and the word of the state view it shows, sorted. */
	private static String rows(ListView lv) {
		// Lays out the child views so getChildAt returns them.
		shadowOf(lv).populateItems();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Every visible state view adds one entry, so a row that shows two state views appears
			// twice in the result.
			for (int id : new int[] { R.id.state, R.id.state1, R.id.state2 }) {
				TextView state = (TextView) lv.getChildAt(i).findViewById(id);
				if (state.getVisibility() == View.VISIBLE)
					rows.add(((TextView) lv.getChildAt(i).findViewById(R.id.name)).getText() + ": " + state.getText());
			}
		}
		// Sorting makes the string independent of the adapter's order, e.g. Chen before Mei before
		// Neighbour.
		Collections.sort(rows);
		return rows.toString();
	}
}
