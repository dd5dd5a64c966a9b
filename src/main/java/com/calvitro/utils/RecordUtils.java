/*
 * Reads a voice clip's length from its file metadata and reports it in whole seconds for display.
 */
package com.calvitro.utils;

import android.media.MediaMetadataRetriever;

/**
 * Facts about recorded voice clips.
 */
public class RecordUtils {

	/**
	 * Length of the clip at path in whole seconds (rounded up, so a clip of 1.2 s shows 2); 0 when
	 * the file can't be read.
	 */
	public static int getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Bad paths and unreadable files throw RuntimeExceptions such as
			// IllegalArgumentException, caught below as 0.
			retriever.setDataSource(path);
			String ms = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (ms == null) {
				return 0;
			}
			// Adding 999 before dividing rounds up: 1200 ms gives 2199 / 1000 = 2, 1000 ms gives
			// exactly 1, 0 ms gives 0.
			return (int) ((Long.parseLong(ms) + 999) / 1000);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				// release always runs and any error from it is ignored, so the returned length is
				// not lost.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
