/*
 * Groups file helpers: recursive deletion, hiding a folder from the media gallery, and storing one
 * object per directory. ObjectSerialization and ObjectDeserialization work as a pair on the fixed
 * file OBJECT_FILE_NAME, each write overwriting the last. Uris are swapped for a private
 * serializable holder on the way out and parsed back on the way in, so a stored object may hold
 * Uri fields.
 */
package com.calvitro.utils;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class FileUtils {

	/** The file inside the given directory that ObjectSerialization writes. */
	private static final String OBJECT_FILE_NAME = "object.ser";

	/**
	 * Deletes everything under the directory, and the directory itself when asked.
	 */
	public static void deleteAllFilesOfDir(File dir, boolean deleteDirItself) {
		if (dir == null || !dir.exists()) {
			return;
		}
		// listFiles gives null when dir is not a directory or cannot be read; nothing inside is
		// then deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Subdirectories are emptied first and then removed, since File.delete only
					// removes an empty directory; failed deletes are ignored and leave files
					// behind.
					deleteAllFilesOfDir(file, true);
				} else {
					file.delete();
				}
			}
		}
		if (deleteDirItself) {
			// The directory is removed only when the loop above emptied it.
			dir.delete();
		}
	}

	/** Creates the directory if needed and a ".nomedia" file in it, so the gallery skips it. */
	public static void createNoMediaFile(File dir) {
		if (dir == null) {
			return;
		}
		dir.mkdirs();
		File noMedia = new File(dir, ".nomedia");
		if (!noMedia.exists()) {
			try {
				// A failure to create the marker is printed and not thrown, so callers go on with
				// the directory as it is.
				noMedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores one object in the directory, replacing the one stored before. An android.net.Uri,
	 * which is not Serializable, is stored as its text and read back as a Uri.
	 */
	public static void ObjectSerialization(File dir, Object object) throws IOException {
		dir.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir,
				OBJECT_FILE_NAME))) {
			{
				// enableReplaceObject is protected, hence the anonymous subclass that calls it
				// from an instance initializer; without it replaceObject is never consulted.
				enableReplaceObject(true);
			}

			@Override
			protected Object replaceObject(Object obj) throws IOException {
				if (obj instanceof Uri) {
					// Each Uri in the object graph, at any depth, is written as a UriText holding
					// its toString form.
					return new UriText(obj.toString());
				}
				return obj;
			}
		};
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/** Reads back the object ObjectSerialization stored in the directory. */
	public static Object ObjectDeserialization(File dir) throws IOException,
			StreamCorruptedException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir,
				OBJECT_FILE_NAME))) {
			{
				// Must be on for resolveObject to be called; otherwise UriText holders would come
				// back in place of Uris.
				enableResolveObject(true);
			}

			@Override
			protected Object resolveObject(Object obj) throws IOException {
				if (obj instanceof UriText) {
					return Uri.parse(((UriText) obj).text);
				}
				return obj;
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Holds a Uri's text in the stream; only these two methods create and read it, and as a
	 * private nested class its name is part of what the stored file contains.
	 */
	private static class UriText implements Serializable {
		private static final long serialVersionUID = 1L;
		final String text;

		UriText(String text) {
			this.text = text;
		}
	}
}
