/*
 * Drives the notepad screens and the alarm path behind reminders, reading notes back through the
 * content provider at NotepadTableMetaData.CONTENT_URI. The main test writes notes on
 * NotepadActivity, picks a reminder on NotepadRemindTimeActivity and feeds its result back, then
 * edits and deletes through NotepadContentActivity. It finally fires the scheduled alarm by hand
 * and runs AlarmService on the intent that alarm started. The other tests insert rows directly and
 * call AlarmUtils.startAlarmAll, check the AM/PM label for a midday time, and check that a
 * reminder from a screen closed without saving does not carry over to the next note.
 */
package com.calvitro.notepad;

import static com.calvitro.testing.AppTests.idleMainLooper;
import static com.calvitro.testing.AppTests.idleMainLooper;
import static com.calvitro.testing.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.dao.YProviderMetaData.NotepadTableMetaData;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YNotepad;
import com.calvitro.service.AlarmService;
import com.calvitro.ui.activity.NotepadActivity;
import com.calvitro.ui.activity.NotepadContentActivity;
import com.calvitro.ui.activity.NotepadRemindTimeActivity;
import com.calvitro.utils.AlarmUtils;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notes: write, list, edit and delete notes; a reminder five minutes ahead gives a notification. */
@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

	@Test
	public void notesWithAReminder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class).setup().get();
		EditText editor = (EditText) notepad.findViewById(R.id.notepad_et);

		// note 1, with a reminder five minutes ahead picked on the reminder screen
		editor.setText("Meet Mei at the club");
		// With no reminder set, the label shows the default notepad_alarm_clock string; the last
		// test expects the same text after a reminder is abandoned.
		assertEquals(context.getString(R.string.notepad_alarm_clock),
				((TextView) notepad.findViewById(R.id.notepad_alarm_clock)).getText().toString());
		notepad.findViewById(R.id.notepad_alarm_clock).performClick();
		Intent pickIntent = shadowOf(notepad).getNextStartedActivity();
		NotepadRemindTimeActivity picker = Robolectric.buildActivity(NotepadRemindTimeActivity.class,
				pickIntent).setup().get();
		// The picker intent carries a base time in extra_notepad_remind; adding 5 × 60 × 1000 =
		// 300000 ms gives the target, so a base of 1,000,000 gives 1,300,000.
		long fiveMinutesAhead = pickIntent.getLongExtra("extra_notepad_remind", 0) + 5 * 60 * 1000;
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(fiveMinutesAhead);
		// Date and time are given separately, as the picker dialogs' callbacks would give them;
		// the dialog view is null and Calendar.MONTH is passed zero-based, as DatePicker reports
		// it.
		picker.onDateSet(null, at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
		picker.onTimeSet(null, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
		assertTrue(shadowOf(picker).clickMenuItem(R.id.save));
		// The picker's result intent is handed to the notepad by hand; the complete menu then
		// saves the note with that reminder.
		shadowOf(notepad).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertTrue(shadowOf(notepad).clickMenuItem(R.id.complete));
		// note 2, no reminder; then an empty note, which is not saved
		editor.setText("Buy flowers");
		assertTrue(shadowOf(notepad).clickMenuItem(R.id.complete));
		// A second complete straight after saving finds the editor empty, so nothing is saved and
		// a toast appears instead; this also shows that saving clears the editor.
		assertTrue(shadowOf(notepad).clickMenuItem(R.id.complete));
		assertEquals(context.getString(R.string.empty_notepad), ShadowToast.getTextOfLatestToast());

		idleMainLooper();
		final ListFragment list = (ListFragment) notepad.getSupportFragmentManager()
				.findFragmentById(R.id.notepad_list_container);
		// Exactly two rows are expected: the empty note must not have been stored.
		waitUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
		ListView listView = list.getListView();
		for (int i = 0; i < 2; i++) {
			TextView date = (TextView) list.getListAdapter().getView(i, null, listView)
					.findViewById(R.id.writeNotepadTimeDate);
			// Both notes were written now, so each row's date field shows the today string.
			assertEquals(context.getString(R.string.today), date.getText().toString());
		}
		List<YNotepad> notes = notes(context);
		// Provider order is not relied on: the note with a nonzero reminder is picked out, and the
		// other one is the plain note.
		YNotepad reminded = notes.get(0).getRemindTime() != 0 ? notes.get(0) : notes.get(1);
		YNotepad plain = reminded == notes.get(0) ? notes.get(1) : notes.get(0);
		assertEquals(fiveMinutesAhead, reminded.getRemindTime());
		assertEquals(0, plain.getRemindTime());

		// edit the note with the reminder (opened from its row)
		int row = reminded.getid() == list.getListAdapter().getItemId(0) ? 0 : 1;
		listView.performItemClick(null, row, list.getListAdapter().getItemId(row));
		NotepadContentActivity edit = Robolectric.buildActivity(NotepadContentActivity.class,
				shadowOf(notepad).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.notepad_content)).setText("Meet Mei at nine");
		assertTrue(shadowOf(edit).clickMenuItem(R.id.save));
		// delete the other one
		NotepadContentActivity delete = Robolectric.buildActivity(NotepadContentActivity.class,
				new Intent().putExtra("extra_notepad_id", plain.getid())).setup().get();
		// This content screen was opened directly with extra_notepad_id for the plain note, so its
		// delete button removes that note after the dialog's positive button.
		delete.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the delete and the finish run before the checks.
		idleMainLooper();
		assertTrue(delete.isFinishing());
		notes = notes(context);
		assertEquals(1, notes.size());
		assertEquals("Meet Mei at nine", notes.get(0).getbody());

		// the reminder's alarm comes due: a notification for the note
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// One alarm remains, for the edited note's reminder, still at fiveMinutesAhead; the plain
		// note never had one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(fiveMinutesAhead, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		// Firing the alarm records a started service on the application; AlarmService is then
		// built from that intent and startCommand is called on it by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(started);
		Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		// The single notification carries the note's edited body.
		assertEquals("Meet Mei at nine", shadowOf(shown.get(0)).getContentText().toString());
	}

	@Test
	public void onlyFutureRemindersThatStillStandNotify() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// One reminder is a minute past and one a minute ahead; startAlarmAll schedules only the
		// future one, at now + 60000.
		insert(context, "Yesterday's call", now - 60 * 1000);
		Uri soon = insert(context, "Dinner", now + 60 * 1000);
		AlarmUtils.startAlarmAll(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(now + 60 * 1000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());

		// the reminder is switched off before it comes due: its alarm shows nothing
		ContentValues off = new ContentValues();
		// Setting remind_date to 0 on the row turns the reminder off after it was scheduled; the
		// alarm still fires, but the service then posts nothing.
		off.put("remind_date", 0L);
		context.getContentResolver().update(soon, off, null, null);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		Robolectric.buildService(AlarmService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aNoonReminderIsAfternoon() {
		NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class).setup().get();
		((EditText) notepad.findViewById(R.id.notepad_et)).setText("Lunch");
		notepad.findViewById(R.id.notepad_alarm_clock).performClick();
		Intent pickIntent = shadowOf(notepad).getNextStartedActivity();
		// Tomorrow at 12:30 keeps the time in the future, and hour 12 must read as afternoon, so
		// the label ends with the PM string.
		Calendar noon = Calendar.getInstance();
		noon.add(Calendar.DATE, 1);
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		shadowOf(notepad).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().putExtra("extra_notepad_remind", noon.getTimeInMillis()));
		String label = ((TextView) notepad.findViewById(R.id.notepad_alarm_clock)).getText().toString();
		assertTrue(label, label.endsWith(notepad.getString(R.string.alram_time_pm)));
	}

	@Test
	public void aReminderLeftUnsavedIsNotGivenToTheNextNote() throws Exception {
		ActivityController<NotepadActivity> left = Robolectric.buildActivity(NotepadActivity.class).setup();
		((EditText) left.get().findViewById(R.id.notepad_et)).setText("Lunch");
		left.get().findViewById(R.id.notepad_alarm_clock).performClick();
		shadowOf(left.get()).receiveResult(shadowOf(left.get()).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("extra_notepad_remind", System.currentTimeMillis() + 60 * 60 * 1000));
		// The first screen was given a reminder one hour ahead and is torn down without the
		// complete menu.
		left.pause().stop().destroy(); // left without saving

		NotepadActivity notepad = Robolectric.buildActivity(NotepadActivity.class).setup().get();
		((EditText) notepad.findViewById(R.id.notepad_et)).setText("Buy flowers");
		assertEquals(notepad.getString(R.string.notepad_alarm_clock),
				((TextView) notepad.findViewById(R.id.notepad_alarm_clock)).getText().toString());
		// The new note is saved with complete and must carry reminder 0, so the abandoned reminder
		// was not kept for it.
		assertTrue(shadowOf(notepad).clickMenuItem(R.id.complete));
		List<YNotepad> notes = notes(notepad);
		assertEquals(1, notes.size());
		assertEquals(0, notes.get(0).getRemindTime());
	}

	/**
	 * Uses the remind time as the created and modified times too, and returns the new row's URI,
	 * which one caller later updates.
	 */
	private static Uri insert(Context context, String body, long remind) {
		ContentValues values = new ContentValues();
		values.put("title", "title");
		values.put("body", body);
		values.put("remind_date", remind);
		values.put("create_date", remind);
		values.put("modified_date", remind);
		return context.getContentResolver().insert(NotepadTableMetaData.CONTENT_URI, values);
	}

	/**
	 * Reads every note through the provider into YNotepad objects with EntityFactory, then closes
	 * the cursor.
	 */
	private static List<YNotepad> notes(Context context) {
		android.database.Cursor c = context.getContentResolver().query(NotepadTableMetaData.CONTENT_URI,
				null, null, null, null);
		List<YNotepad> l = EntityFactory.getNotepads(c);
		c.close();
		return l;
	}
}
