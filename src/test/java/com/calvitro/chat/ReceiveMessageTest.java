/*
 * Runs the app's chat service inside Robolectric against a local chat server, and drives raw
 * sockets as a second account to check two things. Incoming text must reach the inbox list, a
 * notification and the chat room, and a reply typed in the room must reach the socket. A second
 * login with the app's own token must force the offline screen. deliverToChat replays the start
 * intents the shadow application recorded into a single ServiceController. Every opened socket is
 * kept in clients so that stopChat can close them before it destroys the service and joins its
 * receive thread.
 */
package com.calvitro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.entity.YMessage;
import com.calvitro.model.MsgModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.MainActivity;
import com.calvitro.ui.activity.OfflineActivity;
import com.calvitro.ui.activity.chat.BoxFragment;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.utils.YCache;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The app is Mei (10002) with its one chat service, started as the main screen starts it; Lin (10001) is a plain
 * client of the stand-in chat server speaking its line protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveMessageTest extends AppTests {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds every socket client opens; stopChat closes them all, and linSays writes on the one
	 * added last.
	 */
	private final List<Socket> clients = new ArrayList<Socket>();
	/**
	 * Created from the first chat-service intent and reused for every later start command, so the
	 * service is created at most once per test.
	 */
	private ServiceController<ChatService> chat;
	/**
	 * Increases by one for each start command; the first command gets id 1.
	 */
	private int startId;
	/**
	 * Set only by a test that opens the room, so stopChat tears the room down only in that case.
	 */
	private ActivityController<RoomActivity> roomController;

	@Before
	public void startTheAppAsMei() throws Exception {
		logInAs("13800000002", "star456");
		YCache.setLocalCity(app, 1, 1);
	}

	@After
	public void stopChat() throws Exception {
		for (Socket s : clients)
			s.close();
		if (chat != null) {
			// The thread is captured before destroy; the join below waits up to five seconds for
			// it to end, so it does not run on into the next test.
			Thread receiver = ChatService.mReceiveThread;
			chat.destroy();
			if (receiver != null)
				receiver.join(5000);
		}
		// a room left open would keep the app in its in-room state for the tests that follow
		if (roomController != null) {
			// Pending main-thread work runs before the room is paused, stopped and destroyed.
			idleMainLooper();
			roomController.pause().stop().destroy();
		}
	}

	private MainActivity startMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup()
				.get();
		// a fresh process: no connection state left in the service's statics
		ChatService.isDisconnectService = false;
		// The main screen's setup issues start intents for the chat service; delivering them here
		// is what creates and starts the service.
		deliverToChat();
		return main;
	}

	/** Runs the chat service's start commands the app has issued (the first one creates it). */
	private void deliverToChat() {
		// Each call removes one recorded service intent and returns null once none are left, which
		// ends the loop.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// Intents for any other service are skipped and never delivered.
			if (!ChatService.class.getName().equals(i.getComponent().getClassName()))
				continue;
			if (chat == null)
				chat = Robolectric.buildService(ChatService.class, i).create();
			// Every intent gets its own start command, including the one that created the service.
			chat.withIntent(i).startCommand(0, ++startId);
		}
	}

	/** A plain client of the chat server, logged in with the token. */
	private BufferedReader client(String token) throws Exception {
		// The 15-second read timeout makes a missing reply fail the test with an exception instead
		// of hanging it.
		Socket s = new Socket("127.0.0.1", server.chatPort());
		clients.add(s);
		s.setSoTimeout(15000);
		// The protocol is one JSON object per line: a token login is sent first, and the first
		// line read back must carry status 0.
		say(s, "{\"command\":\"logintoken\",\"logintoken\":\"" + token + "\"}");
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		assertEquals(0, new JSONObject(in.readLine()).getInt("status"));
		return in;
	}

	private static void say(Socket s, String line) throws Exception {
		// The trailing newline ends the line the server reads; UTF-8 matches the reader on the
		// other side.
		s.getOutputStream().write((line + "\n").getBytes("UTF-8"));
	}

	/** Lin logs in over HTTP (as her own phone would) and connects to the chat server. */
	private BufferedReader lin() throws Exception {
		// Posts the form-encoded account and password to /user/login on the HTTP port; the
		// logintoken in the JSON answer then opens the chat socket.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort() + "/user/login")
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("account=13800000001&pwd=moon123".getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes Scanner return the whole response body as a single token.
		String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		return client(new JSONObject(answer).getString("logintoken"));
	}

	private void linSays(String text) throws Exception {
		// The message goes to uid 10002, the app's account, and text is inserted into the JSON as
		// is, so callers pass text without quotes or backslashes.
		say(clients.get(clients.size() - 1), "{\"command\":\"sendmessage\",\"touid\":\"10002\",\"type\":0,\"message\":\""
				+ text + "\",\"size\":0,\"localmsgid\":1}");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void linsTextReachesMeisInboxAndNotificationAndMeiAnswersFromTheRoom() throws Exception {
		MainActivity main = startMain();
		BufferedReader linIn = lin();
		linSays("hello Mei [grin]");

		// The messages fragment sits in R.id.container, and the inbox list is a BoxFragment in
		// that fragment's child container.
		Fragment messages = main.getSupportFragmentManager().findFragmentById(R.id.container);
		BoxFragment box = (BoxFragment) messages.getChildFragmentManager().findFragmentById(R.id.contentContainer);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the single inbox row and the single notification, because the service
		// delivers them asynchronously.
		waitUntil(() -> box.getListAdapter().getCount() == 1 && shadowOf(nm).size() == 1);
		View row = box.getListAdapter().getView(0, null, box.getListView());
		assertEquals("Lin", text(row, R.id.box_name));
		assertEquals("hello Mei \uFFFC", text(row, R.id.box_last_message)); // the face as an image
		// One incoming message gives an unread count of 1.
		assertEquals("1", text(row, R.id.box_unread));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The notification keeps the face code as typed, while the inbox row above renders it.
		assertEquals("hello Mei [grin]", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Mei taps the conversation and sees the text in the room
		box.getListView().performItemClick(row, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(RoomActivity.class.getName(), open.getComponent().getClassName());
		// The controller is kept in a field so stopChat can close the room after the test.
		roomController = Robolectric.buildActivity(RoomActivity.class, open).setup();
		RoomActivity room = roomController.get();
		ListAdapter list = ((android.support.v4.app.ListFragment) room.getSupportFragmentManager()
				.findFragmentById(R.id.list)).getListAdapter();
		// Polls until the last item in the room's list is the incoming text, because the room
		// fills its list asynchronously.
		waitUntil(() -> list.getCount() > 0 && "hello Mei [grin]".equals(((YMessage) list.getItem(list.getCount() - 1))
				.getContent()));
		assertEquals("hello Mei \uFFFC", text(list.getView(list.getCount() - 1, null, null), R.id.left_content));

		// and answers: Lin's client receives it
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("hi Lin");
		room.findViewById(R.id.chat_detail_input_send).performClick();
		// Runs any start commands that the send issued to the chat service.
		deliverToChat();
		// Reads lines until the reply shows up and skips any other command; if it never comes, the
		// 15-second socket timeout ends the test with an exception.
		for (JSONObject line;;) {
			line = new JSONObject(linIn.readLine());
			if ("recvmessage".equals(line.getString("command"))
					&& "hi Lin".equals(line.getJSONArray("messages").getJSONObject(0).getString("message"))) {
				// The reply's sender must be 10002, the app's own account.
				assertEquals("10002", line.getJSONArray("messages").getJSONObject(0).getString("senduid"));
				break;
			}
		}
	}

	@Test
	public void aSecondLoginOfMeiElsewhereSendsTheAppToTheOfflineScreen() throws Exception {
		startMain();
		// Lin's text arriving (and its notification) shows the app is logged in to the chat server
		lin();
		linSays("are you there?");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the stored latest messages for uid 10002 hold one entry and one notification
		// is shown; this proves the app's chat session is live before the second login.
		waitUntil(() -> MsgModel.getLatestMessages(app, "10002", false).size() == 1 && shadowOf(nm).size() == 1);

		// A second socket logs in with the app's own stored token, which is a login of the same
		// account elsewhere.
		client(app.getSharedPreferences("zensalor_prefence", 0).getString("login_token_3", ""));
		List<Intent> started = new ArrayList<Intent>();
		// Each poll moves every recorded activity intent into started, because
		// getNextStartedActivity removes them; the wait ends once the latest one is the offline
		// screen.
		waitUntil(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
				started.add(i);
			return !started.isEmpty()
					&& OfflineActivity.class.getName().equals(started.get(started.size() - 1).getComponent()
							.getClassName());
		});
		Intent offline = started.get(started.size() - 1);
		assertEquals("Your account has logged in on another device.", offline.getStringExtra("text"));
		// the offline screen signs Mei out and stops the chat service
		Robolectric.buildActivity(OfflineActivity.class, offline).setup();
		// An empty stored token means the account has been signed out.
		assertTrue(app.getSharedPreferences("zensalor_prefence", 0).getString("login_token_3", "").isEmpty());
		boolean chatStopped = false;
		// Drains every stopped-service intent; |= keeps chatStopped true once any of them names
		// ChatService.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;)
			chatStopped |= ChatService.class.getName().equals(i.getComponent().getClassName());
		assertTrue(chatStopped);
	}
}
