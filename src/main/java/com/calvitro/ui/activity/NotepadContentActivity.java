/*
 * Shows one notepad row, lets the user edit its body and reminder, and saves or deletes it through
 * the content provider. onCreate reads the id extra, builds uri, queries the row and fills the
 * views, keeping the content read-only until the container is tapped. Tapping the reminder starts
 * NotepadRemindTimeActivity for a result, and onActivityResult stores the returned millis in
 * remindResultDate. The save menu item calls update, which writes body, reminder and modification
 * time to uri, then finishes. Delete opens a dialog whose confirm listener deletes the same uri.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.dao.YProviderMetaData.NotepadTableMetaData;
import com.calvitro.entity.YNotepad;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;

/**
 * 
 * @Title: NotepadContentActivity.java
 * @Package com.calvitro.ui.activity
 */
public class NotepadContentActivity extends ChatBehaviorActivity implements View.OnClickListener {
	/**
	 * Request code that ties the startActivityForResult call in onClick to the matching case in
	 * onActivityResult.
	 */
	private static final int NOTEPAD_REMIND = 1;
	private TextView modifiedDateView;
	private TextView remindDateView;
	private TextView deleteView;
	private EditText contentView;
	private String remind;
	private String modified;
	private String remindResult;
	
	/**
	 * Package-visible so ConfirmDeleteListener can delete the same row this screen loaded.
	 */
	Uri uri;
	private YNotepad notepad;
	
	/**
	 * Reminder millis shared by the whole screen: loaded in onCreate, replaced by the picker
	 * result, passed to the picker and written by update; 0 means no reminder.
	 */
	private long remindResultDate;
	/**
	 * Returns null both for a null cursor and for a cursor with no rows; only the first row is
	 * read.
	 */
	private YNotepad getNotepad(Cursor cursor){
		if(cursor!=null){
			YNotepad notepad=null;
			if(cursor.moveToFirst()){
				notepad=handleCreateNotepad(cursor);
			}
			return notepad;
			
		}
		return null;
	}
	/**
	 * Reads columns by position (0 id, 1 title, 2 body, 3 remind, 4 create, 5 modified); the query
	 * passes a null projection, so this order comes from the provider's default columns.
	 */
	private YNotepad handleCreateNotepad(Cursor cursor){
		long id=cursor.getLong(0);
		String title=cursor.getString(1);
		String body=cursor.getString(2);
		long remindTime=cursor.getLong(3);
		long createTime=cursor.getLong(4);				
		long modifiedTime=cursor.getLong(5);
		YNotepad notepad=new YNotepad();
		notepad.setid(id);
		notepad.setTitle(title);
		notepad.setbody(body);
		notepad.setRemindTime(remindTime);
		notepad.setCreateTime(createTime);
		notepad.setModifiedTime(modifiedTime);
		return notepad;
	}
	/**
	 * Writes the edited body, the current reminder and the current time as modification time to
	 * the row at uri; the title is not written.
	 */
	private void update(){
		String body=contentView.getText().toString();
		ContentValues contentValues=new ContentValues();
				contentValues.put("body", body);
				contentValues.put("remind_date", remindResultDate);
				contentValues.put("modified_date", System.currentTimeMillis());
				getContentResolver().update(uri, contentValues, null, null);
				SToast.makeText(this, R.string.notepad_update_success, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case NOTEPAD_REMIND:
			if (resultCode == Activity.RESULT_OK) {
				remindResultDate = data.getLongExtra(
						"extra_notepad_remind", 0);
				// The picker returns 0 when the reminder is switched off, so 0 is shown as unset
				// rather than formatted.
				if (remindResultDate == 0) {
					remindDateView.setText(R.string.un_remind_setting);
				} else {					
					// Month and day without leading zeros, then 24-hour time.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M-d HH:mm");
					remindResult = simpleDateFormat.format(remindResultDate);
					remindDateView.setText(remindResult);
				}
			}
		default:
			break;
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.remind_date_content:
			Intent intent = new Intent();
			intent.setClass(this, NotepadRemindTimeActivity.class);
			// With no reminder the picker opens at the current time, otherwise at the existing
			// reminder.
			if (remindResultDate == 0) {
				intent.putExtra("extra_notepad_remind",
						System.currentTimeMillis());
			} else {
				intent.putExtra("extra_notepad_remind", remindResultDate);
			}
			startActivityForResult(intent, NOTEPAD_REMIND);
			break;
		// The content view starts non-focusable, so tapping the container moves the cursor to the
		// end, makes it editable and shows the keyboard.
		case R.id.notepad_content_container:
			contentView.setSelection(contentView.length());
			contentView.setFocusableInTouchMode(true);
			contentView.setFocusable(true);
			contentView.requestFocus();
			InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(contentView, 0);
			break;
		// Deletion happens only through the dialog's positive button; the negative button just
		// dismisses it.
		case R.id.delete:
			DialogInterface.OnClickListener confirmListener=new ConfirmDeleteListener(this);
			DialogInterface.OnClickListener cancelListener=new CancelDeleteListener(this);
			AlertDialog.Builder builder=new AlertDialog.Builder(this).setMessage(R.string.notepad_delete_tip)
					                           .setPositiveButton(R.string.sure, confirmListener)
					                          .setNegativeButton(R.string.cancel, cancelListener);
					                          builder.show();
					                          
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notepad_content);
		contentView = (EditText) findViewById(R.id.notepad_content);
		modifiedDateView = (TextView) findViewById(R.id.modified_date_content);
		remindDateView = (TextView) findViewById(R.id.remind_date_content);
		deleteView=(TextView) findViewById(R.id.delete);
		findViewById(R.id.notepad_content_container).setOnClickListener(this);
		Intent intent = getIntent();
		// Falls back to id 1 when the extra is missing.
		long id = intent.getLongExtra("extra_notepad_id", 1);
		uri=ContentUris.withAppendedId(NotepadTableMetaData.CONTENT_URI, id);
		Cursor cursor = getContentResolver().query(
				uri,
				null, null, null, null);
		notepad = getNotepad(cursor);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M-d HH:mm");
		modified = simpleDateFormat.format(notepad.getModifiedTime());
		remindResultDate = notepad.getRemindTime();
		remind = simpleDateFormat.format(remindResultDate);
		//提醒时间为0或早于当前时间时，显示未设置提醒。
		if (remindResultDate == 0 || remindResultDate < System.currentTimeMillis()) {
			remindDateView.setText(R.string.un_remind_setting);
		}else {
			remindDateView.setText(remind);
		}			
		contentView.setText(notepad.getbody());	
		// Keeps the text read-only until the container click handler enables it.
		contentView.setFocusable(false);
		modifiedDateView.setText(modified);	
		remindDateView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		// Closed only after the row has been copied into notepad, since all later reads use that
		// object.
		if(cursor!=null){
			cursor.close();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=new MenuInflater(this);
		inflater.inflate(R.menu.save, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled=true;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.save:
			update();
			finish();
			break;
		default:
			handled=false;
			break;
		}
		return handled;
	}
}
