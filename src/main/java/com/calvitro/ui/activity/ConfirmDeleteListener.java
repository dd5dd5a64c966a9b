/*
 * Positive-button handler for the note delete dialog: it deletes the row at the activity's uri
 * through its content resolver, then finishes the activity.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
	final NotepadContentActivity activity;
	ConfirmDeleteListener(NotepadContentActivity activity) {
		this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.getContentResolver().delete(activity.uri,null,null);
		activity.finish();
		
	}

}
