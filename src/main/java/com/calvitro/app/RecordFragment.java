/*
 * Wraps a single Recorder for a screen and turns its state changes into protected onUpdate* hooks
 * that a subclass overrides to update its UI. While recording, a Handler runnable reports elapsed
 * time through onUpdateTimer once a second and stops the recording at MAX_DURATION. Clips go to
 * the external cache directory, or the internal cache when the external one is missing. Playback
 * stops on pause, and the timer and the recorder stop on destroy.
 */
package com.calvitro.app;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.calvitro.utils.Recorder;

import java.io.File;

/**
 * Owns a Recorder: records voice clips, plays them, and reports the recorder's state through
 * the protected onUpdate hooks and a once-a-second onUpdateTimer while recording. Works with or
 * without a view.
 */
public class RecordFragment extends Fragment implements
		Recorder.OnStateChangedListener, View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	private static final String TAG = RecordFragment.class.getSimpleName();

	/** longest clip in seconds; onMaxDurationReached is called when it is reached */
	private static final int MAX_DURATION = 60;

	private Recorder mRecorder;

	/**
	 * Created on the thread that builds the fragment, so the timer runnable runs on the UI thread.
	 */
	private final Handler mHandler = new Handler();

	private final Runnable mUpdateTimer = new Runnable() {
		@Override
		public void run() {
			updateTimer();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the recorder early, so its listeners are attached before any call reaches it.
		getRecorder();
	}

	public Recorder getRecorder() {
		if (mRecorder == null) {
			mRecorder = new Recorder();
			mRecorder.setOnStateChangedListener(this);
			mRecorder.setOnCompletionListener(this);
		}
		return mRecorder;
	}

	public void startRecord() {
		// The external cache directory is null when external storage is not available, so the
		// internal cache is used instead.
		File dir = getActivity().getExternalCacheDir();
		if (dir == null) {
			dir = getActivity().getCacheDir();
		}
		getRecorder().startRecording(dir);
	}

	/** Ends the recording and returns the clip's file Uri, or null when there is none. */
	public Uri saveSample() {
		// Stops first, so the returned file is complete.
		getRecorder().stopRecording();
		File file = getRecorder().sampleFile();
		return file == null ? null : Uri.fromFile(file);
	}

	public void delete() {
		getRecorder().delete();
	}

	public int progress() {
		return getRecorder().progress();
	}

	/** length of the last recording in seconds */
	public int sampleLength() {
		return getRecorder().sampleLength();
	}

	public int state() {
		return getRecorder().state();
	}

	public void startPlayback() {
		getRecorder().startPlayback();
	}

	public void startPlayback(String path) {
		getRecorder().startPlayback(path);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback does not continue once the screen is no longer in the foreground.
		getRecorder().stopPlayback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending tick first keeps updateTimer from running on a stopped recorder
		// after destroy.
		mHandler.removeCallbacks(mUpdateTimer);
		getRecorder().stop();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onError(int error) {
		Log.w(TAG, "recorder error " + error);
		// Every recorder error is reported to the subclass as an interruption.
		onUpdateInterrupted();
	}

	@Override
	public void onStateChanged(int state) {
		switch (state) {
		case Recorder.RECORDING_STATE:
			onUpdateRecording();
			// Removing any queued tick before ticking again keeps a single timer chain running.
			mHandler.removeCallbacks(mUpdateTimer);
			updateTimer();
			break;
		case Recorder.PLAYING_STATE:
			onUpdatePlaying();
			break;
		default:
			// When recording or playback ends, the hook depends on whether a clip is left:
			// onUpdateReady if there is one, onUpdateIdel if not.
			mHandler.removeCallbacks(mUpdateTimer);
			if (getRecorder().sampleFile() != null) {
				onUpdateReady();
			} else {
				onUpdateIdel();
			}
			break;
		}
	}

	private void updateTimer() {
		if (getRecorder().state() != Recorder.RECORDING_STATE) {
			return;
		}
		int seconds = getRecorder().progress();
		// Example: 75 seconds of progress is formatted as "01:15".
		onUpdateTimer(seconds, String.format("%02d:%02d", seconds / 60, seconds % 60));
		// At 60 seconds the subclass is told first and the recording is then stopped; no further
		// tick is scheduled.
		if (seconds >= MAX_DURATION) {
			onMaxDurationReached();
			getRecorder().stopRecording();
			return;
		}
		// The chain ends by itself once the state is no longer recording, because of the check at
		// the start.
		mHandler.postDelayed(mUpdateTimer, 1000);
	}

	protected void onMaxDurationReached() {
	}

	protected void onUpdateIdel() {
	}

	protected void onUpdateInterrupted() {
	}

	protected void onUpdatePlaying() {
	}

	protected void onUpdateReady() {
	}

	protected void onUpdateRecording() {
	}

	protected void onUpdateTimer(long seconds, String text) {
	}
}
