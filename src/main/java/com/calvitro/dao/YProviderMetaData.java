/*
 * Builds one content URI per table under the provider's authority, each held in its own nested
 * class as a constant computed once when that class loads. Callers pick the nested class for the
 * table they want, e.g. MessageTableMetaData.CONTENT_URI for the message table.
 */
package com.calvitro.dao;

import android.net.Uri;

/**
 * The content URIs of the tables {@link YContentProvider} serves.
 */
public class YProviderMetaData {

	/**
	 * Taken from YContentProvider so the URIs built here always match the authority the provider
	 * registers.
	 */
	public static final String AUTHORITY = YContentProvider.AUTHORITY;

	private static Uri uri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + path);
	}

	/** Conversations of the inbox. */
	public static final class MessageBoxTableMetaData {
		public static final Uri CONTENT_URI = uri("box");
	}

	/** Private chat messages. */
	public static final class MessageTableMetaData {
		public static final Uri CONTENT_URI = uri("message");
	}

	/** Group chat messages. */
	public static final class GroupMsgTableMetaData {
		public static final Uri CONTENT_URI = uri("group_message");
	}

	/** Notepad entries. */
	public static final class NotepadTableMetaData {
		public static final Uri CONTENT_URI = uri("notepad");
	}

	/** Call log. */
	public static final class CallingTableMetaData {
		public static final Uri CONTENT_URI = uri("calling");
	}
}
