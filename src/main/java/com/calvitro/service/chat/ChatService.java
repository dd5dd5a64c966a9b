/*
 * Keeps one shared socket connection to a chat server alive as an IntentService and turns incoming
 * command intents into newline-terminated messages written to that socket. onCreate registers a
 * connectivity receiver, starts the UI-visibility watcher and the heartbeat ReceiveThread, and
 * checks GCM registration. onStartCommand picks the host and port, then starts a SocketRunnable
 * unless a connect is already under way. onHandleIntent runs on the worker thread: it stores each
 * outgoing message through MessageModel, adds type, size and location extras, has MessageHandler
 * build the payload, sends it, and then marks the stored row. Senders block in getSocket on
 * mSocketLock until a connecting thread notifies them or the connection is flagged as lost. The
 * static socket and flags are shared with every helper class in this package.
 */
package com.calvitro.service.chat;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.network.ServerSetting;
import com.calvitro.utils.YCache;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Random;

public class ChatService extends IntentService {

	static final String TAG = ChatService.class.getSimpleName();

	/**
	 * Gates only the lifecycle logs in onCreate and onDestroy; the other Log calls in this package
	 * run regardless.
	 */
	private static final boolean DEBUG = true;

	/** Intent的Action: 登录 */
	public static final String ACTION_LOGIN = "com.zensalor.action.login";
	/** Intent的Action: 注册GCM */
	public static final String ACTION_REGISTE_GCM = "com.zensalor.action_registe_gcm";
	/** Intent的Action: 发送文本信息 */
	public static final String ACTION_SEND_TEXT = "com.zensalor.action_send_text";
	/** Intent的Action: 发送图片信息 */
	public static final String ACTION_SEND_PICTURE = "com.zensalor.action_send_picture";
	/** Intent的Action: 发送录音信息 */
	public static final String ACTION_SEND_RECORD = "com.zensalor.action_send_record";
	/** Intent的Action: 发送地理位置信息 */
	public static final String ACTION_SEND_LOCATION = "com.zensalor.action_send_location";
	/** Intent的Action: 发送动态表情信息 */
	public static final String ACTION_SEND_DYNAMIC_FACE = "com.zensalor.action_send_dynamic_face";
	/** Intent的Action: 发送已读 */
	public static final String ACTION_SEND_READ = "com.zensalor.action_send_read";
	/** Intent的Extra参数Key: 接收信息的用户 */
	public static final String EXTRA_USER = "user";
	/** Intent的Extra参数Key: 接收信息的群组 */
	public static final String EXTRA_GROUP = "group";
	/** Intent的Extra参数Key: 信息 */
	public static final String EXTRA_TEXT = "text";
	/** Intent的Extra参数Key: 文件路径 */
	public static final String EXTRA_FILE_PATH = "file_path";
	/** Intent的Extra参数Key: 纬度 */
	public static final String EXTRA_LAT = "lat";
	/** Intent的Extra参数Key: 经度 */
	public static final String EXTRA_LNG = "lng";
	/** Intent的Extra参数Key: 主机 */
	public static final String EXTRA_HOST = "host";
	/** Intent的Extra参数Key: 主机端口 */
	public static final String EXTRA_PORT = "port";

	// 后台连接服务的
	public static Socket mServiceSocket;
	// 互斥锁
	final Object mSocketLock = new Object();
	// 维持连接与心跳的线程
	public static ReceiveThread mReceiveThread = null;
	// 停止心跳线程的循环
	public static boolean stop = true;
	// 跳出socket循环发送数据到服务器
	public static boolean isDisconnectService;

	// 默认消息服务器地址
	static final String CHAT_HOST_RELEASE = "message4.chat-server.example";

	/**
	 * Recomputed on every onStartCommand; SocketRunnable copies the pair when it is built, while
	 * ReceiveThread reads these fields afresh at each reconnect.
	 */
	String mChatHost;
	int mChatPort;

