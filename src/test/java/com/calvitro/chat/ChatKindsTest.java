/*
 * Robolectric tests cover the message kinds the chat room sends and receives, with the app logged
 * in as one user and the other played by a raw socket client on the server's chat port. Setup logs
 * that client in over HTTP, sends its token line and reads the reply. Each test then acts in
 * RoomActivity and either reads what reaches the client through linGets or waits for the room's
 * list to show an incoming message. The app only asks for ChatService to be started, so
 * deliverToChat creates it on the first such intent and runs every start command by hand. stopChat
 * closes the socket, destroys the service, joins its receive thread and takes any open room
 * through its teardown.
 */
package com.calvitro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.calvitro.R;
import com.calvitro.entity.YMessage;
import com.calvitro.model.GroupModel;
import com.calvitro.model.UserModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.testing.AppTests;
import com.calvitro.ui.activity.chat.ChatInputFragment;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.utils.YCache;
import com.calvitro.widget.rich.FaceEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Faces, voice clips, photos, locations, group chat: the app is Mei (10002), Lin a plain chat client. */
@RunWith(RobolectricTestRunner.class)
public class ChatKindsTest extends AppTests {

	/**
	 * Written into the recorder's file and sent by the socket client; its 11 characters, each one
	 * byte in UTF-8, are the size announced in the voice-clip test.
	 */
	private static final String CLIP = "#!AMR\n clip";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<ChatService> chat;
	private Socket linSocket;
	private BufferedReader lin;
	private RoomActivity room;
	/**
	 * Kept so stopChat can take a room still open through pause, stop and destroy.
	 */
	private ActivityController<RoomActivity> roomController;

	/**
	 * Posts the body with the given content type and returns the whole response: the \A delimiter
	 * makes Scanner.next() read to the end of the stream.
	 */
	private static String post(String url, String type, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Before
	public void meiAndLin() throws Exception {
		logInAs("13800000002", "star456");
		// A static that outlives earlier tests; cleared so the service created later doesn't start
		// disconnected.
		ChatService.isDisconnectService = false;
		// The second user logs in through the HTTP API to get the token its socket session needs.
		String token = new JSONObject(post("http://127.0.0.1:" + server.httpPort() + "/user/login",
				"application/x-www-form-urlencoded", "account=13800000001&pwd=moon123")).getString("logintoken");
		linSocket = new Socket("127.0.0.1", server.chatPort());
		// A 15 s read timeout turns a message that never arrives into a failed readLine instead of
		// a hang.
		linSocket.setSoTimeout(15000);
		linSays("{\"command\":\"logintoken\",\"logintoken\":\"" + token + "\"}");
		lin = new BufferedReader(new InputStreamReader(linSocket.getInputStream(), "UTF-8"));
		// Discards the reply to the token line so the next read is real traffic.
		lin.readLine();
	}

	@After
	public void stopChat() throws Exception {
		linSocket.close();
		if (chat != null) {
			// Read before destroy so the join waits on the thread that was running, for at most 5
			// s.
			Thread receiver = ChatService.mReceiveThread;
			chat.destroy();
			if (receiver != null)
				receiver.join(5000);
		}
		// a room left open would keep the app in its in-room state for the tests that follow
		if (roomController != null) {
			// Runs pending main-thread posts before the room is torn down.
			idleMainLooper();
			roomController.pause().stop().destroy();
		}
	}

	private void linSays(String line) throws Exception {
		linSocket.getOutputStream().write((line + "\n").getBytes("UTF-8"));
	}

	private ActivityController<RoomActivity> openRoom(String extra, Parcelable with) {
		ActivityController<RoomActivity> opened = Robolectric.buildActivity(RoomActivity.class,
				new Intent().putExtra(extra, with)).setup();
		room = opened.get();
		roomController = opened;
		return opened;
	}

	private ActivityController<RoomActivity> openLinsRoom() throws Exception {
		// Opens the room with the user record for 10001, then runs the start commands the room
		// issued so the service is up.
		ActivityController<RoomActivity> opened = openRoom("user", UserModel.getUser(app, "10001"));
		deliverToChat();
		return opened;
	}

	/** Runs the chat service's start commands the app has issued (the first one creates it). */
	private void deliverToChat() {
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (!ChatService.class.getName().equals(i.getComponent().getClassName()))
				continue;
			// The first intent also builds the service, so the created service sees it as its own
			// intent.
			if (chat == null)
				chat = Robolectric.buildService(ChatService.class, i).create();
			chat.withIntent(i).startCommand(0, 1);
		}
	}

