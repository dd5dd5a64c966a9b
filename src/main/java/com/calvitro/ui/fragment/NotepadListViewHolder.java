/*
 * Holds the text views of one notepad row, stored as the row's tag by NotepadListAdapter.getView
 * so recycled rows skip findViewById.
 */
package com.calvitro.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class NotepadListViewHolder {
	final NotepadListFragment fragment;
	public TextView contextView;
	TextView ringTimeView;
	TextView writeNotepadTimeDate;
	TextView writeNotepadTime;
	private ImageView imageView;

	NotepadListViewHolder(NotepadListFragment fragment) {
		this.fragment = fragment;
	}
}
