package com.calvitro.ui.activity.chat;

/**
 * Updates the voice level from the current max amplitude
 * 
 *
 */
class VoiceLevelUpdater implements Runnable {
	/**
	 * build a updater for the recordView
	 * 
	 * @param recordView
	 */
	VoiceLevelUpdater(RecordView recordView) {
		this.recordView = recordView;
	}

	/**
	 * Maps amplitude to level 0..4, e.g. 10000 * 4 / 32768 = 1.22, ceil gives 2; 0 gives level 0.
	 */
	@Override
	public void run() {
		if (recordView.record != null) {
			recordView.level = (int) Math.ceil(recordView.record
					.getMaxAmplitude() * 4 / 32768.f);
			recordView.refresh();
		}
		// keep polling while the recorder is recording
		if (recordView.record != null && recordView.record.state() == 1)
			recordView.handler.postDelayed(this, 70);
	}

	final RecordView recordView;
}
