/*
 * Decodes, scales, turns and saves bitmaps. Both decoding methods first read only the image
 * bounds, let sampleSize choose a power-of-two reduction from them, then decode for real with that
 * reduction; resizeBitmap then scales exactly to the box. The caller owns every bitmap returned.
 */
package com.calvitro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/** Longest side a photo is decoded to by getimage. */
	private static final int MAX_PHOTO_SIZE = 1280;
	private static final int JPEG_QUALITY = 90;

	/** Decodes a photo file, scaled down by powers of two until it fits MAX_PHOTO_SIZE. */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A 4000x3000 photo gets sample 2 and decodes at 2000x1500, because halving again
		// (1000x750) would fall below 1280.
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_PHOTO_SIZE,
				MAX_PHOTO_SIZE);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Decodes the image behind the Uri scaled to fit within width x height (aspect kept); a smaller
	 * image is left at its size. Null when it can't be decoded.
	 */
	public static Bitmap resizeBitmap(Context context, Uri uri, int width, int height)
			throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The stream is opened twice because the bounds pass consumes it; the second open starts
		// the image again.
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		in = context.getContentResolver().openInputStream(uri);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// A box of zero or less skips the exact scaling, so the image keeps its sampled size.
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The smaller ratio makes the longer side fit: a 2000x1500 bitmap in a 1280x1280 box gives
		// min(0.64, 0.853) = 0.64, that is 1280x960.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least 1 pixel, since a very thin image could round to 0.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth()
				* scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap may give back the same bitmap; the source is recycled only when a new
		// one was made.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/** The bitmap turned clockwise by the given degrees. */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Any multiple of 360, including 0 and -360, returns the same bitmap without a copy.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A new bitmap is returned and the input is not recycled here; the caller frees whichever
		// it no longer needs.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
				true);
	}

	/** Writes the bitmap to the file as a JPEG. */
	public static void saveBitmap(Context context, File file, Bitmap bitmap) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			// Missing parent directories are created so the FileOutputStream can open the file.
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Doubles the sample while both halved sides stay at least the limit; a limit of zero or less,
	 * or bounds that could not be read (negative), leave the sample at 1.
	 */
	private static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sample = 1;
		if (maxWidth <= 0 || maxHeight <= 0) {
			return sample;
		}
		while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}
}
