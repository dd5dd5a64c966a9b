/*
 * Receives the reverse-geocode result started by an OptionsFragment's location entry and turns it
 * into an address text. That text is sent to ChatService as a send-location request addressed to
 * the group or user of the target ChatInputFragment.
 */
package com.calvitro.ui.activity.chat;

import android.content.Intent;
import android.os.Parcelable;

import com.baidu.mapapi.search.MKAddrInfo;
import com.calvitro.service.chat.ChatService;
import com.calvitro.utils.MKSearchListenerAdapter;

import java.util.Random;

class LocationSearchListener extends MKSearchListenerAdapter {

	final ChatInputFragment.OptionsFragment optionsFragment;

	LocationSearchListener(ChatInputFragment.OptionsFragment optionsFragment) {
		this.optionsFragment = optionsFragment;
	}

	@Override
	public void onGetAddrResult(MKAddrInfo res, int error) {
		super.onGetAddrResult(res, error);
		String strAddr = null;
		if (error == 0) {
			// Success with result type 1 gives the address; any other type gives a fixed fallback
			// text.
			strAddr = res.type == 1 ? res.strAddr : "未获取到地理位置";
		} else {

			Random ran = new Random();
			String[] addresses = { "火星", "地球村", "星际", "时光机" };
			// On error, one of four fixed labels is joined with the code, as in label + ":" + 100.
			strAddr = addresses[ran.nextInt(4)] + ":" + error;
		}
		ChatInputFragment target = (ChatInputFragment) optionsFragment
				.getTargetFragment();
		Intent i = new Intent(optionsFragment.getActivity(), ChatService.class);
		i.setAction("com.zensalor.action_send_location");
		if (target.isGroup()) {
			i.putExtra("group", target.group);
		} else {
			i.putExtra("user", (Parcelable) target.otherUser);
		}

		i.putExtra("text", strAddr);
		optionsFragment.getActivity().startService(i);
		// Lets the next tap on location start a new lookup.
		optionsFragment.isSearch = false;
	}
}
