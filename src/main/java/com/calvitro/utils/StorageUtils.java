/*
 * Moves the app's outgoing pictures and voice records into its own directories and gives back file
 * Uris for them; on failure each method returns the Uri it was given, so callers always get
 * something usable. getDir picks the place, copy does the byte transfer.
 */
package com.calvitro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app keeps the pictures and voice records it sends: directories "image" and "record"
 * of the app's external files (the internal files directory when there is no external storage).
 */
public class StorageUtils {

	private static File getDir(Context context, String name) {
		// getExternalFilesDir gives null when external storage is not available; the internal
		// directory of the same name is used then.
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * Copies a picked picture into the app's image directory and returns the copy's Uri (a file
	 * Uri, so its path can be sent). When the copy fails, the picked Uri itself is returned.
	 */
	public static Uri saveBitmap(Context context, Uri picked) {
		// The name is the current time in milliseconds, so two saves in the same millisecond would
		// write the same file.
		File file = new File(getDir(context, "image"), System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(picked);
			try {
				// Bytes are copied unchanged, not decoded or re-encoded, whatever the picked
				// format.
				copy(in, file);
			} finally {
				in.close();
			}
			return Uri.fromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			// A half-written copy is deleted so no broken image remains in the directory.
			file.delete();
			return picked;
		}
	}

	/**
	 * Moves a recorded (or downloaded) voice file into the app's record directory and returns its
	 * new file Uri. When the move fails, the given Uri is returned.
	 */
	public static Uri saveRecord(Context context, Uri record) {
		// The Uri's path is taken as a file path; when it is not one, renameTo fails and the
		// content resolver copy below is tried instead.
		File source = new File(record.getPath());
		String name = source.getName();
		// A file named "voice123" is stored as "voice123.amr"; an existing .amr name is kept.
		if (!name.endsWith(".amr")) {
			name = name + ".amr";
		}
		File target = new File(getDir(context, "record"), name);
		// renameTo moves the file without copying, which only works on the same file system;
		// otherwise the copy below is used.
		if (source.renameTo(target)) {
			return Uri.fromFile(target);
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(record);
			try {
				copy(in, target);
			} finally {
				in.close();
			}
			// The original is removed only after a complete copy; if the delete fails the original
			// stays.
			source.delete();
			return Uri.fromFile(target);
		} catch (IOException e) {
			e.printStackTrace();
			target.delete();
			return record;
		}
	}

	/** Saves the picture into the device's gallery. */
	public static void savePicture(Context context, Bitmap bitmap) {
		MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
				"IMG_" + System.currentTimeMillis(), null);
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// Copies in 8 KB blocks until read returns -1, the end of the stream.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
