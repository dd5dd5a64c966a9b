/*
 * Reacts to connectivity broadcasts for ChatService. The first broadcast after registration only
 * clears isFirstListen. Each later one announces on_line or off_line through
 * LocalBroadcastManager, and coming online schedules a reconnect.
 */
package com.calvitro.service.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calvitro.utils.NetworkUtils;

import java.io.IOException;

class NetworkReceiver extends BroadcastReceiver {

	final ChatService service;
	
	NetworkReceiver(ChatService service){
		this.service = service;
	}
	
	/**
	 * Closes the current socket with mHandleException cleared, so the reading thread stays quiet,
	 * then opens a new connection through newSocketThread.
	 */
	private Runnable reconnectRunnable = new Runnable() {

		@Override
		public void run() {
			Log.i("NetworkReceiver", "重新连接服务器");
			try {
				if (ChatService.mServiceSocket != null) {
					service.mHandleException = false;
					ChatService.mServiceSocket.close();
					
					ChatService.mServiceSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			service.newSocketThread();
		}

	};

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			if (!service.isFirstListen) {
				if (NetworkUtils.isOnline(context)) {
					LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.zensalor.service.action.on_line"));

					// Removing before posting collapses a burst of online events into one
					// reconnect, 5000 ms after the last event.
					service.mServiceHandler.removeCallbacks(reconnectRunnable);
					service.mServiceHandler.postDelayed(reconnectRunnable, 5000L);
				}else{
					LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.zensalor.service.action.off_line"));
				}
			}else{
				service.isFirstListen = false;
			}
		}

	}
}
