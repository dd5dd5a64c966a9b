package com.calvitro.widget.rich;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face table. initFace returns three groups:
 * <ol start="0">
 * <li>text emoticons such as ":)", shown as images in text;</li>
 * <li>the dynamic ("huaihuai") faces: animations sent as a message of their own, whose content
 * is the face's name, a folder of frames under HUAIHUAI_FILE;</li>
 * <li>the emoji of the face panel, codes such as "[smile]", shown as images in text.</li>
 * </ol>
 * A code in text is replaced by the img markup of its drawable (resolved by RichImageGetter), and
 * by its plain-text form where images cannot be shown (notifications).
 */
public class FaceFactory {

	private static final String TAG = "FaceFactory";

	/** The folder the dynamic faces are unpacked into; one sub-folder of frames per face. */
	public static final File HUAIHUAI_FILE = new File(
			Environment.getExternalStorageDirectory(), "calvitro/huaihuai");

	/** The dynamic faces in the assets, one folder of frames each. */
	private static final String HUAIHUAI_ASSETS = "huaihuai";

	private static final String[][] EMOTICONS = { { ":)", "f_static_101" },
			{ ":(", "f_static_102" }, { ":D", "f_static_103" }, { ";)", "f_static_104" },
			{ ":P", "f_static_105" } };

	private static final String[] EMOJI = { "smile", "laugh", "grin", "wink", "tongue", "cool",
			"kiss", "love", "shy", "surprised", "sad", "cry", "angry", "sleepy", "sick", "think",
			"doubt", "bye", "ok", "good" };

	private static FaceData[] faceDatas;

	public static synchronized FaceData[] initFace(Context context) {
		if (faceDatas == null) {
			faceDatas = new FaceData[] { createEmoticons(), createDynamicFaces(context),
					createEmoji() };
		}
		return faceDatas;
	}

	private static FaceData createEmoticons() {
		int n = EMOTICONS.length;
		String[] original = new String[n];
		String[] replacement = new String[n];
		List faces = new ArrayList();
		for (int i = 0; i < n; i++) {
			original[i] = EMOTICONS[i][0];
			replacement[i] = RichImageGetter.wrapLocalPictureSource(EMOTICONS[i][1]);
			faces.add(new FaceEntry(original[i], EMOTICONS[i][1]));
		}
		return new FaceData(original, replacement, original.clone(), faces);
	}

	private static FaceData createEmoji() {
		int n = EMOJI.length;
		String[] original = new String[n];
		String[] replacement = new String[n];
		List faces = new ArrayList();
		for (int i = 0; i < n; i++) {
			// f_static_000 is the fallback face; the emoji start at 001.
			String name = String.format("f_static_%03d", i + 1);
			original[i] = "[" + EMOJI[i] + "]";
			replacement[i] = RichImageGetter.wrapLocalPictureSource(name);
			faces.add(new FaceEntry(original[i], name));
		}
		return new FaceData(original, replacement, original.clone(), faces);
	}

	/**
	 * Dynamic faces are messages of their own, never codes inside text, so they replace nothing.
	 */
	private static FaceData createDynamicFaces(Context context) {
		List faces = new ArrayList();
		for (String name : listAssets(context.getAssets(), HUAIHUAI_ASSETS)) {
			String[] frames = listAssets(context.getAssets(), HUAIHUAI_ASSETS + "/" + name);
			if (frames.length > 0) {
				File first = new File(new File(HUAIHUAI_FILE, name), frames[0]);
				faces.add(new FaceEntry(name, "file://" + first.getAbsolutePath()));
			}
		}
		return new FaceData(new String[0], new String[0], new String[0], faces);
	}

	private static String[] listAssets(AssetManager assets, String path) {
		try {
			String[] names = assets.list(path);
			if (names != null) {
				Arrays.sort(names);
				return names;
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot list " + path, e);
		}
		return new String[0];
	}

	/**
	 * Unpacks the dynamic faces' frames from the assets into HUAIHUAI_FILE. Slow: call it off the
	 * UI thread.
	 */
	public static void initDynamicFace(Context context) {
		AssetManager assets = context.getAssets();
		for (String name : listAssets(assets, HUAIHUAI_ASSETS)) {
			File dir = new File(HUAIHUAI_FILE, name);
			dir.mkdirs();
			for (String frame : listAssets(assets, HUAIHUAI_ASSETS + "/" + name)) {
				try {
					copy(assets.open(HUAIHUAI_ASSETS + "/" + name + "/" + frame),
							new File(dir, frame));
				} catch (IOException e) {
					Log.w(TAG, "cannot unpack " + name + "/" + frame, e);
				}
			}
		}
	}

	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