	/** The next line of that command reaching Lin (of a message batch: its first message; read receipts skipped). */
	private JSONObject linGets(String command) throws Exception {
		deliverToChat();
		// Blocks on readLine within the socket timeout. A batch is reduced to its first message,
		// and a line with no command field matches any command, since optString defaults to the
		// one asked for.
		for (JSONObject line;;) {
			line = new JSONObject(lin.readLine());
			if (line.has("messages"))
				line = line.getJSONArray("messages").getJSONObject(0);
			if (command.equals(line.optString("command", command)) && line.optInt("type") != 5)
				return line;
		}
	}

	private ListAdapter roomList() {
		return ((ListFragment) room.getSupportFragmentManager().findFragmentById(R.id.list)).getListAdapter();
	}

	private YMessage newestInRoom(int type) throws Exception {
		ListAdapter list = roomList();
		// Waits until the last list item has the wanted type; the newest message is at the end.
		waitUntil(() -> list.getCount() > 0 && ((YMessage) list.getItem(list.getCount() - 1)).getType() == type);
		return (YMessage) list.getItem(list.getCount() - 1);
	}

	private void tapOption(int position) {
		room.findViewById(R.id.iv_option_plus).performClick();
		idleMainLooper();
		// The options fragment's first child is the grid; positions as the tests use them are 0
		// photo, 1 faces, 2 location.
		for (Fragment f : room.getSupportFragmentManager().getFragments())
			if (f instanceof ChatInputFragment.OptionsFragment)
				((GridView) ((ViewGroup) f.getView()).getChildAt(0)).performItemClick(null, position, position);
		idleMainLooper();
	}

	@Test
	public void aDynamicFaceReachesLinWithItsCode() throws Exception {
		openLinsRoom();
		tapOption(1);
		// Switches to the huaihuai face set; the text of its first entry is the code the peer must
		// receive.
		room.findViewById(R.id.huaihuai).performClick();
		GridView faces = (GridView) room.findViewById(R.id.grid);
		String code = ((FaceEntry) faces.getAdapter().getItem(0)).getText();
		faces.performItemClick(null, 0, 0);
		// closed before it is drawn: legacy-graphics Robolectric can't decode the frames' file:// URIs
		room.onBackPressed();
		JSONObject got = linGets("recvmessage");
		assertEquals(4, got.getInt("type"));
		assertEquals(code, got.getString("message"));
	}

