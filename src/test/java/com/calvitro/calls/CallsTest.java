/*
 * Robolectric tests drive the app's call flows: incoming and outgoing calls through SipService and
 * the WalkieTalkieActivity2 screen, the SIP account kept in preferences, the recent-calls list
 * with its search, and the android.net.sip path through WalkieTalkieService and
 * WalkieTalkieActivity. setUp logs in, writes the user id file, starts SIP and routes every app
 * bind to one SipService instance. Each test then plays the far end on that instance directly
 * (incomingCall, remoteResponse) and reads live calls through its binder. Screens are built from
 * the started-activity intents the app issued. Clicks alternate with idleMainLooper so posted UI
 * updates land before asserting, and call records are checked through the calling provider and
 * CallModel.
 */
package com.calvitro.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.dao.YProviderMetaData.CallingTableMetaData;
import com.calvitro.entity.Call;
import com.calvitro.entity.YUser;
import com.calvitro.model.CallModel;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.CallingActivity;
import com.calvitro.ui.activity.FriendsCallSearchActivity;
import com.calvitro.ui.activity.walkie_talkie.WalkieTalkieActivity;
import com.calvitro.ui.activity.walkie_talkie.WalkieTalkieActivity2;
import com.calvitro.ui.activity.walkie_talkie.WalkieTalkieManager;
import com.calvitro.ui.activity.walkie_talkie.WalkieTalkieService;
import com.calvitro.utils.PreferenceUtils;
import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** SIP calls through the csipsimple stand-in, the in-call screen and the call log. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest extends AppTests {

	private Application app;
	/**
	 * The single SipService that app binds resolve to; tests use it both as the remote party and
	 * to count the calls still live.
	 */
	private SipService sip;
	/**
	 * The logged-in user from logInAs, later handed to CallingActivity as its "user" extra.
	 */
	private YUser me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// logged in as LoginActivity leaves it: user cached, user.txt written, SIP set up and started
		me = logInAs("13800000001", "moon123");
		// MODE_PRIVATE replaces any earlier user.txt, so the file holds exactly this user's
		// zensalor id as bytes in the platform default charset.
		FileOutputStream out = app.openFileOutput("user.txt", Context.MODE_PRIVATE);
		out.write(me.getZensalorId().getBytes());
		out.close();
		YApplication.setupSip(app);
		YApplication.startSipService(app);
		// the device plays the ring tone (Robolectric's player needs to be told what the media is)
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source reports a 1000 ms duration and a 0 ms preparation delay, so
				// the ring tone can be prepared and played instead of failing on unknown media.
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		// Created before binding because the binder returned by onBind is what the app receives;
		// every later onBind(null) cast to ISipService reads the same service's state.
		sip = Robolectric.buildService(SipService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				sip.onBind(null));
	}

	/** Mei (800002) calls: answered and hung up, the log has the call with its end; her next call is refused. */
	@Test
	public void incomingCallsAnsweredAndRefused() throws Exception {
		// The far end with uid 800002 rings in, and the service starts the in-call screen; that
		// intent is taken from the app's queue and used to build the activity.
		sip.incomingCall("sip:800002@far.example");
		final WalkieTalkieActivity2 screen = Robolectric.buildActivity(WalkieTalkieActivity2.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		final TextView name = (TextView) screen.findViewById(R.id.name);
		final TextView state = (TextView) screen.findViewById(R.id.state);
		// The caller's name appears only after setup, so the test polls until it reads "Mei"
		// instead of asserting at once.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "Mei".equals(name.getText().toString());
			}
		});
		assertEquals("来电", state.getText().toString());

		// Answer, then idle: the state label switches to the call timer starting at "00:00".
		screen.findViewById(R.id.btn_answer).performClick();
		idleMainLooper();
		assertEquals("00:00", state.getText().toString());
		screen.findViewById(R.id.btn_hangup).performClick();
		idleMainLooper();
		assertEquals("结束通话", state.getText().toString());
		// After hang-up the service holds no calls, so the next incoming call starts from an empty
		// list.
		assertEquals(0, ((ISipService) sip.onBind(null)).getCalls().length);

		// Read straight from the provider; a count of 1 shows the answered call was written once,
		// not once per state change.
		Cursor c = app.getContentResolver().query(CallingTableMetaData.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("800002", c.getString(c.getColumnIndex("uid")));
		assertEquals("Mei", c.getString(c.getColumnIndex("name")));
		assertEquals(3, c.getInt(c.getColumnIndex("call_status")));
		// Uses >= because a call answered and ended without the clock moving can have equal start
		// and end times.
		assertTrue(c.getLong(c.getColumnIndex("end_time")) >= c.getLong(c.getColumnIndex("start_time")));
		c.close();

		// A second call from the same number starts a second screen; it is refused rather than
		// answered.
		sip.incomingCall("sip:800002@far.example");
		WalkieTalkieActivity2 next = Robolectric.buildActivity(WalkieTalkieActivity2.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		idleMainLooper();
		next.findViewById(R.id.btn_refuse).performClick();
		idleMainLooper();
		assertEquals("结束通话", ((TextView) next.findViewById(R.id.state)).getText().toString());
		assertEquals(0, ((ISipService) sip.onBind(null)).getCalls().length);
		// Both calls are logged, the refused one as its own record beside the answered one.
		assertEquals(2, CallModel.selectCall(app).size());
	}

	/** The SIP account set up at log in is what the next start looks for (MainActivity) and log out removes. */
	@Test
	public void sipAccountIsFoundAtStartAndRemovedAtLogout() {
		// The account id found at start must equal the profile id stored in preferences at login.
		assertEquals(YApplication.getLocalAccount(app).id, PreferenceUtils.getInstance(app).getSipProfileId());
		YApplication.removeAccount(app, "sip_acc_id");
		// After removal the stored id reads -1 and no local account is found.
		assertEquals(-1, PreferenceUtils.getInstance(app).getSipProfileId());
		assertNull(YApplication.getLocalAccount(app));
	}

	/** Recent calls (through their search): call Mei back, she answers, hang up; delete a record. */
	@Test
	public void recentCallsCallBackAndDelete() throws Exception {
		// an earlier call from Mei as the in-call screen logged it
		Uri earlier = CallModel.insertCall(app, "800002", "Mei", "", 1000L, 1);
		// The search opens with the keyword "Mei" as the recent-calls tab passes it; its list
		// fragment is the one in android.R.id.content.
		FriendsCallSearchActivity search = Robolectric.buildActivity(FriendsCallSearchActivity.class,
				new Intent(app, FriendsCallSearchActivity.class).putExtra("keyword", "Mei")).setup().get();
		final ListFragment list = (ListFragment) search.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// Rows arrive after setup, so wait for the single inserted record before clicking it.
		untilRows(list, 1);
		shadowOf(list.getListView()).performItemClick(0);
		idleMainLooper();
		// Clicking a record calls back: the app starts the in-call screen, and the intent carries
		// the SipCallSession under "call_info".
		Intent inCall = shadowOf(app).getNextStartedActivity();
		WalkieTalkieActivity2 screen = Robolectric.buildActivity(WalkieTalkieActivity2.class, inCall).setup().get();
		TextView state = (TextView) screen.findViewById(R.id.state);
		assertEquals("呼叫中...", state.getText().toString());
		SipCallSession call = inCall.getParcelableExtra("call_info");
		assertTrue(call.getRemoteContact().startsWith("sip:800002@"));
		// A 200 from the far end answers the outgoing call, switching the label from dialing to
		// the timer.
		sip.remoteResponse(call.getCallId(), 200);
		idleMainLooper();
		assertEquals("00:00", state.getText().toString());
		screen.findViewById(R.id.btn_hangup).performClick();
		idleMainLooper();

		// the call back is logged (newest first) with its end; the earlier record keeps its own
		untilRows(list, 2);
		// Newest first, so position 0 is the call back; an answered outgoing call has status
		// string "2".
		Call back = (Call) list.getListAdapter().getItem(0);
		assertEquals("2", back.getCallstatus());
		// The earlier row still has end_time 1000, so ending the call back inserts a new row
		// instead of updating the last record for the same peer.
		Cursor c = app.getContentResolver().query(earlier, null, null, null, null);
		c.moveToFirst();
		assertEquals(1000L, c.getLong(c.getColumnIndex("end_time")));
		c.close();
		ListView listView = list.getListView();
		// The long-click listener is invoked directly, with a null view, for row 0; the first item
		// of the dialog it opens deletes that row.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		untilRows(list, 1);
		// The row left is the earlier record, matched by the id at the end of its insert URI.
		assertEquals(ContentUris.parseId(earlier), ((Call) list.getListAdapter().getItem(0)).getId());
	}

	/** android.net.sip path: a call comes in, is answered; opening the screen for that peer again rejoins it. */
	@Test
	public void walkieTalkieIncomingCallAnsweredAndRejoined() throws Exception {
		// Started with no intent and startId 1; after idling, WalkieTalkieManager holds the local
		// SipProfile that the far end dials.
		WalkieTalkieService service = Robolectric.buildService(WalkieTalkieService.class).create()
				.startCommand(0, 1).get();
		idleMainLooper();
		// the far end (in memory, no network) calls my profile
		SipProfile far = new SipProfile.Builder("800002", "far.example").build();
		// A second SipManager opens the far profile in memory; FLAG_IMMUTABLE gives the broadcast
		// PendingIntent the mutability flag newer platform levels require.
		SipManager farManager = SipManager.newInstance(app);
		farManager.open(far, PendingIntent.getBroadcast(app, 1, new Intent("far"), PendingIntent.FLAG_IMMUTABLE), null);
		// Dials my profile's URI with a 30 s timeout; the app answers by starting
		// WalkieTalkieActivity with the caller's uid under "id".
		farManager.makeAudioCall(far.getUriString(),
				WalkieTalkieManager.getInstance(app).getSipProfile().getUriString(), new SipAudioCall.Listener(), 30);
		idleMainLooper();
		Intent incoming = shadowOf(app).getNextStartedActivity();
		assertEquals("800002", incoming.getStringExtra("id"));
		WalkieTalkieActivity screen = Robolectric.buildActivity(WalkieTalkieActivity.class, incoming).setup().get();
		final TextView state = (TextView) screen.findViewById(R.id.user_state);
		assertEquals("来电", state.getText().toString());

		// Cleared so the next started service is the one the answer button sends.
		shadowOf(app).clearStartedServices();
		screen.findViewById(R.id.button_answer).performClick();
		// The answer intent is handed to the service by hand with startId 2, since started
		// services only queue their intents here.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		idleMainLooper();
		assertEquals("00:00", state.getText().toString());

		// Opening an outgoing-call screen for the peer already in a call rejoins it: the timer
		// shows and no dialog is raised.
		WalkieTalkieActivity again = Robolectric.buildActivity(WalkieTalkieActivity.class,
				new Intent(WalkieTalkieActivity.ACTION_OUTGOING_CALL).putExtra("id", "800002")).setup().get();
		assertEquals("00:00", ((TextView) again.findViewById(R.id.user_state)).getText().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Polls through waitUntil until the fragment has an adapter with exactly rows items; a null
	 * adapter counts as not ready, and a list that overshoots never matches.
	 */
	static void untilRows(final ListFragment list, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getListAdapter() != null && list.getListAdapter().getCount() == rows;
			}
		});
	}

	/** The Calls screen: call a friend from the contacts tab, find the call in recent calls, search them. */
	@Test
	public void callAFriendThenFindTheCallInRecentCalls() throws Exception {
		// as MainActivity's call button opens it
		CallingActivity calls = Robolectric.buildActivity(CallingActivity.class,
				new Intent(app, CallingActivity.class).putExtra("user", (Parcelable) me)).setup().get();
		// The contacts tab is the first fragment in container_calling, and its one row is Mei.
		final ListFragment contacts = (ListFragment) calls.getSupportFragmentManager()
				.findFragmentById(R.id.container_calling);
		untilRows(contacts, 1);
		assertEquals("Mei", ((YUser) contacts.getListAdapter().getItem(0)).getNickName());
		// ListView positions count header views while adapter items don't, so the header count is
		// the position of adapter item 0.
		shadowOf(contacts.getListView()).performItemClick(contacts.getListView().getHeaderViewsCount());
		idleMainLooper();

		Intent inCall = shadowOf(app).getNextStartedActivity();
		WalkieTalkieActivity2 screen = Robolectric.buildActivity(WalkieTalkieActivity2.class, inCall).setup().get();
		TextView state = (TextView) screen.findViewById(R.id.state);
		assertEquals("呼叫中...", state.getText().toString());
		SipCallSession call = inCall.getParcelableExtra("call_info");
		// The far end answers with 200, as in the call-back test, before the hang-up that writes
		// the record.
		sip.remoteResponse(call.getCallId(), 200);
		idleMainLooper();
		assertEquals("00:00", state.getText().toString());
		screen.findViewById(R.id.btn_hangup).performClick();
		idleMainLooper();

		// The tabs sit in the action bar's custom view; checking the recent-calls button replaces
		// the fragment in container_calling, so it is looked up again.
		RadioGroup tabs = (RadioGroup) calls.getSupportActionBar().getCustomView().findViewById(R.id.group);
		tabs.check(R.id.rb_calling_record);
		idleMainLooper();
		ListFragment recent = (ListFragment) calls.getSupportFragmentManager()
				.findFragmentById(R.id.container_calling);
		untilRows(recent, 1);
		Call logged = (Call) recent.getListAdapter().getItem(0);
		assertEquals("800002", logged.getUid());
		// The outgoing answered call carries the same status string "2" as a call back.
		assertEquals("2", logged.getCallstatus());

		// a search from the recent-calls tab opens the call search
		EditText search = (EditText) calls.findViewById(R.id.et_txt_calling);
		search.setText("Mei");
		// Fires the editor action as the keyboard's search key would; the activity starts the
		// search, so its intent is read from shadowOf(calls).
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent searching = shadowOf(calls).getNextStartedActivity();
		assertEquals(FriendsCallSearchActivity.class.getName(), searching.getComponent().getClassName());
		assertEquals("Mei", searching.getStringExtra("keyword"));
	}
}