	/**
	 * The same object as this, kept as a field so anonymous classes and helper classes can pass it
	 * as a Context.
	 */
	ChatService mThis = this;
	/**
	 * The first connectivity broadcast after the receiver is registered only clears this flag;
	 * reconnects start with the second one.
	 */
	boolean isFirstListen = true;
	/**
	 * True from just before a connect call until it returns or fails; send and onStartCommand skip
	 * starting another connecting thread while it is set.
	 */
	public boolean mIsConnecting;

	public ChatService() {
		super("com.zensalor.service.chat.ChatService");
	}

	private NetworkReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();

		if (DEBUG) {
			Log.i(TAG, TAG + "启动");
		}
		// 注册BroadcastReceiver监听网络变化
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay registered until onDestroy, which unregisters this same instance.
		receiver = new NetworkReceiver(this);
		registerReceiver(receiver, filter);

		// Stops the service once the app is no longer the top task; it loops until onDestroy
		// clears isRunUICheck.
		new Thread(new UICheckRunable(this)).start();

		checkGCMState();
		// mReceiveThread is static, so a heartbeat thread left by an earlier service instance is
		// reused; stop is cleared before start, otherwise the loop would exit at once.
		if (mReceiveThread == null) {
			mReceiveThread = new ReceiveThread(this);
			stop = false;
			mReceiveThread.start();
		}

	}

	/**
	 * Resets the stored unread push count to 0 on every service creation. When GCM already holds
	 * an id that the chat server has not yet received, RegsterGCMRunnable is posted 2000 ms later;
	 * it restarts this service with ACTION_REGISTE_GCM so that onHandleIntent sends the id.
	 */
	private void checkGCMState() {
		final Context context = getApplicationContext();
		SharedPreferences sp = getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE);
		sp.edit().putInt("unread_push_count", 0).commit();
		// 尚未在GCM注册时先注册，已注册但未登记到服务器时稍后再登记
		String gcmRegID = GCMRegistrar.getRegistrationId(context);
		if ("".equals(gcmRegID)) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
		} else {
			Log.i(TAG, "已经在注册GCM上注册过 " + gcmRegID);
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				if (mGCMRunnable == null) {
					mGCMRunnable = new RegsterGCMRunnable(this, gcmRegID);
				}
				mServiceHandler.postDelayed(mGCMRunnable, BACKOFF_MILLI_SECONDS);
			}
		}
	}

	/**
	 * 获取静态公共的Socket
	 */
	final Socket getSocket() {
		// Returns the connected socket. The wait is ended by notifyAll from SocketRunnable or
		// ReceiveThread after login, or from SocketRunnable's cleanup. The static flag starts
		// false, so a caller that arrives before any connect finishes keeps waiting. Exceptions
		// from wait are swallowed and the loop re-checks the condition.
		synchronized (mSocketLock) {
			while (mServiceSocket == null || !mServiceSocket.isConnected()) {
				// 连接已断开时不再等待，返回null
				if (isDisconnectService) {
					return null;
				}
				try {
					mSocketLock.wait();
				} catch (Exception e) {
				}
			}
		}
		return mServiceSocket;
	}

	/**
	 * Created while the service is being constructed, so the runnables posted to it by the helper
	 * classes run on that thread rather than on the IntentService worker.
	 */
	Handler mServiceHandler = new Handler();

	/**
	 * Always starts a SocketRunnable, which returns at once if the shared socket is already
	 * connected; the heartbeat thread is replaced only when it is missing or has ended.
	 */
	final void newSocketThread() {

		new Thread(new SocketRunnable(this, mChatHost, mChatPort)).start();

		if (mReceiveThread == null || !mReceiveThread.isAlive()) {

			mReceiveThread = new ReceiveThread(this);
			stop = false;
			mReceiveThread.start();
		}
	}

	/**
	 * Writes content followed by a newline. Returns true only when the flush completes without an
	 * exception; a null from getSocket, meaning the connection was flagged as lost, gives false.
	 */
	private boolean send(String content) {
		Log.d(TAG, "获取Socket中...");
		if (!mIsConnecting) {
			newSocketThread();
		}
		Socket socket = getSocket();
		if (socket != null) {
			Log.d(TAG, "已获取Socket");
			try {
				PrintWriter writer = new PrintWriter(socket.getOutputStream());
				writer.write(content);
				writer.write("\n");
				writer.flush();
				return true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Runs UserModel.loadLog on an AsyncTask background thread and only prints its failures. The
	 * connecting threads post this call to mServiceHandler after each successful login.
	 */
	public void loadFuckingLog() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					UserModel.loadLog(mThis);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG) {
			Log.i(TAG, TAG + "关闭");
		}
		if (mReceiveThread != null) {
			// stop is set before the interrupt so that ReceiveThread's catch block sees it and
			// does not start a new connection.
			stop = true;
			mReceiveThread.interrupt();
		}

		// The UI watcher exits its loop after its current 10 s sleep.
		isRunUICheck = false;
		mServiceHandler.removeCallbacks(mGCMRunnable);
		// 反注册BroadcastReceiver
		unregisterReceiver(receiver);
		try {
			if (mServiceSocket != null) {
				// Cleared before the close so the SocketRunnable blocked reading this socket does
				// not print the resulting exception.
				mHandleException = false;
				mServiceSocket.close();

				mServiceSocket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		MessageModel.setMessageUnsuccess(this);
	}

	boolean isRunUICheck = true;

	@Override
	protected void onHandleIntent(Intent incomingIntent) {
		// Intents with no action, such as the host-switch intents handled in onStartCommand, also
		// end here once the queue reaches them.
		if (incomingIntent == null) {
			return;
		}
		final String action = incomingIntent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}
		Log.d(TAG, "收到命令: " + action);

		boolean isReadMessage = action.equals(ACTION_SEND_READ);
		boolean isTextMessage = action.equals(ACTION_SEND_TEXT);
		boolean isImageMessage = action.equals(ACTION_SEND_PICTURE);
		boolean isRecordMessage = action.equals(ACTION_SEND_RECORD);
		boolean isLocationMessage = action.equals(ACTION_SEND_LOCATION);
		boolean isDynamicFaceMessage = action.equals(ACTION_SEND_DYNAMIC_FACE);

		boolean isMessage = isTextMessage || isImageMessage || isRecordMessage || isLocationMessage
				|| isDynamicFaceMessage;
		boolean isRegisterGCM = action.equals(ACTION_REGISTE_GCM);

		Uri localUri = null;

		// Sender for every stored row; its latitude and longitude replace the location extras in
		// every branch below.
		YUser localUser = YCache.getCacheUser(mThis);

		// Each branch stores the row, then writes the row id and a numeric type into the intent
		// for MessageHandler.createContent: text 0, picture 1, record 2, location 3, dynamic face
		// 4, read 5. The size is the file length for pictures and records and 0 for everything
		// else.
		if (isTextMessage) { // 发送文本
			String textMessage = incomingIntent.getStringExtra(EXTRA_TEXT);
			Group group = incomingIntent.getParcelableExtra(EXTRA_GROUP);
			// A group extra selects the group insert and the user extra is then ignored.
			if (group == null) {
				YUser targetUser = incomingIntent.getParcelableExtra(EXTRA_USER);
				localUri = MessageModel.insertText(mThis, localUser, targetUser, textMessage);
			} else {
				localUri = MessageModel.insertGroupText(mThis, localUser, group, textMessage);
			}
			incomingIntent.putExtra("local_message_id", ContentUris.parseId(localUri));
			incomingIntent.putExtra(EXTRA_TEXT, textMessage);
			incomingIntent.putExtra("type", 0);
			incomingIntent.putExtra("size", 0L);
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());

		} else if (isImageMessage) { // 发送图片
			String localPath = incomingIntent.getStringExtra(EXTRA_FILE_PATH);
			// File.length() yields 0 for a missing file, so size 0 is sent in that case.
			File localPhoto = new File(localPath);
			Group group = incomingIntent.getParcelableExtra(EXTRA_GROUP);
			if (group == null) {
				YUser targetUser = incomingIntent.getParcelableExtra(EXTRA_USER);
				localUri = MessageModel.insertPicture(mThis, localUser, targetUser, localPhoto);
			} else {
				localUri = MessageModel.insertGroupPicture(mThis, localUser, group, localPhoto);
			}
			incomingIntent.putExtra("local_message_id", ContentUris.parseId(localUri));

			incomingIntent.putExtra("type", 1);
			incomingIntent.putExtra("size", localPhoto.length());
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());
		} else if (isLocationMessage) {
			String textMessage = incomingIntent.getStringExtra(EXTRA_TEXT);
			double lat = incomingIntent.getDoubleExtra(EXTRA_LAT, 0);
			double lng = incomingIntent.getDoubleExtra(EXTRA_LNG, 0);
			Group group = incomingIntent.getParcelableExtra(EXTRA_GROUP);
			if (group == null) {
				YUser targetUser = incomingIntent.getParcelableExtra(EXTRA_USER);
				// The row keeps the lat and lng chosen in the intent, but the extras below are
				// overwritten with the sender's own position before the content is built.
				localUri = MessageModel.insertLocation(mThis, localUser, targetUser, textMessage, lat, lng);
			} else {
				localUri = MessageModel.insertGroupLocation(mThis, localUser, group, textMessage, lat, lng);
			}
			incomingIntent.putExtra("local_message_id", ContentUris.parseId(localUri));
			incomingIntent.putExtra("type", 3);
			incomingIntent.putExtra("size", 0L);
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());
		} else if (isDynamicFaceMessage) {
			String textMessage = incomingIntent.getStringExtra(EXTRA_TEXT);
			Group group = incomingIntent.getParcelableExtra(EXTRA_GROUP);
			if (group == null) {
				YUser targetUser = incomingIntent.getParcelableExtra(EXTRA_USER);
				localUri = MessageModel.insertDynamicFace(mThis, localUser, targetUser, textMessage);
			} else {
				localUri = MessageModel.insertGroupDynamicFace(mThis, localUser, group, textMessage);
			}

			incomingIntent.putExtra("local_message_id", ContentUris.parseId(localUri));
			incomingIntent.putExtra(EXTRA_TEXT, textMessage);
			incomingIntent.putExtra("type", 4);
			incomingIntent.putExtra("size", 0L);
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());

		} else if (isRecordMessage) { // 发送录音
			String localPath = incomingIntent.getStringExtra(EXTRA_FILE_PATH);
			File localPhoto = new File(localPath);
			Group group = incomingIntent.getParcelableExtra(EXTRA_GROUP);
			if (group == null) {
				YUser targetUser = incomingIntent.getParcelableExtra(EXTRA_USER);
				localUri = MessageModel.insertRecord(mThis, localUser, targetUser, localPhoto);
			} else {
				localUri = MessageModel.insertGroupRecord(mThis, localUser, group, localPhoto);
			}
			incomingIntent.putExtra("local_message_id", ContentUris.parseId(localUri));

			incomingIntent.putExtra("type", 2);
			incomingIntent.putExtra("size", localPhoto.length());
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());
		} else if (isReadMessage) { // 发送已读
			// A read receipt stores no local row: the message id travels in EXTRA_TEXT and
			// local_message_id is fixed at 1.
			String messageId = incomingIntent.getStringExtra(EXTRA_TEXT);
			incomingIntent.putExtra("local_message_id", 1L);
			incomingIntent.putExtra(EXTRA_TEXT, messageId);
			incomingIntent.putExtra("type", 5);
			incomingIntent.putExtra("size", 0L);
			incomingIntent.putExtra(EXTRA_LAT, localUser.getLatitude());
			incomingIntent.putExtra(EXTRA_LNG, localUser.getLongitude());
		}

		// For login and GCM registration no branch above runs, so the content is built from the
		// extras the intent already carried.
		final String content = MessageHandler.createContent(mThis, action, incomingIntent);
		Log.d(TAG, "发送: " + content);
		// May block in getSocket until a connection is made or flagged as lost.
		boolean result = send(content);
		if (isMessage && localUri != null) {
			if (result) {
				// Picture and record rows are not marked as sent here, even when the send
				// succeeds.
				if (isTextMessage || isLocationMessage || isDynamicFaceMessage) {
					MessageModel.setMessageSended(mThis, localUri);
				}
			} else {
				MessageModel.setMessageUnsend(mThis, localUri);
			}
		} else if (isRegisterGCM) {
			String gcmRegID = incomingIntent.getStringExtra("register_id");
			if (!result) {
				// While the counter is at most MAX_ATTEMPTS, a retry is posted after 2000 ms plus
				// a random 0 to 999 ms; for example, nextInt returning 437 gives 2437 ms. Once the
				// counter passes the limit, the device is unregistered from GCM.
				if (mAttemptRegisteCount <= MAX_ATTEMPTS) {
					backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
					mAttemptRegisteCount++;

					if (mGCMRunnable == null) {
						mGCMRunnable = new RegsterGCMRunnable(this, gcmRegID);
					}
					mServiceHandler.postDelayed(mGCMRunnable, backoff);
					backoff *= 2;
				} else {
					GCMRegistrar.unregister(getApplicationContext());
				}
			} else {
				Log.d(TAG, "注册GCM到消息服务器成功");
				SharedPreferences sp = getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE);
				// Stored under the key the login command reads as its token, so later connections
				// announce this id; setRegisteredOnServer keeps checkGCMState from scheduling it
				// again.
				sp.edit().putString("registration_id", gcmRegID).commit();
				GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
			}
		}
	}

	private static final int MAX_ATTEMPTS = 5;

	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	private RegsterGCMRunnable mGCMRunnable;
	private int backoff;
	private int mAttemptRegisteCount;

	/**
	 * Set true before every connect and false before every deliberate close; SocketRunnable prints
	 * its exception only while it is true.
	 */
	boolean mHandleException;

	/**
	 * Runs on the main thread before the intent is queued for onHandleIntent. The host and port
	 * are reset from ServerSetting on every start, so a switched address holds only until the next
	 * start command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 加载服务器启动默认地址 (calvitro.server may point it elsewhere)
		mChatHost = ServerSetting.chatHost(CHAT_HOST_RELEASE);
		mChatPort = ServerSetting.chatPort(6004);

		// An actionless intent carrying both a host and a non-zero port closes the current socket
		// and reconnects to that address.
		if (intent != null && TextUtils.isEmpty(intent.getAction())) {

			String outputHost = intent.getStringExtra(EXTRA_HOST);
			int outputPort = intent.getIntExtra(EXTRA_PORT, 0);

			if (!TextUtils.isEmpty(outputHost) && outputPort != 0) {

				Log.d(TAG, "切换地址: " + outputHost + ":" + outputPort);
				mChatHost = outputHost;
				mChatPort = outputPort;

				try {
					if (mServiceSocket != null) {
						mHandleException = false;
						mServiceSocket.close();

						mServiceSocket = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				newSocketThread();
				// super still queues the intent, and onHandleIntent then drops it because it has
				// no action.
				return super.onStartCommand(intent, flags, startId);
			}
		}

		Log.d(TAG, "onStart, Thread: " + Thread.currentThread().getName());

		if (!mIsConnecting) {
			newSocketThread();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * These are the same strings NetworkReceiver broadcasts locally as literals.
	 */
	private static final String ACTION_ON_LINE = "com.zensalor.service.action.on_line";
	private static final String ACTION_OFF_LINE = "com.zensalor.service.action.off_line";

}
