/*
 * Immutable, serializable pair of a face's message text and its image reference. The fixed
 * serialVersionUID keeps serialized entries readable as long as the fields stay the same.
 */
package com.calvitro.widget.rich;

import java.io.Serializable;

/**
 * One face of the face panel: the text it stands for in a message, and its image, a drawable
 * name or, for a dynamic face, a "file://" path to its first frame.
 */
public class FaceEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;
	private final String fileName;

	public FaceEntry(String text, String fileName) {
		this.text = text;
		this.fileName = fileName;
	}

	public String getText() {
		return text;
	}

	public String getFileName() {
		return fileName;
	}
}
