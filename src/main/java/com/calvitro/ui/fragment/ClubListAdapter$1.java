package com.calvitro.ui.fragment;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Only failures are handled; the other callbacks do nothing.
 */
class ClubListAdapter$1 implements ImageLoadingListener {
	final ClubListAdapter adapter;

	ClubListAdapter$1(ClubListAdapter clublistadapter) {
		adapter = clublistadapter;
	}

	@Override
	public void onLoadingCancelled(String s, View view) {
	}

	@Override
	public void onLoadingComplete(String s, View view, Bitmap bitmap) {
	}

	@Override
	public void onLoadingFailed(String s, View view, FailReason failreason) {
		// Decoding and out-of-memory failures both clear the in-memory cache. Other failure types
		// are ignored.
		switch (failreason.getType()) {
		case DECODING_ERROR:
			adapter.imageLoader.clearMemoryCache();
			break;

		case OUT_OF_MEMORY:
			adapter.imageLoader.clearMemoryCache();
			break;
		}
	}

	@Override
	public void onLoadingStarted(String s, View view) {
	}
}
