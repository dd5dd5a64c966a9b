/*
 * Negative-button handler for the note delete dialog: it only dismisses the dialog, so the note
 * stays in the provider.
 */
package com.calvitro.ui.activity;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener{
	final NotepadContentActivity activity;
	CancelDeleteListener(NotepadContentActivity activity) {
		 this.activity=activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
	}

}
