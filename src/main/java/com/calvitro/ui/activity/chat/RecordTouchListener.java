/*
 * Drives hold-to-talk recording on the talk button: a press starts it, a release or cancel
 * finishes it, and the overlay decides whether the gesture cancels.
 */
package com.calvitro.ui.activity.chat;

import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.utils.StorageUtils;
import com.calvitro.widget.SToast;

class RecordTouchListener implements View.OnTouchListener {

	final ChatInputFragment fragment;

	RecordTouchListener(ChatInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {

		// The overlay judges every event of the gesture, so cancel reflects the finger's path up
		// to this event; with no overlay it is false.
		boolean cancel = fragment.recordWidget == null ? false
				: fragment.recordWidget.traceMotion(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:

			fragment.clickToSay
					.setBackgroundResource(R.drawable.input_detail_speak_click);
			// Recording needs mounted external storage; otherwise only a toast is shown and no
			// overlay appears.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				SToast.makeText(fragment.getActivity(),
						R.string.no_external_storage, Toast.LENGTH_SHORT).show();
			} else {
				fragment.showRecordWidget();
				fragment.startRecord();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			// With no overlay, as after a storage failure or a stop at maximum length, a release
			// does nothing more.
			if (fragment.recordWidget != null) {
				Uri samples = fragment.saveSample();
				int len = fragment.sampleLength();
				if (cancel) {
					fragment.delete();
				} else {
					// A length of 1 or less is discarded with a toast.
					if (len <= 1) {
						fragment.delete();
						SToast.makeText(fragment.getActivity(),
								R.string.record_length_short, Toast.LENGTH_SHORT).show();
					} else if (samples != null) {
						Uri uri=StorageUtils.saveRecord(fragment.getActivity(),
								samples);
						fragment.callback.onSendRecord(uri);
					}
				}

				fragment.clickToSay
						.setBackgroundResource(R.drawable.input_detail_speak_normal);
				fragment.hideRecordWidget();
			}
			break;
		}
		// Consuming every event, including the press, keeps the following move and release events
		// coming to this listener.
		return true;
	}
}
