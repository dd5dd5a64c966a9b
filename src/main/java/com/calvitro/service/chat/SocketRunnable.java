/*
 * Opens a connection to the given host and port, logs in, wakes the senders waiting in getSocket,
 * then reads lines and passes each one to MessageHandler.handleResponse until end of stream,
 * closure or an error. It returns at once if the shared socket is already connected. Its cleanup
 * clears the shared socket only when that socket is the one this runnable opened, and always wakes
 * waiters.
 */
package com.calvitro.service.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calvitro.utils.VersionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

class SocketRunnable implements Runnable {
	
	final ChatService service;
	
	private String mDstName;
	private int mDstPort;
	// the socket this runnable opened: its end must not close a newer connection (redirect, restart)
	private Socket mSocket;

	public SocketRunnable(ChatService service,String mChatHost, int mChatPort) {
		this.service = service;
		this.mDstName = mChatHost;
		this.mDstPort = mChatPort;
	}

	@Override
	public void run() {

		synchronized (service.mSocketLock) {
			if (ChatService.mServiceSocket != null && ChatService.mServiceSocket.isConnected()) {
				return;
			}
		}

		try {

			// The connect runs while holding mSocketLock, so threads entering getSocket or another
			// SocketRunnable block for up to the 5000 ms timeout.
			synchronized (service.mSocketLock) {
				Log.d(ChatService.TAG, "Runnable Thread: " + Thread.currentThread().getName());
				Log.d(ChatService.TAG, "同步连接服务器中");

				service.mHandleException = true;

				service.mIsConnecting = true;

				ChatService.mServiceSocket = new Socket();
				mSocket = ChatService.mServiceSocket;
				ChatService.mServiceSocket.connect(new InetSocketAddress(mDstName, mDstPort), 5 * 1000);

				service.mIsConnecting = false;

				Log.w(ChatService.TAG, "连接上服务器");
				Log.d(ChatService.TAG, "host: " + mDstName + " port: " + mDstPort);

				ChatService.isDisconnectService = false;
				// logged in before the waiting senders write: the server drops what comes before the login
				sendLoginCommand();
				service.mSocketLock.notifyAll();

				service.mServiceHandler.post(new Runnable() {

					@Override
					public void run() {
						service.loadFuckingLog();
					}
				});
			}

			sendLoginCommand();
			
			// The shared socket may have been closed or replaced by a reconnect or address switch
			// since the login.
			if (ChatService.mServiceSocket == null || !ChatService.mServiceSocket.isConnected()) {
				return;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(ChatService.mServiceSocket.getInputStream()));
			Log.d(ChatService.TAG, "等待信息 ");
			while (true) {
				// The shared field is checked before each read; a deliberate close elsewhere makes
				// the blocked readLine throw instead.
				if (ChatService.mServiceSocket == null || ChatService.mServiceSocket.isClosed()) {
					return;
				}
				String content = reader.readLine();

				if (content == null) {
					return;
				}

				Log.d(ChatService.TAG, "信息: " + content);
				MessageHandler.handleResponse(service.mThis, service.mServiceHandler, content);
			}
		} catch (Exception e) {
			// Cleared before deliberate closes, so only unexpected failures are printed.
			if (service.mHandleException) {
				e.printStackTrace();
			}

		} finally {
			try {
				if (ChatService.mServiceSocket != null && ChatService.mServiceSocket == mSocket) {
					ChatService.mServiceSocket.close();
					ChatService.mServiceSocket = null;
					ChatService.isDisconnectService = true;// 跳出while循环
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared even when the connect failed, so the next send or start command tries again.
			service.mIsConnecting = false;
			// wake senders waiting in getSocket: they give up now that the connection is gone
			synchronized (service.mSocketLock) {
				service.mSocketLock.notifyAll();
			}
		}

	}
	
	private void sendLoginCommand() {
		SharedPreferences sp = service.getSharedPreferences("zensalor_prefence", Context.MODE_PRIVATE);
		String token = sp.getString("login_token_3", "");

		String registrationId = sp.getString("registration_id", "");
		String version = VersionUtils.getZensalorVersionName(service.mThis, false);
		try {
			JSONObject object = new JSONObject();
			object.put("command", "logintoken");
			object.put("logintoken", token);
			object.put("token", TextUtils.isEmpty(registrationId) ? "" : registrationId);
			object.put("terminal", "android");
			object.put("version", version);

			PrintWriter writer = new PrintWriter(ChatService.mServiceSocket.getOutputStream());
			writer.write(object.toString());
			writer.write("\n");
			writer.flush();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}


}
