/*
 * Checks one reminder alarm against the notepad provider and, if the note still holds that same
 * reminder, posts a notification whose tap opens NotepadContentActivity on the note.
 * onStartCommand does the lookup and the check, and notify builds and posts the notification. The
 * service stops after every start, whether or not anything was shown.
 */
package com.calvitro.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.calvitro.R;
import com.calvitro.dao.YProviderMetaData.NotepadTableMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YNotepad;
import com.calvitro.ui.activity.NotepadContentActivity;

/**
 * Started by a notepad reminder's alarm (AlarmUtils) with the note's id and the reminder time the
 * alarm was set for: it shows the note in a notification that opens the note. A note that was
 * deleted, or whose reminder was removed or moved since the alarm was set, is not shown.
 */
public class AlarmService extends Service {

	public static final String EXTRA_NOTEPAD_ID = "extra_notepad_id";
	public static final String EXTRA_NOTEPAD_REMIND = "extra_notepad_remind";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without the id, or a null intent, posts nothing but still reaches stopSelf
		// below.
		if (intent != null && intent.hasExtra(EXTRA_NOTEPAD_ID)) {
			long id = intent.getLongExtra(EXTRA_NOTEPAD_ID, 0);
			Cursor cursor = getContentResolver().query(
					ContentUris.withAppendedId(NotepadTableMetaData.CONTENT_URI, id), null, null, null, null);
			YNotepad notepad = EntityFactory.getNotepad(cursor);
			if (cursor != null) {
				cursor.close();
			}
			// Both times must match: an alarm set for 1000 on a note whose reminder was later
			// moved to 2000 is skipped. A missing extra reads 0, which never passes the non-zero
			// check.
			if (notepad != null && notepad.getRemindTime() != 0
					&& notepad.getRemindTime() == intent.getLongExtra(EXTRA_NOTEPAD_REMIND, 0)) {
				notify(notepad);
			}
		}
		// stopSelf(startId) stops only when no later start is waiting, so alarms arriving together
		// are each handled.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void notify(YNotepad notepad) {
		Intent open = new Intent(this, NotepadContentActivity.class);
		open.putExtra(EXTRA_NOTEPAD_ID, notepad.getid());
		// The note id as request code keeps one PendingIntent per note; FLAG_UPDATE_CURRENT puts
		// this note's id into it.
		PendingIntent contentIntent = PendingIntent.getActivity(this, (int) notepad.getid(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_notepad_alarm)
				.setTicker(notepad.getbody())
				.setWhen(notepad.getRemindTime())
				.setContentTitle(getString(R.string.notepad_remind_title))
				.setContentText(notepad.getbody())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The same id as notification id makes a later reminder of the same note replace the
		// earlier one.
		nm.notify((int) notepad.getid(), builder.build());
	}
}
