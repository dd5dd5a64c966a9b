/*
 * Builds the Universal Image Loader display options the app's views use. Each call makes a new
 * options object; the second form adds a placeholder drawable for the loading, empty-address and
 * failure cases, with the same caching and RGB_565 decoding.
 */
package com.calvitro.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The display options the app's image views load with: cached in memory and on disc, decoded as
 * RGB_565 to save memory.
 */
public class ImageLoaderPartner {

	public static DisplayImageOptions getOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * As getOptions(), showing the drawable stubRes while loading, for an empty URL and when the
	 * load fails.
	 */
	public static DisplayImageOptions getOptions(int stubRes) {
		return new DisplayImageOptions.Builder().showStubImage(stubRes)
				.showImageForEmptyUri(stubRes).showImageOnFail(stubRes)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
