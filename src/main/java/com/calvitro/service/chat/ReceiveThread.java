/*
 * Runs the heartbeat loop every 5 seconds. While the shared socket is connected it sends an urgent
 * byte. When getSocket reports the connection lost, it reconnects and logs in itself. Any
 * exception ends the loop: a new connection is requested unless the service is stopping, and the
 * finally block closes the socket and marks it lost.
 */
package com.calvitro.service.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.calvitro.utils.VersionUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class ReceiveThread extends Thread {

	final ChatService service;

	public ReceiveThread(ChatService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			while (!ChatService.stop) {
				// getSocket may return after onDestroy has set stop: a stopped service doesn't reconnect
				if (service.getSocket() == null && !ChatService.stop) {

					Log.d(ChatService.TAG,
							"Runnable Thread: "
									+ Thread.currentThread().getName());
					Log.d(ChatService.TAG, "同步连接服务器中");

					service.mHandleException = true;

					service.mIsConnecting = true;

					ChatService.mServiceSocket = new Socket();
					// A 5000 ms connect timeout; failure throws into the catch block below.
					ChatService.mServiceSocket.connect(new InetSocketAddress(service.mChatHost,
							service.mChatPort), 5 * 1000);

					service.mIsConnecting = false;

					Log.w(ChatService.TAG, "连接上服务器");
					Log.d(ChatService.TAG, "host: " + service.mChatHost + " port: "
							+ service.mChatPort);
					ChatService.isDisconnectService = false;

					sendLoginCommand();
					// Waiting senders are woken only after the login line has been written.
					synchronized (service.mSocketLock) {
						service.mSocketLock.notifyAll();
					}

					service.mServiceHandler.post(new Runnable() {

						@Override
						public void run() {
							service.loadFuckingLog();
						}
					});
				} else {
					// Throws once the connection is broken, which leads to the catch block and its
					// reconnect.
					ChatService.mServiceSocket.sendUrgentData(0xFF); // 发送心跳
				}
				Thread.sleep(5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// onDestroy interrupts this thread with stop set: a stopped service doesn't reconnect
			if (!ChatService.stop) {
				service.newSocketThread();
			}
		} finally {
			try {
				if (ChatService.mServiceSocket != null) {
					ChatService.mServiceSocket.close();

					ChatService.mServiceSocket = null;
					// Makes getSocket return null; waiting threads see it at their next wakeup.
					ChatService.isDisconnectService = true;// 跳出while循环
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			service.mIsConnecting = false;
		}
	}

	/**
	 * Writes one JSON line with command logintoken, the stored login token, the GCM registration
	 * id or an empty string, terminal android and the app version name. Failures are only printed.
	 */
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
