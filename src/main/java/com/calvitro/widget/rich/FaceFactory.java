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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

	/**
	 * Built on the first initFace call and kept for the life of the process. Later calls return
	 * the same array whatever Context they pass.
	 */
	private static FaceData[] faceDatas;

	/**
	 * synchronized so two first callers cannot build the table twice or see a half-built one.
	 */
	public static synchronized FaceData[] initFace(Context context) {
		if (faceDatas == null) {
			// The array order is the group index: 0 emoticons, 1 dynamic faces, 2 emoji.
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
			// original and replacement are filled at the same index, so position i of each array
			// describes the same face.
			replacement[i] = RichImageGetter.wrapLocalPictureSource(EMOTICONS[i][1]);
			faces.add(new FaceEntry(original[i], EMOTICONS[i][1]));
		}
		// A code's plain-text form is the code itself, copied into a separate array.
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
		Map<String, List<String>> dynamicFaces = listDynamicFaces(context.getAssets());
		for (String name : dynamicFaces.keySet()) {
			// Every listed face has at least one frame, because listDynamicFaces creates a name's
			// list only when adding a frame. So get(0) is safe and gives the first frame in sorted
			// order as the panel preview.
			File first = new File(new File(HUAIHUAI_FILE, name), dynamicFaces.get(name).get(0));
			faces.add(new FaceEntry(name, "file://" + first.getAbsolutePath()));
		}
		// Empty code arrays give this group the same shape as the other two.
		return new FaceData(new String[0], new String[0], new String[0], faces);
	}

	/**
	 * The dynamic faces in the assets: name to its frames, in order. Some asset managers list a
	 * folder's files with their sub-folder paths, others list only the sub-folders.
	 */
	private static Map<String, List<String>> listDynamicFaces(AssetManager assets) {
		// TreeMap keeps the faces in name order, so the panel shows them in a stable order.
		Map<String, List<String>> faces = new TreeMap<String, List<String>>();
		for (String entry : listAssets(assets, HUAIHUAI_ASSETS)) {
			int slash = entry.indexOf('/');
			// slash > 0 means the entry already reads face/frame. Otherwise the entry is a face
			// folder, which is listed one level deeper.
			if (slash > 0) {
				addFrame(faces, entry.substring(0, slash), entry.substring(slash + 1));
			} else {
				for (String frame : listAssets(assets, HUAIHUAI_ASSETS + "/" + entry)) {
					addFrame(faces, entry, frame);
				}
			}
		}
		for (List<String> frames : faces.values()) {
			// Frames are ordered by string comparison, and the first one after sorting is the
			// preview chosen by createDynamicFaces.
			Collections.sort(frames);
		}
		return faces;
	}

	private static void addFrame(Map<String, List<String>> faces, String name, String frame) {
		List<String> frames = faces.get(name);
		if (frames == null) {
			frames = new ArrayList<String>();
			faces.put(name, frames);
		}
		frames.add(frame);
	}

	private static String[] listAssets(AssetManager assets, String path) {
		try {
			// A failed or null listing becomes an empty array, so a missing asset folder yields no
			// dynamic faces instead of an exception.
			String[] names = assets.list(path);
			if (names != null) {
				// Sorting makes the entry order independent of how the asset manager lists them.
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
		Map<String, List<String>> dynamicFaces = listDynamicFaces(assets);
		for (String name : dynamicFaces.keySet()) {
			File dir = new File(HUAIHUAI_FILE, name);
			// Creates the face's folder and any missing parents. Frame files already there are
			// overwritten, because copy opens them with FileOutputStream.
			dir.mkdirs();
			for (String frame : dynamicFaces.get(name)) {
				// A frame that fails is logged and skipped, and the remaining frames and faces
				// still unpack.
				try {
					copy(assets.open(HUAIHUAI_ASSETS + "/" + name + "/" + frame),
							new File(dir, frame));
				} catch (IOException e) {
					Log.w(TAG, "cannot unpack " + name + "/" + frame, e);
				}
			}
		}
	}

	/**
	 * Takes ownership of in: the finally block closes both streams after the copy, whether it
	 * succeeds or throws.
	 */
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