	@Test
	public void aRecordedClipIsUploadedAndReachesLinAsItsUrl() throws Exception {
		// Mounted external storage gives the recorder a place for its sample file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openLinsRoom();
		room.findViewById(R.id.iv_option_record).performClick();
		View talk = room.findViewById(R.id.clickToSay_button);
		// Touch down on the talk button starts recording into the sample file.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// no microphone here: the file the recorder records into gets a few AMR bytes
		ChatInputFragment input = (ChatInputFragment) room.getSupportFragmentManager().findFragmentById(R.id.inputview);
		FileOutputStream out = new FileOutputStream(input.getRecorder().sampleFile());
		out.write(CLIP.getBytes("UTF-8"));
		out.close();
		// Three seconds pass between touch down and touch up, and the up event carries 3000 ms to
		// match.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 1, 1, 0));
		JSONObject got = linGets("recvmessage");
		assertEquals(2, got.getInt("type"));
		// The message is a URL; fetching it returns exactly the clip's bytes, which shows the
		// upload stored them unchanged.
		assertEquals(CLIP, new Scanner(new URL(got.getString("message")).openStream(), "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void linsVoiceClipShowsInTheRoomAndPlayingItMarksItPlayed() throws Exception {
		openLinsRoom();
		// The peer announces an 11-byte voice clip with local id 7; the server answers with
		// messageattach holding the upload url and signed fields.
		linSays("{\"command\":\"sendmessage\",\"touid\":\"10002\",\"type\":2,\"size\":11,\"localmsgid\":7}");
		JSONObject attach = linGets("messageattach");
		StringBuilder body = new StringBuilder();
		// msgid, sign and expire are copied from messageattach; the last name carries a filename
		// into Content-Disposition, and because attach has no such key its value defaults to CLIP.
		for (String k : new String[] { "msgid", "sign", "expire", "file\"; filename=\"c.amr" })
			body.append("--b\r\nContent-Disposition: form-data; name=\"" + k + "\"\r\n\r\n"
					+ attach.optString(k, CLIP) + "\r\n");
		post(attach.getString("url"), "multipart/form-data; boundary=b", body + "--b--\r\n");

		newestInRoom(2);
		// Row 0 is built fresh; its unread marker shows until the clip is played.
		View row = roomList().getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.left_unread_view).getVisibility());
		row.findViewById(R.id.left_click_area).performClick();
		// Tapping the clip plays it, and the message's state becomes 3.
		waitUntil(() -> newestInRoom(2).getState() == 3);
	}

	@Test
	public void aPickedPhotoIsUploadedAndReachesLinAsItsUrl() throws Exception {
		openLinsRoom();
		tapOption(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // the album
		File photo = new File(room.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A 40×30 PNG in the cache dir is the album pick; the sent name still ends in .jpg.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The album's result is fed back with the file's URI as its data.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		JSONObject got = linGets("recvmessage");
		assertEquals(1, got.getInt("type"));
		assertTrue(got.getString("message").endsWith(".jpg"));
	}

	@Test
	public void aLocationReachesLinWithItsAddressAndCoordinates() throws Exception {
		Location here = new Location("test");
		here.setLatitude(39.93);
		here.setLongitude(116.45);
		// The cached location is what the location option sends.
		YCache.setUserLocation(app, here);
		openLinsRoom();
		tapOption(2);
		JSONObject got = linGets("recvmessage");
		assertEquals(3, got.getInt("type"));
		// no geocoder data here: the app's fallback label ("...:100", not found) stands for the address
		assertTrue(got.getString("message").endsWith(":100"));
		assertEquals(39.93, got.getDouble("lat"), 1e-6);
		assertEquals(116.45, got.getDouble("lng"), 1e-6);
	}

	@Test
	public void inTheirGroupMeisTextReachesLinAndLinsShowsInTheGroupRoom() throws Exception {
		// Opens the room for group 501, which both users belong to.
		openRoom("group", GroupModel.getGroupDetail(app, "501"));
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("hello owls");
		room.findViewById(R.id.chat_detail_input_send).performClick();
		JSONObject got = linGets("recvgroupmessage");
		assertEquals("hello owls", got.getString("message"));
		assertEquals("501", got.getString("crowd_id"));
		// Mei turns the group's alerts off (GroupDetailActivity): its messages still reach her, silently
		GroupModel.closeGroup(app, "501", 0);
		linSays("{\"command\":\"sendgroupmessage\",\"crowd_id\":\"501\",\"type\":0,\"message\":\"hi Mei\"}");
		waitUntil(() -> "hi Mei".equals(newestInRoom(0).getContent()));
	}

	@Test
	public void theRoomKeepsItsMessagesAcrossPauseAndResume() throws Exception {
		ActivityController<RoomActivity> opened = openLinsRoom();
		((EditText) room.findViewById(R.id.et_sendmessage)).setText("hello Lin");
		room.findViewById(R.id.chat_detail_input_send).performClick();
		deliverToChat();
		waitUntil(() -> "hello Lin".equals(newestInRoom(0).getContent()));
		int shown = roomList().getCount();
		// Mei locks the screen and comes back to the room
		opened.pause().resume();
		idleMainLooper();
		assertEquals(shown, roomList().getCount());
	}
}
