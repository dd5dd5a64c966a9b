/*
 * A note editor that writes a note into the notepad content provider, with an optional reminder
 * time, and lists saved notes below. The reminder comes back from NotepadRemindTimeActivity into
 * the static `remind`, and saving stores it with the note body. init runs on each resume and after
 * each save. It updates the header image from the note count, replaces the list fragment, and
 * calls AlarmUtils.startAlarmAll. The alarm row is visible only while the editor holds text.
 */
package com.calvitro.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.ui.fragment.NotepadListFragment;
import com.calvitro.utils.AlarmUtils;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotepadActivity extends ChatBehaviorActivity implements TextWatcher,View.OnClickListener{
    
    private EditText notepadText;
    /**
     * The Calendar is captured when the activity instance is created, and the date header is built
     * from it.
     */
    private Calendar c = Calendar.getInstance();
    private TextView notepadDay;
    private TextView notepadMonth;
    private TextView notepadWeek;
    private TextView textView;
    /**
     * Static field. 0 means no reminder, and it is reset to 0 when the screen is created and
     * after each save.
     */
    private static long remind;
    private ImageView image;
    private static final int NOTEPAD_REMIND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        remind = 0;
        notepadDay = (TextView)findViewById(R.id.notepad_time_tv_day);
        notepadMonth = (TextView)findViewById(R.id.notepad_time_tv_month);
        notepadWeek = (TextView)findViewById(R.id.notepad_time_tv_week);
        textView = (TextView)findViewById(R.id.notepad_alarm_clock);
        image = (ImageView)findViewById(R.id.top_item);
        // Calendar.MONTH is zero-based, so January gives 0 + 1 = 1.
        int month = c.get(Calendar.MONTH) + 1;    //月份
        int day = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat status = new SimpleDateFormat("EE");
        String time=status.format(new Date());
        // Only the character at index 1 of the locale's short weekday name is kept. A name shorter
        // than two characters would throw.
        String week = time.substring(1, 2); //周
        //注册点击事件
        textView.setOnClickListener(this);
        notepadDay.setText(String.valueOf(day));
        notepadMonth.setText(new StringBuilder(String.valueOf(String.valueOf(month))).append(getString(R.string.notepad_month)).toString());
        notepadWeek.setText(getString(R.string.notepad_week) + week);
        notepadText = (EditText)findViewById(R.id.notepad_et);
        // The alarm row stays hidden until text is typed (see onTextChanged).
        textView.setVisibility(View.GONE);
        notepadText.addTextChangedListener(this);
        topItemIsHide();
    }
    
    /**
     * 提醒闹钟结果返回
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
        case NOTEPAD_REMIND :
            if(resultCode == RESULT_OK){
                // A missing extra yields 0, which means no reminder.
                remind = data.getLongExtra("extra_notepad_remind", 0);
                // The time is formatted before the zero check. The string is used only in the
                // nonzero branch.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(remind);
                if(remind == 0){
                    textView.setText(getString(R.string.notepad_alarm_clock));
                }else{
                    // In the "yyyy-MM-dd HH:mm" pattern, indexes 11 to 12 hold HH. An hour of 14
                    // fails the test below and gets the pm suffix.
                    int hour = Integer.parseInt(date.substring(11, 13));
                    if(hour >= 0  && hour < 12){
                        //上午
                        textView.setText(date + getString(R.string.alram_time_am));
                    }else{
                        //下午
                        textView.setText(date + getString(R.string.alram_time_pm));
                    }
                    // After a reminder is set, the cursor moves to the end of the text and the
                    // editor takes focus, so typing can continue with the keyboard shown.
                    notepadText.setSelection(notepadText.length());
                    notepadText.setFocusableInTouchMode(true);
                    notepadText.setFocusable(true);
                    notepadText.requestFocus();
                    ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(notepadText, 0);//软键盘 在 输入框 显示
                }
            }
            break;
        }
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_notepad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;
        switch (item.getItemId()) {
            case R.id.complete:
                NotepadClick();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the text, including the setText("") after a save, hides the alarm row again.
        if(s.length() > 0){
            textView.setVisibility(View.VISIBLE);
        }else{
            textView.setVisibility(View.GONE);
        }
    }
    
    /**设置点击事件*/
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.notepad_alarm_clock:
            Intent intent = new Intent();
            intent.setClass(this, NotepadRemindTimeActivity.class);
            // The current time is passed as the starting reminder value.
            intent.putExtra("extra_notepad_remind", System.currentTimeMillis());
            // The chosen time comes back in onActivityResult under NOTEPAD_REMIND.
            startActivityForResult(intent, NOTEPAD_REMIND);
            break;
        }
    }


    /** 便签提交按钮事件处理 */
    private void NotepadClick() {
        String body = notepadText.getText().toString();
        long modify = System.currentTimeMillis();
        // Only an exactly empty string is rejected, so whitespace-only notes are saved.
        if ("".equals(body)) {
            SToast.makeText(this, R.string.empty_notepad, Toast.LENGTH_SHORT).show();
        } else {
            ContentValues values = new ContentValues();
            values.put("body", body);
            // Every note gets the fixed title "title".
            values.put("title", "title");
            // The value is 0 when no reminder was picked since the last save or since creation.
            values.put("remind_date", remind);
            values.put("create_date", modify);
            // The creation and modification times share one timestamp on insert.
            values.put("modified_date", modify);
            getContentResolver().insert(YProviderMetaData.NotepadTableMetaData.CONTENT_URI,
                    values);
            // 设置文本内容
            notepadText.setText("");
            // Resetting `remind` prevents the next note from inheriting this reminder.
            remind = 0;
            textView.setText(R.string.notepad_alarm_clock);
            textView.setVisibility(View.GONE);
            // init refreshes the list and then calls startAlarmAll, so the new row's reminder is
            // passed to AlarmUtils.
            init();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so topItemIsHide is called twice on first start.
        init();
    }
    
    /**
     * 隐藏 添加便签顶部view
     */
    private void topItemIsHide(){
        Cursor cursor = getContentResolver().query(YProviderMetaData.NotepadTableMetaData.CONTENT_URI, null, null, null, null);
        // The header image shows only when at least one note exists.
        if(cursor.getCount() == 0) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
        }
        if(cursor != null) {
            cursor.close();
        }
    }
    
    private void init(){
        topItemIsHide();
        // A new list fragment replaces the old one on each call, so it reloads from the provider
        // contents.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.notepad_list_container, NotepadListFragment.newInstance())
                .commitAllowingStateLoss();
        // This runs after every list refresh, on each resume and after each insert.
        AlarmUtils.startAlarmAll(this);
    }
    
}
