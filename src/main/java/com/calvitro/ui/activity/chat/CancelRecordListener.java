/*
 * Clicking the recording overlay discards the current recording, then removes the overlay.
 */
package com.calvitro.ui.activity.chat;

import android.view.View;

class CancelRecordListener implements View.OnClickListener{

	final ChatInputFragment fragment;
	
	CancelRecordListener(ChatInputFragment fragment){
		this.fragment=fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.delete();
		fragment.hideRecordWidget();
	}

}
