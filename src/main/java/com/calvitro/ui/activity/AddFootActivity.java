/*
 * Records a visit to the club passed in the "club" extra, marked as current or past by a radio
 * group. The done menu item sends UserModel.addFootpoints in a background task, then calls
 * YCache.getCacheUser and shows a dialog with the message in red. The dialog's buttons come back
 * through onClickListener: yes finishes with RESULT_OK, no finishes without setting a result.
 */
package com.calvitro.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Club;
import com.calvitro.model.UserModel;
import com.calvitro.ui.fragment.SDialogFragment;
import com.calvitro.utils.YCache;

import java.text.SimpleDateFormat;

/**
 * 添加足迹
 */
public class AddFootActivity extends ChatBehaviorActivity implements SDialogFragment.Callback,
		RadioGroup.OnCheckedChangeListener {

	private TextView tv_foot;
	private TextView time;
	/**
	 * true means a current visit, false a past one; addFootpoints receives it as it stands.
	 */
	boolean choose=true;
	Club club;
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_current:
			choose=true;
			break;
		case R.id.rb_past:
			choose=false;
			break;
		default:
			break;
		}

	}

	@Override
	public void onClickListener(Fragment fragment, View view) {
		switch (view.getId()) {
		case R.id.btn_no:
			finish();
			break;
		case R.id.btn_yes:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_foot);
		tv_foot=(TextView) findViewById(R.id.tv_foot);
		time=(TextView) findViewById(R.id.time);
        // The time is formatted once when the screen opens, with the default locale and time zone.
        // It is not focusable and is never sent with the request, so it only displays the moment
        // of opening.
        String dateStr=new SimpleDateFormat("yyyy-MM-dd HH:mm").format(System.currentTimeMillis());
        time.setText(dateStr);
        time.setFocusable(false);
        
        // The club extra must be present, because getName is called on it at once.
        club=getIntent().getParcelableExtra("club");
        getSupportActionBar().setTitle(club.getName());
        // Calling the listener directly sets choose to the current-visit value before the listener
        // is attached, matching the default selection.
        onCheckedChanged(null, R.id.rb_current);
        ((RadioGroup) findViewById(R.id.rg_foot)).setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.activity_add_foot_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.menu_item_done:
			new SAsyncTask<Void, Void, Void>(this, R.string.tips_loading) {
				@Override
				protected Void doInBackground(FragmentActivity activity,
						Void... params) {
					UserModel.addFootpoints(activity, club.getClubId(), choose);
					return null;
				}

				protected void onPostExecute(FragmentActivity activity,
						Void result) {
					super.onPostExecute(activity, result);
					// getCacheUser runs after the request has finished and before the dialog is
					// built.
					YCache.getCacheUser(activity);

					SpannableString msg = new SpannableString(
							getString(R.string.dialog_add_foot_tips));

					// The span covers the whole message, from 0 to its length, so all of it is
					// drawn in red.
					msg.setSpan(new ForegroundColorSpan(Color.RED), 0,
							msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Only a positive button is set; its click reaches onClickListener through the
					// SDialogFragment.Callback this activity implements.
					new SDialogFragment.Builder(activity)
							.setTitle(R.string.dialog_add_foot_title)
							.setMessage(msg)
							.setPositiveButton(R.string.dialog_add_foot_yes)
							.show(getSupportFragmentManager(), null);

				}

			}.execute((Void) null);
			break;
		}
		// true is returned for every item, handled or not.
		return true;
	}

}
