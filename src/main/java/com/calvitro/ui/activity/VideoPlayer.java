/*
 * Plays the video whose path arrives in the "playURL" extra, in a VideoView with standard media
 * controls, and keeps the screen on while it plays. onPause saves the playback position and
 * onResume seeks back to it and restarts, so playback continues after an interruption. The first
 * onResume seeks to 0.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calvitro.R;

public class VideoPlayer extends ChatBehaviorActivity implements
		View.OnTouchListener {

	private int progress = 0;
	private VideoView viv;
	private MediaController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_main);
		viv = (VideoView) findViewById(R.id.surface_view);
		mController = new MediaController(this);
		viv.setMediaController(mController);
		viv.setKeepScreenOn(true);

		Intent intent = this.getIntent();
		String videopath = intent.getStringExtra("playURL");
		System.out.println(videopath + "videopath");
		// Without a path no video is set, so start() has nothing to play.
		if (videopath != null)
			viv.setVideoPath(videopath);

		viv.requestFocus();
		viv.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so a touch passed to this listener is not consumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before onBackPressed finishes the activity, so the caller receives
			// RESULT_OK.
			setResult(RESULT_OK);
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		progress = viv.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viv.seekTo(progress);
		viv.start();
	}

}
