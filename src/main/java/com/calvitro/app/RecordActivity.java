/*
 * Hosts a headless RecordFragment and exposes its recording controls as activity methods. onCreate
 * finds the fragment by tag or adds a new RecordFragmentImpl under that tag, so a recreated
 * activity reuses the one that survived. Control calls such as startRecord, saveSample or state
 * pass straight to the fragment. Recorder callbacks travel the other way: the fragment casts its
 * host to RecordActivity and calls the matching hook, which is empty here.
 */
package com.calvitro.app;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.utils.Recorder.OnStateChangedListener;

public class RecordActivity extends SherlockFragmentActivity implements
		OnClickListener, OnStateChangedListener {

	/**
	 * Tag for the fragment; onCreate both looks it up and adds it under this tag, so the two must
	 * stay the same string.
	 */
	private static final String RECORD_TAG = RecordActivity.class
			.getSimpleName();

	/**
	 * Null until onCreate runs, so every delegating method below must only be called after
	 * onCreate.
	 */
	private RecordFragment recordFragment;

	public void delete() {
		recordFragment.delete();
	}

	protected void onUpdateInterrupted() {

	}

	protected void onUpdateTimer(long time, String string) {

	}

	protected void onUpdateRecording() {

	}

	protected void onUpdatePlaying() {

	}

	protected void onUpdateReady() {

	}

	protected void onUpdateIdel() {

	}

	public int progress() {
		return recordFragment.progress();
	}

	public int sampleLength() {
		return recordFragment.sampleLength();
	}

	public Uri saveSample() {
		return recordFragment.saveSample();
	}

	public void startPlayback() {
		recordFragment.startPlayback();
	}

	public void startRecord() {
		recordFragment.startRecord();
	}

	public int state() {
		return recordFragment.state();
	}

	public void onError(int error) {

	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment, and
		// reusing it avoids a second recorder instance.
		recordFragment = (RecordFragment) fm.findFragmentByTag(RECORD_TAG);
		if (recordFragment == null) {
			recordFragment = new RecordFragmentImpl();
			// The fragment is added with no container or view, so it carries only recorder state.
			// commitAllowingStateLoss lets the commit go through even if the activity state has
			// already been saved.
			fm.beginTransaction().add(recordFragment, RECORD_TAG)
					.commitAllowingStateLoss();
		}
	}

	public void onStateChanged(int state) {

	}

	/** Forwards all recorder callbacks to the hosting RecordActivity. */
	public static class RecordFragmentImpl extends RecordFragment {

		@Override
		public void onClick(View view) {
			((RecordActivity) getActivity()).onClick(view);
		}

		@Override
		public void onError(int error) {
			((RecordActivity) getActivity()).onError(error);
		}

		@Override
		public void onStateChanged(int state) {
			// The base class handles the state change first, then the activity's hook runs.
			super.onStateChanged(state);
			((RecordActivity) getActivity()).onStateChanged(state);
		}

		@Override
		protected void onUpdateIdel() {
			((RecordActivity) getActivity()).onUpdateIdel();
		}

		@Override
		protected void onUpdateInterrupted() {
			((RecordActivity) getActivity()).onUpdateInterrupted();
		}

		@Override
		protected void onUpdatePlaying() {
			((RecordActivity) getActivity()).onUpdatePlaying();
		}

		@Override
		protected void onUpdateReady() {
			((RecordActivity) getActivity()).onUpdateReady();
		}

		@Override
		protected void onUpdateRecording() {
			((RecordActivity) getActivity()).onUpdateRecording();
		}

		@Override
		protected void onUpdateTimer(long time, String timerText) {
			((RecordActivity) getActivity()).onUpdateTimer(time, timerText);
		}

	}
}
