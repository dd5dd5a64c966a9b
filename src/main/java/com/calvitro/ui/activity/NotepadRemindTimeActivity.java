/*
 * Picker screen for a note reminder: it receives start millis, lets the user change date and time
 * and switch the reminder on or off, and returns the result. PickDateFragment holds the edited
 * timeMillis and opens DatePickerFragment or TimePickerFragment dialogs. Their callbacks reach the
 * host activity, which each dialog casts in onAttach, and the activity forwards them to
 * pickDateFragment. The fragment merges the choice into timeMillis and refreshData copies it into
 * the static times. The static times and remind are the state the activity's save handler reads to
 * build the result intent.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 
 * @Title: NotepadRemindTimeActivity.java
 * @Package com.calvitro.ui.activity
 */
public class NotepadRemindTimeActivity extends ChatBehaviorActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener{
	/**
	 * The fragment that owns the edited time; date and time callbacks are forwarded to it.
	 */
	private PickDateFragment pickDateFragment;
	/**
	 * Static millis last published by the fragment; set from the intent in onCreate, overwritten
	 * by refreshData and returned on save.
	 */
	static long times;
	/**
	 * Static flag written by the radio group; when false, save returns 0 instead of times.
	 */
	static boolean remind = true;
	/**
	 * Expects two leading 24-hour digits, as "HH:mm" gives. Hours 0 to 11 give 上午 and 12 to 23
	 * give 下午, so "11:30" gives 上午 and "12:30" gives 下午.
	 */
	static String getStatus(String time) {
		int hour = Integer.parseInt(time.substring(0, 2));
		if (hour < 12 && hour >= 0) {
			return "上午";
		}
		return "下午";
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Defaults to the current time when no extra is given.
		times = intent.getLongExtra("extra_notepad_remind", System.currentTimeMillis());
		FragmentManager frm = getSupportFragmentManager();
		// After a configuration change the retained fragment is found in the content container and
		// reused, so a second one is not added.
		pickDateFragment = (PickDateFragment) frm.findFragmentById(android.R.id.content);
		if (pickDateFragment == null) {
			pickDateFragment = PickDateFragment.newInstance(times);
			frm.beginTransaction().add(android.R.id.content, pickDateFragment)
					.commitAllowingStateLoss();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.save, menu);
		return true;
	}
	@Override
	public void onDateSet(DatePicker datePicker, int year, int month, int day) {
		// The date dialog's listener is this activity, so the call is passed on to the fragment
		// that owns timeMillis.
		pickDateFragment.onDateSet(datePicker, year, month, day);
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled=true;
		switch (menuItem.getItemId()) {		
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.save:
			// On remind true the chosen millis go back; otherwise 0L goes back, which
			// NotepadContentActivity shows as no reminder.
			if (remind) {
				Intent intent = new Intent();
				intent.putExtra("extra_notepad_remind", times);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				// A long 0, as the callers read it with getLongExtra.
				intent.putExtra("extra_notepad_remind", 0L);
				setResult(Activity.RESULT_OK, intent);
				SToast.makeText(this, R.string.notepad_remind_off, Toast.LENGTH_SHORT)
						.show();
				finish();
			}
			break;
		default:
			handled=false;
			break;
		}
		return handled;
	}
	@Override
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		pickDateFragment.onTimeSet(timePicker, hourOfDay, minute);
		
	}	

	/**
	 * Dialog fragment around DatePickerDialog; the host activity must implement OnDateSetListener,
	 * or onAttach throws ClassCastException.
	 */
	public static class DatePickerFragment extends DialogFragment{
		private DatePickerDialog.OnDateSetListener mDateSetListener;
		private int mYear;
		private int mMonth;
		private int mDay;
		public DatePickerFragment() {
			
		}
		/**
		 * month is Calendar's zero-based month, the same form DatePickerDialog takes and returns.
		 */
		public static DatePickerFragment newInstance(int year,int month,int day){
			DatePickerFragment datePickerFragment=new DatePickerFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("year", year);
			bundle.putInt("month", month);
			bundle.putInt("day", day);
			datePickerFragment.setArguments(bundle);
			
			return datePickerFragment;
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				mDateSetListener=(DatePickerDialog.OnDateSetListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()+" implement OnDateSetListener");
			}
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args=getArguments();
			// Without arguments the dialog falls back to today's date.
			if(args!=null){
				mYear=args.getInt("year");
				mMonth=args.getInt("month");
				mDay=args.getInt("day");
			}else{
				Calendar calendar=Calendar.getInstance();
				mYear=calendar.get(Calendar.YEAR);
				mMonth=calendar.get(Calendar.MONTH);
				mDay=calendar.get(Calendar.DAY_OF_MONTH);
			}
			Dialog dialog=new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
			return dialog;
		}

		
	}

	/**
	 * Shows the date, time and morning/afternoon label of timeMillis, opens the picker dialogs on
	 * tap and records the remind choice in the static flag.
	 */
	public static class PickDateFragment extends SherlockFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
		private TextView remintDateView;
		private TextView remintTimeView;
		private TextView todayView;
		private TextView todayStatusView;
		private RadioGroup radioGroupView;
		private RadioButton noButton;
		private RadioButton yesButton;
		
		private int checkedIdId;
		/**
		 * Millis being edited: taken from the arguments in onCreate and changed only by onDateSet
		 * and onTimeSet.
		 */
		private long timeMillis;
		
		public static PickDateFragment newInstance(long time) {
			PickDateFragment pickDateFragment=	new PickDateFragment();
			Bundle bundle=new Bundle();
			bundle.putLong("extra_notepad_remind", time);
			pickDateFragment.setArguments(bundle);
			return pickDateFragment;
		}
		/**
		 * Formats timeMillis into the views and publishes it to times; each change must pass
		 * through here, or save would return the earlier value.
		 */
		private void refreshData(){		
			SimpleDateFormat date_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
			SimpleDateFormat time_simpleDateFormat=new SimpleDateFormat("HH:mm",Locale.CHINESE);
		    String date=date_simpleDateFormat.format(timeMillis);
		    String time=time_simpleDateFormat.format(timeMillis);
		    remintDateView.setText(date);
			remintTimeView.setText(time);
			NotepadRemindTimeActivity.times=timeMillis;
			String status=getStatus(time);
			todayStatusView.setText(status);
		}
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			checkedIdId=checkedId;
			// Ids other than the two radio buttons leave remind unchanged.
			switch (checkedIdId) {
			case R.id.remind_no:
				NotepadRemindTimeActivity.remind=false;
				break;
			case R.id.remind_yes:
				NotepadRemindTimeActivity.remind=true;
				break;
			default:
				break;
			}
			
		}
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Each picker opens at the fields of the current timeMillis, not at the current time.
			case R.id.remind_date:
				Calendar dateCalendar=Calendar.getInstance();
				dateCalendar.setTimeInMillis(timeMillis);
				DatePickerFragment.newInstance(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "datePicker");			
				break;
			case R.id.remind_time:
				Calendar timeCalendar=Calendar.getInstance();
				timeCalendar.setTimeInMillis(timeMillis);
				TimePickerFragment.newInstance(timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE)).show(getFragmentManager(), "timePicker");		
				break;

			default:
				break;
			}
			
		}
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retained across configuration changes, so onCreate does not run again and timeMillis
		// keeps the user's edits instead of rereading the arguments.
		setRetainInstance(true);
		timeMillis=getArguments().getLong("extra_notepad_remind");
	}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view=inflater.inflate(R.layout.fragment_notepad_remind_time, container, false);
			remintDateView=(TextView) view.findViewById(R.id.remind_date);
			remintTimeView=(TextView) view.findViewById(R.id.remind_time);
			todayView=(TextView) view.findViewById(R.id.require_status);
			todayStatusView=(TextView) view.findViewById(R.id.require_status_info);
			radioGroupView=(RadioGroup) view.findViewById(R.id.require_status_binaryattribute);
			noButton=(RadioButton) view.findViewById(R.id.remind_no);
			yesButton=(RadioButton) view.findViewById(R.id.remind_yes);
				
			SimpleDateFormat date_simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat time_simpleDateFormat = new SimpleDateFormat("HH:mm");
			
			// refreshData at the end rewrites these same views and also publishes times.
			String date=date_simpleDateFormat.format(timeMillis);
			String time=time_simpleDateFormat.format(timeMillis);

			
			String status=NotepadRemindTimeActivity.getStatus(time);
			todayStatusView.setText(status);
			remintDateView.setText(date);
			remintTimeView.setText(time);
			
			remintDateView.setOnClickListener(this);
			remintTimeView.setOnClickListener(this);
			radioGroupView.setOnCheckedChangeListener(this);
			// Checking remind_yes fires onCheckedChanged, so remind resets to true each time the
			// view is created.
			radioGroupView.check(R.id.remind_yes);	
			// Also sets times, so saving without any edit returns the starting millis.
			refreshData();
			return view;
		}
		/**
		 * 由{@link NotepadRemindTimeActivity}的OnDateSetListener回调转发而来。
		 */
		public void onDateSet(DatePicker datePicker, int year, int month, int day) {		
			// Keeps the time of day and replaces only year, month and day.
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DATE, day);
			timeMillis=calendar.getTimeInMillis();
			refreshData();
			
		}
		/**
		 * Keeps the date and replaces hour and minute; seconds and milliseconds carry over, so a
		 * start of 09:15:42.500 picked to 14:30 becomes 14:30:42.500.
		 */
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {		
			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(timeMillis);
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			timeMillis=calendar.getTimeInMillis();
			refreshData();
			
		}
		
	}

	/**
	 * Dialog fragment around TimePickerDialog; the host activity must implement OnTimeSetListener,
	 * or onAttach throws ClassCastException.
	 */
	public static class TimePickerFragment extends DialogFragment{
		private TimePickerDialog.OnTimeSetListener mTimeSetListener;
		private int mHour;
		private int mMinute;
		public TimePickerFragment() {
			
		}
		public static TimePickerFragment newInstance(int hour,int minute){
			TimePickerFragment timePickerFragment=new TimePickerFragment();
			Bundle bundle=new Bundle();
			bundle.putInt("hour", hour);
			bundle.putInt("minute", minute);
			timePickerFragment.setArguments(bundle);
			return timePickerFragment;
		}
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				mTimeSetListener=(TimePickerDialog.OnTimeSetListener) activity;
			} catch (ClassCastException e) {
				throw new ClassCastException(activity.toString()+" must impelemt TimePickerDialog.OnTimeSetListener.");
			}
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args=getArguments();
			if(args!=null){
				mHour=args.getInt("hour");
				mMinute=args.getInt("minute");
			}else{
				Calendar calendar=Calendar.getInstance();
				mHour=calendar.get(Calendar.HOUR_OF_DAY);
				mMinute=calendar.get(Calendar.MINUTE);
			}
			// false selects a 12-hour display, while the hour is still passed in and returned as
			// hourOfDay from 0 to 23.
			return new TimePickerDialog(getActivity(), mTimeSetListener, mHour, mMinute, false);
			
		}

	}
}
