package com.calvitro.issue10;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.PhoneContactsActivity;
import com.calvitro.ui.fragment.PhoneContactListFragment;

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
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1, "Mei", "138-0000-0002" });
			c.addRow(new Object[] { 2, "Chen", "13800000003" });
			c.addRow(new Object[] { 3, "Neighbour", "+86 139 0000 0009" });
			return c;
		}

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

	@Before
	public void setUp() throws Exception {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	@Test
	public void registeredContactIsMarkedAndOtherIsOfferedAnInvite() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		logInAs("13800000001", "moon123");
		PhoneContactsActivity a = Robolectric.buildActivity(PhoneContactsActivity.class).setup().get();
		final PhoneContactListFragment list = (PhoneContactListFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.list_fragment);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() == 3;
			}
		});
		ListView lv = list.getListView();
		shadowOf(lv).populateItems();
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++) {
			View row = lv.getChildAt(i);
			int state = row.findViewById(R.id.state2).getVisibility() == View.VISIBLE ? 2
					: row.findViewById(R.id.state1).getVisibility() == View.VISIBLE ? 1
					: row.findViewById(R.id.state).getVisibility() == View.VISIBLE ? 0 : -1;
			shown[state] = ((TextView) row.findViewById(R.id.name)).getText().toString();
		}
		assertEquals("Neighbour", shown[0]);
		assertEquals("Chen", shown[1]);
		assertEquals("Mei", shown[2]);
	}
}
