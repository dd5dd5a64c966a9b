package com.calvitro.issue16;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.entity.Call;
import com.calvitro.entity.YUser;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.CallingActivity;
import com.calvitro.ui.activity.FriendsCallSearchActivity;
import com.calvitro.ui.activity.walkie_talkie.WalkieTalkieActivity2;
import com.csipsimple.api.SipCallSession;
import com.csipsimple.service.SipService;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Issue 16: the Calls screen: call a friend from the contacts tab, find the call in recent calls, search them. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest extends AppTests {

	private Application app;
	private SipService sip;
	private YUser me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// logged in as LoginActivity leaves it: user cached, user.txt written, SIP set up and started
		me = logInAs("13800000001", "moon123");
		FileOutputStream out = app.openFileOutput("user.txt", Context.MODE_PRIVATE);
		out.write(me.getZensalorId().getBytes());
		out.close();
		YApplication.setupSip(app);
		YApplication.startSipService(app);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		sip = Robolectric.buildService(SipService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				sip.onBind(null));
	}

	@Test
	public void callAFriendThenFindTheCallInRecentCalls() throws Exception {
		// as MainActivity's call button opens it
		CallingActivity calls = Robolectric.buildActivity(CallingActivity.class,
				new Intent(app, CallingActivity.class).putExtra("user", (Parcelable) me)).setup().get();
		final ListFragment contacts = (ListFragment) calls.getSupportFragmentManager()
				.findFragmentById(R.id.container_calling);
		CallsTest.untilRows(contacts, 1);
		assertEquals("Mei", ((YUser) contacts.getListAdapter().getItem(0)).getNickName());
		shadowOf(contacts.getListView()).performItemClick(contacts.getListView().getHeaderViewsCount());
		idleMainLooper();

		Intent inCall = shadowOf(app).getNextStartedActivity();
		WalkieTalkieActivity2 screen = Robolectric.buildActivity(WalkieTalkieActivity2.class, inCall).setup().get();
		TextView state = (TextView) screen.findViewById(R.id.state);
		assertEquals("呼叫中...", state.getText().toString());
		SipCallSession call = inCall.getParcelableExtra("call_info");
		sip.remoteResponse(call.getCallId(), 200);
		idleMainLooper();
		assertEquals("00:00", state.getText().toString());
		screen.findViewById(R.id.btn_hangup).performClick();
		idleMainLooper();

		RadioGroup tabs = (RadioGroup) calls.getSupportActionBar().getCustomView().findViewById(R.id.group);
		tabs.check(R.id.rb_calling_record);
		idleMainLooper();
		ListFragment recent = (ListFragment) calls.getSupportFragmentManager()
				.findFragmentById(R.id.container_calling);
		CallsTest.untilRows(recent, 1);
		Call logged = (Call) recent.getListAdapter().getItem(0);
		assertEquals("800002", logged.getUid());
		assertEquals("2", logged.getCallstatus());

		// a search from the recent-calls tab opens the call search
		EditText search = (EditText) calls.findViewById(R.id.et_txt_calling);
		search.setText("Mei");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent searching = shadowOf(calls).getNextStartedActivity();
		assertEquals(FriendsCallSearchActivity.class.getName(), searching.getComponent().getClassName());
		assertEquals("Mei", searching.getStringExtra("keyword"));
	}
}
