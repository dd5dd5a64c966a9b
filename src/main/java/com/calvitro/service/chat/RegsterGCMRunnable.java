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
		Intent service0 = new Intent(service.mThis, ChatService.class);
		service0.setAction(ChatService.ACTION_REGISTE_GCM);
		service0.putExtra("register_id", regId);
		service.startService(service0);
	}

}
