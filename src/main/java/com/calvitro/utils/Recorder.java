/*
 * Drives one MediaRecorder or one MediaPlayer at a time through three states: idle, recording and
 * playing. Each start method first calls stop(), so only one media object is ever alive, and
 * mSampleStart is shared so progress() serves both. Results go to the listener: onStateChanged for
 * state moves and onError for failures, which set the state to idle without calling
 * onStateChanged. mSampleFile holds the latest recording until the next startRecording or delete()
 * removes it.
 */
package com.calvitro.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip at a time into a temporary AMR file with MediaRecorder and plays clips
 * with MediaPlayer. State changes and errors go to the OnStateChangedListener.
 */
public class Recorder implements MediaRecorder.OnErrorListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	public static final int NO_ERROR = 0;
	public static final int STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private int mState = IDLE_STATE;

	private OnStateChangedListener mOnStateChangedListener;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	/** elapsedRealtime when the current recording or playback started */
	private long mSampleStart;

	/** length of the last recording in seconds */
	private int mSampleLength;

	private File mSampleFile;

	private MediaRecorder mRecorder;

	private MediaPlayer mPlayer;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public int state() {
		return mState;
	}

	/** Seconds since recording or playback started; 0 when idle. */
	public int progress() {
		if (mState == RECORDING_STATE || mState == PLAYING_STATE) {
			// Whole seconds, rounded down: 2.9 s after starting gives 2.
			return (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
		}
		return 0;
	}

	public int sampleLength() {
		return mSampleLength;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	public int getMaxAmplitude() {
		// Outside recording it returns 0 rather than asking a recorder that is absent or not
		// started.
		if (mState != RECORDING_STATE || mRecorder == null) {
			return 0;
		}
		try {
			// MediaRecorder throws when asked at the wrong point of its life; the catch turns that
			// into 0.
			return mRecorder.getMaxAmplitude();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Starts a new recording into a temporary file in dir; the previous clip is dropped. */
	public void startRecording(File dir) {
		stop();
		// The previous clip file is deleted before a new temp file is made, so only one recording
		// exists at a time.
		clearSample();
		try {
			dir.mkdirs();
			mSampleFile = File.createTempFile("record", ".amr", dir);
		} catch (IOException e) {
			setError(STORAGE_ACCESS_ERROR);
			return;
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then output format, then encoder, then
			// output file, then prepare and start; changing it throws IllegalStateException.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.setOnErrorListener(this);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			releaseRecorder();
			setError(STORAGE_ACCESS_ERROR);
			return;
		} catch (RuntimeException e) {
			// the microphone is busy (e.g. during a call)
			releaseRecorder();
			setError(INTERNAL_ERROR);
			return;
		}
		mSampleStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		// Whole seconds, rounded down, measured before stopping: a 2.9 s recording stores 2.
		mSampleLength = (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
		try {
			// stop throws when no data was recorded; the recorder is still released and the state
			// set to idle.
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped right after start: no data was written
		}
		releaseRecorder();
		setState(IDLE_STATE);
	}

	/** Plays the last recording. */
	public void startPlayback() {
		if (mSampleFile != null) {
			startPlayback(mSampleFile.getAbsolutePath());
		}
	}

	/** Plays the clip at path; a clip already playing is stopped first. */
	public void startPlayback(String path) {
		stop();
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
			setError(STORAGE_ACCESS_ERROR);
			return;
		} catch (RuntimeException e) {
			mPlayer.release();
			mPlayer = null;
			setError(INTERNAL_ERROR);
			return;
		}
		mSampleStart = SystemClock.elapsedRealtime();
		setState(PLAYING_STATE);
	}

	public void stopPlayback() {
		if (mPlayer == null) {
			return;
		}
		// stop, release and null in this order; a later start makes a new player.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
		setState(IDLE_STATE);
	}

	public void stop() {
		stopRecording();
		stopPlayback();
	}

	/** Stops and deletes the last recording. */
	public void delete() {
		stop();
		clearSample();
		setState(IDLE_STATE);
	}

	private void clearSample() {
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
		mSampleLength = 0;
	}

	private void releaseRecorder() {
		mRecorder.reset();
		mRecorder.release();
		mRecorder = null;
	}

	private void setState(int state) {
		// A repeated recording or playing state is not reported again, but idle always is, so
		// delete() informs the listener even when already idle.
		if (state == mState && state != IDLE_STATE) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		mState = IDLE_STATE;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback is stopped first, so the state is idle before the caller's completion listener
		// runs.
		stopPlayback();
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		setError(INTERNAL_ERROR);
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		stopRecording();
		setError(INTERNAL_ERROR);
	}
}
