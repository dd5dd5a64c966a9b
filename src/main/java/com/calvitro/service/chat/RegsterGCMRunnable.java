/*
 * Runs from mServiceHandler as a delayed retry: it restarts ChatService with ACTION_REGISTE_GCM
 * and the registration id, so onHandleIntent sends the id and handles success or another backoff.
 */
package com.calvitro.service.chat;

import android.content.Intent;

class RegsterGCMRunnable implements Runnable {

	private String regId;
	final ChatService service; 
	
	public RegsterGCMRunnable(ChatService service, String regId) {
		this.service = service;
		this.regId = regId;
	}

	@Override
	public void run() {
		Intent intent = new Intent(service.mThis, ChatService.class);
		intent.setAction(ChatService.ACTION_REGISTE_GCM);
		intent.putExtra("register_id", regId);
		service.startService(intent);
	}

}
