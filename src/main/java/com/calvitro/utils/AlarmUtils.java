/*
 * startAlarmAll queries the notepad provider for reminders still ahead and calls startAlarm for
 * each one. startAlarm gets its PendingIntent from getOperation and hands it to AlarmManager. The
 * PendingIntent's request code is the note id, and that is what makes the alarms one per note.
 */
package com.calvitro.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.calvitro.dao.YProviderMetaData.NotepadTableMetaData;
import com.calvitro.service.AlarmService;

/**
 * Notepad reminders: one AlarmManager alarm per note whose reminder lies in the future. The alarm
 * starts AlarmService with the note's id, which shows the notification.
 */
public class AlarmUtils {

	/**
	 * (Re)schedules the alarm of every note with remind_date after now. A note's alarm is keyed by
	 * its id, so calling this again replaces the earlier alarm instead of adding a second one.
	 */
	public static void startAlarmAll(Context context) {
		long now = System.currentTimeMillis();
		Cursor cursor = context.getContentResolver().query(NotepadTableMetaData.CONTENT_URI,
				new String[] { "_id", "remind_date" }, "remind_date > ?",
				new String[] { String.valueOf(now) }, null);
		// A null cursor schedules nothing.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// The column indexes follow the projection: 0 is _id and 1 is remind_date.
				startAlarm(context, cursor.getLong(0), cursor.getLong(1));
			}
		} finally {
			cursor.close();
		}
	}

	/** Schedules the reminder of one note at remindTime (epoch ms). */
	public static void startAlarm(Context context, long notepadId, long remindTime) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP reads remindTime as wall-clock time and wakes the device. From API 19, set is
		// treated as inexact, so a reminder may fire somewhat late.
		am.set(AlarmManager.RTC_WAKEUP, remindTime, getOperation(context, notepadId, remindTime));
	}

	private static PendingIntent getOperation(Context context, long notepadId, long remindTime) {
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(AlarmService.EXTRA_NOTEPAD_ID, notepadId);
		intent.putExtra(AlarmService.EXTRA_NOTEPAD_REMIND, remindTime);
		// The note id is cast to int, so ids that differ only above the low 32 bits share a
		// request code and replace each other's alarm. FLAG_UPDATE_CURRENT replaces the extras of
		// an existing matching PendingIntent, which is how rescheduling a note updates its remind
		// time.
		return PendingIntent.getService(context, (int) notepadId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
