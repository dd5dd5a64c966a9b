/*
 * Robolectric tests run ChatService against a StandInServer started for each test: a text sent
 * from the room, a send that fails while the server is down and succeeds when resent, and the
 * handlers for incoming batches. Outcomes are read as the state column of rows in the app's
 * content provider, polled by await, which idles the main looper between checks. startChat clears
 * the static disconnect flag and creates the service with its intent. stopChat destroys the
 * service and joins its receive thread so no thread from one test reaches the next test's server.
 */
package com.calvitro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.calvitro.R;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.MsgModel;
import com.calvitro.model.UserModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.service.chat.ExceptionHandler;
import com.calvitro.service.chat.MessageModel;
import com.calvitro.service.chat.handler.MessageGroupHandler;
import com.calvitro.service.chat.handler.ReceiveMessageHandler;
import com.calvitro.ui.activity.chat.RoomActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StandInServer;

/** The chat service against the stand-in chat server: send from the room, failure and resend, read receipts. */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

	/**
	 * Replaced mid-test when the server is restarted on the same ports.
	 */
	private StandInServer server;
	private Application context;
	private ServiceController<ChatService> service;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.startForApp();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		stopChat();
		server.stop();
		// Cleared so no server setting carries into the next test.
		System.clearProperty("calvitro.server");
	}

	private void startChat(Intent intent) {
		// the service keeps its connection state in statics: each client starts as a fresh process
		ChatService.isDisconnectService = false;
		// Created with the intent so its first start command handles it.
		service = Robolectric.buildService(ChatService.class, intent).create();
		service.startCommand(0, 1);
	}

	private void stopChat() throws InterruptedException {
		if (service != null) {
			Thread receiver = ChatService.mReceiveThread;
			service.destroy();
			service = null;
			if (receiver != null) {
				receiver.join(5000);
			}
		}
	}

	private Intent send(String action, YUser to, String text) {
		return new Intent(context, ChatService.class).setAction(action).putExtra("text", text)
				.putExtra("user", (Parcelable) to);
	}

	/**
	 * A 15 s wall-clock limit; fail throws, ending the loop. The looper is idled on each pass and
	 * once more after success so callbacks from the last change run before the test continues.
	 */
	private static void await(String what, Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first matching row's state, or -1 when none matches; the table name is the path
	 * of the content URI.
	 */
	private int state(String table, String where, String... args) {
		Cursor c = context.getContentResolver().query(
				android.net.Uri.parse("content://" + YProviderMetaData.AUTHORITY + "/" + table),
				new String[] { "state" }, where, args, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	@Test
	public void aTextSentFromTheChatRoomIsMarkedSentByTheChatServer() throws Exception {
		ComModel.login(context, "13800000001", "moon123");
		final YUser mei = UserModel.getUser(context, "10002");
		// A opens the chat with B and sends a text: the room hands it to the chat service
		ActivityController<RoomActivity> roomController = Robolectric.buildActivity(RoomActivity.class,
				new Intent(context, RoomActivity.class).putExtra("user", (Parcelable) mei)).setup();
		RoomActivity room = roomController.get();
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("hello Mei");
		room.findViewById(R.id.chat_detail_input_send).performClick();
		Intent sent = null;
		// Drains every started service and keeps the last ACTION_SEND_TEXT intent; other starts
		// are ignored.
		for (Intent i; (i = Shadows.shadowOf(context).getNextStartedService()) != null;) {
			if (ChatService.ACTION_SEND_TEXT.equals(i.getAction())) {
				sent = i;
			}
		}
		startChat(sent);
		await("A's text sent", new Callable<Boolean>() {
			public Boolean call() {
				// The row is keyed by useruid 10001, the logged-in user; state 2 marks it sent
				// once the server answers.
				return state("message", "useruid=? AND message=?", "10001", "hello Mei") == 2;
			}
		});
		roomController.pause().stop().destroy();
	}

	@Test
	public void sendingWhileTheServerIsDownFailsThenAResendGoesOutOnceItIsBack() throws Exception {
		ComModel.login(context, "13800000001", "moon123");
		final YUser mei = UserModel.getUser(context, "10002");
		// Stopped before the service starts, so its first connection attempt fails.
		server.stop();
		startChat(send(ChatService.ACTION_SEND_TEXT, mei, "anyone there?"));
		await("the failed mark", new Callable<Boolean>() {
			public Boolean call() {
				// 0 is the failed mark the service writes when it can't send.
				return state("message", "message=?", "anyone there?") == 0;
			}
		});

		// the server comes back (a new stand-in forgets tokens: log in again); a resend goes out
		server = StandInServer.start(server.httpPort(), server.chatPort());
		ComModel.login(context, "13800000001", "moon123");
		// The resend goes to the same service instance with startId 2, not a fresh one.
		service.withIntent(send(ChatService.ACTION_SEND_TEXT, mei, "anyone there?")).startCommand(0, 2);
		await("the resent text sent", new Callable<Boolean>() {
			public Boolean call() {
				// With state=2 in the where clause the count stays -1 until a row with this text
				// is marked sent.
				return state("message", "message=? AND state=2", "anyone there?") == 2;
			}
		});
	}

	@Test
	public void aReadReceiptInABatchKeepsTheRestOfTheBatch() throws Exception {
		ComModel.login(context, "13800000001", "moon123");
		YUser me = com.calvitro.utils.YCache.getCacheUser(context);
		YUser mei = UserModel.getUser(context, "10002");
		// A message to Mei already marked sent; the receipt in the batch must move it on to state
		// 3.
		MessageModel.setMessageSended(context, MessageModel.insertText(context, me, mei, "mine"));
		Handler main = new Handler(Looper.getMainLooper());
		String batch = "{\"command\":\"recvmessage\",\"messages\":["
				+ "{\"type\":5,\"message\":\" \",\"msgid\":\"r1\",\"time\":1,\"senduid\":\"10002\"},"
				+ "{\"type\":0,\"message\":\"after the receipt\",\"msgid\":\"m2\",\"time\":2,\"senduid\":\"10002\",\"nickname\":\"Mei\"}]}";
		// Run on the test thread with a main-looper Handler; the receipt comes first, so
		// processing that stopped at it would drop m2.
		new ReceiveMessageHandler(context, main, new JSONObject(batch), new ExceptionHandler()).run();
		assertEquals(3, state("message", "message=?", "mine"));
		assertEquals(2, state("message", "message=?", "after the receipt"));

		// The same batch as a group batch: the command is renamed and crowd_id 501 is put before
		// senduid in each message.
		String group = batch.replace("recvmessage", "recvgroupmessage").replace("\"senduid\"",
				"\"crowd_id\":\"501\",\"senduid\"");
		new MessageGroupHandler(context, main, new JSONObject(group), new ExceptionHandler()).run();
		assertEquals(2, state("group_message", "message=?", "after the receipt"));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aGroupMessageIsStillNotifiedWhenItsGroupCannotBeFetched() throws Exception {
		ComModel.login(context, "13800000002", "star456");
		// the message has come in, but the network drops before the group's details are fetched
		server.stop();
		String batch = "{\"command\":\"recvgroupmessage\",\"messages\":[{\"type\":0,\"message\":\"owls tonight?\","
				+ "\"msgid\":\"g1\",\"time\":1,\"crowd_id\":\"501\",\"senduid\":\"10001\",\"nickname\":\"Lin\"}]}";
		new MessageGroupHandler(context, new Handler(Looper.getMainLooper()), new JSONObject(batch),
				new ExceptionHandler()).run();
		ShadowLooper.idleMainLooper();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 must still show the message text, though the group's details are
		// missing.
		Notification shown = Shadows.shadowOf(nm).getNotification(1);
		assertEquals("owls tonight?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
