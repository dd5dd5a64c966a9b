/*
 * Lets the user choose a consumption type (xiaofei) and an area (pianqu) for a club, then either
 * sign in directly or first go to IssueActivity. onCreate reads club_id and ww from the launching
 * Intent, connects the six option rows and two buttons to onClick, and marks the default options.
 * Tapping an option row only updates xiaofei or pianqu and its icon. The direct button sends the
 * choices through ComModel.registration and, when the reply has status 1, returns SingState to the
 * caller. The other button opens IssueActivity for a result, and onActivityResult passes its
 * SingState back to the caller.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.widget.SToast;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends ChatBehaviorActivity implements
		OnClickListener {
	/**
	 * Sent with the IssueActivity launch; onActivityResult matches on it to recognise that reply.
	 */
	private static final int REQUEST_CODE = 4;
	private LinearLayout adaptionL, nightclubL, barL, ktvL, nearbyL, cityL;
	/**
	 * status comes from the "state" preference and ww from the launching Intent, both set in
	 * onCreate.
	 */
	private int status = 0, ww;
	String clubId;
	/**
	 * These values are sent if the user taps no option; they match the options onCreate shows
	 * selected (nightclub, nearby). onClick sets xiaofei to 1, 2, 3 or 6 and pianqu to 1 or 3.
	 */
	int xiaofei = 1;
	int pianqu = 1;
	private Button confrimFeel, confrim;
	private int getResultCode;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_feel:
			// IssueActivity receives club_id, ww fixed at 1, the "sign" marker and the current
			// choices; its reply arrives in onActivityResult under REQUEST_CODE.
			new SAsyncTask<Void, Void, Void>(this,
					R.string.s_alert_login_dialog_async_task_default) {
				protected Void doInBackground(FragmentActivity a, Void... params) {
					Intent intent = new Intent(a, IssueActivity.class);
					intent.putExtra("club_id", clubId);
					intent.putExtra("ww", 1);
					intent.putExtra("sign", "sign");
					intent.putExtra("xiaofei", xiaofei);
					intent.putExtra("pianqu", pianqu);
					startActivityForResult(intent, REQUEST_CODE);

					return null;
				};
			}.execute((Void) null);
			break;
		case R.id.confirm_feel_button:
			new SAsyncTask<Void, Void, String>(this,
					R.string.s_alert_login_dialog_async_task_default) {
				protected String doInBackground(FragmentActivity a,
						Void... params) {
					// Arguments go in the order pianqu, xiaofei, clubId; the returned string is
					// parsed as JSON in onPostExecute.
					String string = ComModel
							.registration(a, pianqu,xiaofei,clubId)
							;
					return string;
				};

				@Override
				protected void onPostExecute(FragmentActivity a, String result) {
					super.onPostExecute(a, result);
					
					// A reply that is not JSON throws JSONException, which is only printed, so the
					// user sees no toast and the screen stays open.
					try {
						JSONObject obj = new JSONObject(result);
						int qdtime = obj.optInt("status");
						String message = obj.optString("message");
						// Only status 1 counts as success; optInt yields 0 when the key is
						// missing, so such a reply takes the else branch and shows the server
						// message.
						if (qdtime==1) {

							// The caller receives SingState 1, the chosen xiaofei and qdtime 0.
							Intent intent = new Intent();
							intent.putExtra("SingState",1);
							intent.putExtra("xiaofei", xiaofei);
							intent.putExtra("qdtime",0);

							setResult(RESULT_OK, intent);
							finish();
							// The toast is built from the activity reference a, so it still shows
							// after finish().
							SToast.makeText(a, getString(R.string.signin_success),
									Toast.LENGTH_SHORT).show();
						}else{
							SToast.makeText(a, message, Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.execute((Void) null);
			break;
		case R.id.nightclub_layout: // 夜店
			// Resetting all four consumption icons first keeps exactly one of them showing
			// select2.
			clear();
			nightclubView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			xiaofei = 1;
			break;
		case R.id.bar_layout: // 酒吧
			clear();
			barView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			xiaofei = 2;
			break;
		case R.id.ktv_layout:
			clear();
			ktvView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			xiaofei = 3;
			break;
		case R.id.adaption_layout:
			clear();
			adaptionView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			xiaofei = 6;
			break;
		case R.id.nearby_layout:
			// clearS resets only the two area icons, so the area choice is independent of the
			// consumption choice.
			clearS();
			nearbyView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			pianqu = 1;
			break;
		case R.id.concern_layout:
			clearS();
			cityView.setImageDrawable(getResources().getDrawable(
					R.drawable.select2));
			pianqu = 3;
			break;
		}
	}

	private ImageView nightclubView, barView, ktvView, adaptionView, nearbyView,
			cityView;

	/**
	 * Puts all four consumption icons back to the unselected drawable; callers then highlight one.
	 */
	private void clear() { // 消费方式
		nightclubView.setImageDrawable(getResources().getDrawable(
				R.drawable.select));
		barView.setImageDrawable(getResources().getDrawable(R.drawable.select));
		ktvView.setImageDrawable(getResources().getDrawable(R.drawable.select));
		adaptionView.setImageDrawable(getResources().getDrawable(
				R.drawable.select));
	}

	private void clearS() { // 片区
		nearbyView.setImageDrawable(getResources().getDrawable(
				R.drawable.select));
		cityView.setImageDrawable(getResources().getDrawable(R.drawable.select));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		// status defaults to 0 when the preference has never been written.
		SharedPreferences shared = getSharedPreferences("state", MODE_PRIVATE);
		status = shared.getInt("state", 0);

		Intent intent = getIntent();
		clubId = intent.getStringExtra("club_id");
		// ww defaults to 1 when the extra is absent.
		ww = intent.getIntExtra("ww", 1);
		confrimFeel = (Button) findViewById(R.id.confirm_feel);
		confrim = (Button) findViewById(R.id.confirm_feel_button);
		confrimFeel.setOnClickListener(this);
		confrim.setOnClickListener(this);
		nightclubView = (ImageView) findViewById(R.id.nightclub_image);
		barView = (ImageView) findViewById(R.id.bar_image);
		ktvView = (ImageView) findViewById(R.id.ktv_image);
		adaptionView = (ImageView) findViewById(R.id.adaption_image);
		nearbyView = (ImageView) findViewById(R.id.nearby_image);
		cityView = (ImageView) findViewById(R.id.concern_image);
		nightclubL = (LinearLayout) findViewById(R.id.nightclub_layout);
		barL = (LinearLayout) findViewById(R.id.bar_layout);
		ktvL = (LinearLayout) findViewById(R.id.ktv_layout);
		adaptionL = (LinearLayout) findViewById(R.id.adaption_layout);
		nearbyL = (LinearLayout) findViewById(R.id.nearby_layout);
		cityL = (LinearLayout) findViewById(R.id.concern_layout);
		nightclubL.setOnClickListener(this);
		barL.setOnClickListener(this);
		ktvL.setOnClickListener(this);
		adaptionL.setOnClickListener(this);
		nearbyL.setOnClickListener(this);
		cityL.setOnClickListener(this);

		// These two highlights match the field defaults xiaofei = 1 and pianqu = 1.
		nightclubView.setImageDrawable(getResources().getDrawable(
				R.drawable.select2));
		nearbyView.setImageDrawable(getResources().getDrawable(
				R.drawable.select2));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// Any result other than RESULT_OK leaves this screen open so the user can choose
			// again.
			if (resultCode == RESULT_OK) {
				// xiaofei falls back to 0 if IssueActivity sent none; only SingState is forwarded
				// to the caller, not xiaofei.
				xiaofei = data.getIntExtra("xiaofei", 0);
				int singState = data.getExtras().getInt(
						"SingState");
				Intent intent = new Intent();
				intent.putExtra("SingState", singState);
				setResult(RESULT_OK, intent);
				finish();
				}

			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button behaves like Back; any other item returns false so other handlers can
		// take it.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return false;
	}
}
