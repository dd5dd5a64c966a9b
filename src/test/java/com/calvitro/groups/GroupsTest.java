/*
 * Exercises group features end to end through the app's models and screens, switching between
 * seeded accounts with logInAs to play owner and applicant. Small helpers wrap common waits: for a
 * toast text, for an activity to finish, and for a list fragment to reach a row count. Other
 * helpers build a GroupDetailActivity and wait for its main button label, press ActionBarSherlock
 * menu items and click the buttons of the latest alert dialog. Activities are built one at a time
 * and results are handed between them by hand. Each step therefore relies on the state left by the
 * one before, such as the current login and the groups created earlier in the same test.
 */
package com.calvitro.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.calvitro.R;
import com.calvitro.app.SPullLoadListFragment;
import com.calvitro.entity.Club;
import com.calvitro.entity.Group;
import com.calvitro.entity.Member;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.GroupModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.GroupAndClubActivity;
import com.calvitro.ui.activity.GroupCreateActivity;
import com.calvitro.ui.activity.GroupDetailActivity;
import com.calvitro.ui.activity.GroupStatusActivity;
import com.calvitro.ui.activity.MemberActivity;
import com.calvitro.ui.activity.MyContactFragmentActivity2;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.ui.fragment.GroupContactFragment;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups: create at a club, apply, approve in the news, members and admins, chat, notify, dismiss. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTests {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Waits until the latest toast equals the text exactly. An older toast with the same text
	 * would satisfy it at once, which is why one caller resets ShadowToast first.
	 */
	static void toast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void finishing(final Activity a) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * The fragment is looked up in android.R.id.content on every poll because it may be added
	 * after setup. The count is a minimum, so extra rows still pass.
	 */
	static SPullLoadListFragment list(final SherlockFragmentActivity a, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				SPullLoadListFragment f = (SPullLoadListFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
				return f != null && f.getAdapter() != null && f.getAdapter().getCount() >= count;
			}
		});
		return (SPullLoadListFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * Writes the same fixed seven bytes to logo.jpg in the cache dir on every call, overwriting
	 * any earlier file, and returns it. A later comparison relies on each call yielding identical
	 * content.
	 */
	File photo() throws Exception {
		File f = new File(app.getCacheDir(), "logo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		return f;
	}

	/**
	 * Wraps a RoboMenuItem with the given id in ActionBarSherlock's MenuItemWrapper, so the
	 * activity's Sherlock onOptionsItemSelected handles it as a menu press.
	 */
	static void menu(Activity a, int id) {
		((SherlockFragmentActivity) a).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
	}

	/**
	 * Clicks the given DialogInterface button on whichever AlertDialog was shown last, so the
	 * dialog meant must be the newest one.
	 */
	static void confirm(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
	}

	GroupDetailActivity detail(Group g, final String button) throws Exception {
		final GroupDetailActivity d = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(app, GroupDetailActivity.class).putExtra("group", g)).setup().get();
		// The label on button_message depends on the logged-in user's role in the group; waiting
		// for the expected label makes sure the detail has loaded that state before anything is
		// clicked.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Button b = (Button) d.findViewById(R.id.button_message);
				return b.getVisibility() == View.VISIBLE && button.equals(b.getText().toString());
			}
		});
		return d;
	}

	@Test
	public void createAtAClubEmptyNameRefused() throws Exception {
		// Mei only belongs to Lin's group: the group tab's create button lets her make her own
		YUser mei = logInAs("13800000002", "star456");
		final MyContactFragmentActivity2 contacts = Robolectric.buildActivity(MyContactFragmentActivity2.class,
				new Intent(app, MyContactFragmentActivity2.class).putExtra("user", (Parcelable) mei)).setup().get();
		contacts.findViewById(R.id.group).performClick();
		contacts.findViewById(R.id.top_right).performClick();
		// open[0] is set inside the condition so the intent is kept: getNextStartedActivity
		// removes what it returns, so a second call would give null.
		final Intent[] open = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (open[0] = shadowOf(contacts).getNextStartedActivity()) != null;
			}
		});
		GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class, open[0]).setup().get();
		menu(create, R.id.submit);
		// With no name the submit is refused with a toast and the screen stays open.
		assertEquals("群昵称不能为空！", ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		// ten characters: the limit is "no more than 10"
		((EditText) create.findViewById(R.id.name)).setText("Vinyl Cats");
		((EditText) create.findViewById(R.id.content)).setText("Friday nights");
		// the picked file is written after the pick: Robolectric can't decode a real file into the view
		File logo = new File(app.getCacheDir(), "logo.jpg");
		// onPhotoPick gets the URI before the file exists; photo() then writes to the same cache
		// path.
		create.onPhotoPick(Uri.fromFile(logo));
		photo();
		create.findViewById(R.id.selectClub).performClick();
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(GroupAndClubActivity.class.getName(), pick.getComponent().getClassName());
		GroupAndClubActivity picker = Robolectric.buildActivity(GroupAndClubActivity.class, pick).setup().get();
		ListView clubs = list(picker, 1).getListView();
		// Clearing earlier started activities means the null check after the click proves the pick
		// starts nothing and only returns a result.
		shadowOf(picker).clearNextStartedActivities();
		// A null view is enough for performItemClick; the position skips any header rows to reach
		// the first club.
		clubs.performItemClick(null, clubs.getHeaderViewsCount(), 0);
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getNextStartedActivity());
		Club club = shadowOf(picker).getResultIntent().getParcelableExtra("club");
		// The picker's result code and intent are delivered to the create screen by hand, because
		// the two activities were built separately.
		shadowOf(create).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		menu(create, R.id.submit);
		finishing(create);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		// The new group is found by name on page 1, and its detail must name the club that was
		// picked.
		Group made = (Group) GroupModel.searchGroups(app, "Vinyl Cats", 1).get(0);
		assertEquals(club.getName(), GroupModel.getGroupDetail(app, made.getId()).getClub().getName());
	}

	@Test
	public void applyApproveAdminChatDismiss() throws Exception {
		logInAs("13800000001", "moon123");
		// The owner creates the group straight through GroupModel, using the fixed photo file as
		// its logo.
		GroupModel.createGroup(app, "Vinyl Cats", "Friday nights", "", 1, "0", photo().getPath());
		String number = ((Group) GroupModel.searchGroups(app, "Vinyl Cats", 1).get(0)).getGroupNumber();

		// B finds it by number and applies with a reason
		logInAs("13800000003", "river789");
		final Group g = (Group) GroupModel.searchGroups(app, number, 1).get(0);
		// its logo is served as it was uploaded
		File served = new File(app.getCacheDir(), "served.jpg");
		// The avatar URL is streamed into a file, then compared byte for byte with a fresh
		// photo(), which holds the same fixed bytes.
		Files.copy(new URL(g.getAvatar(100)).openStream(), served.toPath());
		assertArrayEquals(Files.readAllBytes(photo().toPath()), Files.readAllBytes(served.toPath()));
		GroupDetailActivity d = detail(g, "申请加入");
		// The click opens a dialog whose custom view is an EditText; the reason is typed there
		// before the positive button is pressed.
		d.findViewById(R.id.button_message).performClick();
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("I dance");
		confirm(DialogInterface.BUTTON_POSITIVE);
		toast("已提交");

		// A approves in the group news
		logInAs("13800000001", "moon123");
		GroupStatusActivity news = Robolectric.buildActivity(GroupStatusActivity.class).setup().get();
		// The news list must hold at least three rows. The loop finds the first row whose status
		// type is still 0, the pending request, and its yes button is pressed.
		SPullLoadListFragment nf = list(news, 3);
		int row = 0;
		while (((YStatus) nf.getAdapter().getItem(row)).getWhat().getType() != 0)
			row++;
		nf.getAdapter().getView(row, null, nf.getListView()).findViewById(R.id.yes).performClick();
		finishing(news);
		// the request itself now reads "joined" (state 1), without its yes/no bar
		nf = list(Robolectric.buildActivity(GroupStatusActivity.class).setup().get(), 3);
		assertEquals(1, ((YStatus) nf.getAdapter().getItem(row)).getWhat().getType());

		// A makes B an admin in the member list
		MemberActivity members = Robolectric.buildActivity(MemberActivity.class,
				new Intent(app, MemberActivity.class).putExtra("group", g)).setup().get();
		final SPullLoadListFragment mf = list(members, 2);
		// Member order is not fixed, so B's row is found by uid 10003: row 0 if it matches there,
		// otherwise row 1.
		final int b = "10003".equals(((Member) mf.getAdapter().getItem(0)).user.getUid()) ? 0 : 1;
		mf.getAdapter().getView(b, null, mf.getListView()).findViewById(R.id.ln_opt).performClick();
		idleMainLooper();
		// Item 1 of the member options dialog is chosen; the wait then expects the count to stay
		// at 2 and B's tag to become 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mf.getAdapter().getCount() == 2 && ((Member) mf.getAdapter().getItem(b)).tag == 2;
			}
		});

		// B enters the chat from the detail and from my groups
		logInAs("13800000003", "river789");
		GroupDetailActivity bd = detail(g, "进入聊天");
		bd.findViewById(R.id.button_message).performClick();
		Intent room = shadowOf(bd).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
		assertEquals(g.getId(), ((Group) room.getParcelableExtra("group")).getId());
		// A bare SherlockFragmentActivity hosts GroupContactFragment for the cached user, giving
		// B's group list without its usual screen.
		SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, GroupContactFragment.newInstance(YCache.getCacheUser(app))).commit();
		ListView mine = list(host, 2).getListView();
		mine.performItemClick(null, mine.getHeaderViewsCount(), 0);
		assertEquals(RoomActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		// A turns the group's alerts on, then dismisses it: it leaves B's list
		logInAs("13800000001", "moon123");
		GroupDetailActivity owner = detail(g, "进入聊天");
		// Toasts are reset so the wait below cannot be met by an earlier toast with the same text.
		ShadowToast.reset();
		menu(owner, R.id.action_group_notify_open);
		confirm(DialogInterface.BUTTON_POSITIVE);
		toast("设置成功！");
		// The alert setting is stored in PreferenceUtils as the value OK together with this
		// group's id.
		assertEquals("OK", PreferenceUtils.getInstance(app).getValue());
		assertEquals(g.getId(), PreferenceUtils.getInstance(app).getGroupId());
		menu(owner, R.id.action_group_dismiss);
		confirm(DialogInterface.BUTTON_POSITIVE);
		finishing(owner);
		logInAs("13800000003", "river789");
		// B's first page now holds a single group, and it is not the dismissed one.
		List left = GroupModel.groupsUser(app, 1);
		assertEquals(1, left.size());
		assertFalse(g.getId().equals(((Group) left.get(0)).getId()));
	}

	/** The detail screen reads the cached user once it has a context: a cold cache is read from the file. */
	@Test
	public void detailReadsTheUserFileWhenTheMemoryCacheIsCold() throws Exception {
		logInAs("13800000001", "moon123");
		Group g = (Group) GroupModel.groupsUser(app, 1).get(0);
		// Clearing the memory copy leaves only the stored file for getCacheUser; just create()
		// runs, so what is checked is what onCreate needs, and uid 10001 is the account logged in
		// above.
		YCache.cleanUserInfo(app);
		Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(app, GroupDetailActivity.class).putExtra("group", g)).create();
		assertEquals("10001", YCache.getCacheUser(app).getUid());
	}
}
