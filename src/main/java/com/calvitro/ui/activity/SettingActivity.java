/*
 * Settings screen that turns each row's click into another screen, a background task or an
 * external intent. onCreate wires the click listeners, shows the version label and starts the
 * location service and a city lookup. It also loads the cached user, the local SIP account and the
 * Weibo auth object, while onStart reloads the server settings on every start. Results come back
 * through onActivityResult for the city picker, through showDialog and onCreateDialog for the
 * update prompt, and through the SDialogFragment callback for the logout confirmation. The helper
 * tasks and listeners in this package keep a reference to this activity and use its
 * package-private fields user and locationCityView.
 */
package com.calvitro.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.csipsimple.api.SipProfile;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.entity.YUser;
import com.calvitro.service.BaiduLocationService;
import com.calvitro.ui.fragment.SDialogFragment;
import com.calvitro.utils.IntentUtils;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.VersionUtils;
import com.calvitro.utils.YCache;

public class SettingActivity extends ChatBehaviorActivity implements View.OnClickListener, SDialogFragment.Callback {
	/**
	 * The application key, redirect address and permission scope are passed together to WeiboAuth
	 * in onCreate, where they set up the authorization request for the bind row.
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_Key
	public static final String REDIRECT_URL = "http://www.chatapp.example";
	public static final String SCOPE = // 应用申请的高级权限
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	// 腾讯平台对应用id
	public static String mAppId = "YOUR_TENCENT_APP_ID";
	/** 定位城市码 */
	private static final int PICK_LOCATION = 1;
	/**
	 * CheckUpdateTask calls showDialog with the literal 2, so this constant must keep that value
	 * for onCreateDialog to match it.
	 */
	private static final int DIALOG_UPDATE = 2;
	/**
	 * Loaded from the cache in onCreate; LogoutTask reads its uid, and the contacts row passes it
	 * as a Parcelable extra.
	 */
	YUser user;
	/**
	 * Left package-private so that LocateCityTask can write the located city; a city picked in
	 * SettingChangeCityActivity replaces that text in onActivityResult.
	 */
	TextView locationCityView;
	private SipProfile account;
	/**
	 * Built in onCreate, so the Weibo bind row relies on onCreate having run before authorize is
	 * called.
	 */
	private WeiboAuth mWeiboAuth;
	private TextView bind;
	private TextView versionView;

	private void checkUpdate() {
		// The cast passes an explicitly null varargs array; none of these tasks reads args in
		// doInBackground.
		new CheckUpdateTask(this, this, R.string.dialog_msg_loading).execute((Void[]) null);
	}

	private void clean() {
		new ClearCacheTask(this, this, R.string.dialog_msg_loading).execute((Void[]) null);
	}

	public void getCity() {
		// Called at the end of onCreate; the label is filled in once the location request returns.
		new LocateCityTask(this, this).execute();
	}

	public void getMySetup() {
		new LoadSettingsTask(this, this).execute((Void[]) null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			case PICK_LOCATION:
				// Only a successful result with data changes the label, and a cancel keeps the
				// current text. A -1 default means the extra was absent: for example, a province
				// id of 5 with no city extra gives cityId -1, so the hint text is shown.
				if ((resultCode == RESULT_OK) && (data != null)) {
					int provinceId = data.getIntExtra("extra_province_id", -1);
					int cityId = data.getIntExtra("extra_city_id", -1);
					locationCityView.setText((provinceId == -1) || (cityId == -1) ? getString(R.string.text_position_hint)
							: TypeUtils.city(this, provinceId, cityId));
				}
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.layout_my_info:
				Intent intent = new Intent(SettingActivity.this, MyInfoActivity.class);
				// The Parcelable cast fails with ClassCastException at runtime if the cached user
				// object does not implement Parcelable.
				intent.putExtra("user", (Parcelable) YCache.getCacheUser(this));
				startActivity(intent);

				break;

			case R.id.layout_privacy:
				startActivity(new Intent(SettingActivity.this, SettingPrivacyActivity.class));
				break;

			case R.id.layout_update_psw:
				startActivity(new Intent(SettingActivity.this, SettingUpdatePasswordActivity.class));
				break;

			case R.id.layout_block_user:
				startActivity(new Intent(SettingActivity.this, SettingUserBlackListActivity.class));
				break;

			case R.id.layout_position:
				Intent intent2 = new Intent();
				intent2.setClass(this, SettingChangeCityActivity.class);
				// The result comes back to onActivityResult under PICK_LOCATION.
				startActivityForResult(intent2, PICK_LOCATION);
				break;

			// The outcome arrives in AuthListener, which only shows a toast and does not update
			// the bind label.
			case R.id.layout_bind_sina:
				// 0: request an authorization code
				mWeiboAuth.authorize(new AuthListener(this), 0);

				break;

			case R.id.layout_bind_renren:
				startActivity(new Intent(SettingActivity.this, BindRenrenActivity.class));
				break;

			case R.id.tv_bind_email:
				// Email binding happens on an external web page in the browser, not inside the
				// app.
				Uri uri = Uri.parse("http://api.chatapp.example:8084/open/bind_email");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case R.id.layout_notice:
				startActivity(new Intent(SettingActivity.this, SettingReminActivity.class));
				break;

			case R.id.layout_contacts:
				Intent i = new Intent(SettingActivity.this, SyncContactsActivity.class);
				i.putExtra("extra_type", 2);
				i.putExtra("user", (Parcelable) user);
				startActivity(i);
				break;

			case R.id.layout_read_help:
				startActivity(new Intent(SettingActivity.this, HelpActivity.class));
				break;

			case R.id.layout_user_protocol:
				startActivity(new Intent(SettingActivity.this, UserProtocolActivity.class));
				break;

			case R.id.tv_suggest:
				startActivity(new Intent(SettingActivity.this, SettingFeedBackActivity.class));
				break;

			case R.id.tv_score:
				// Opens the market intent when IntentUtils reports that ACTION_VIEW can be
				// handled, and otherwise opens a fixed web page for the app.
				if (IntentUtils.isIntentAvailable(this, Intent.ACTION_VIEW)) {
					startActivity(IntentUtils.getAppInMarketIntent(this));
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://zhushou.360.cn/detail/index/soft_id/747328")));
				}
				break;

			case R.id.tv_clear_cache:
				clean();
				break;

			case R.id.tv_update:
				checkUpdate();
				break;

			case R.id.layout_plug:
				startActivity(new Intent(this, SettingPlugActivity.class));
				break;

			case R.id.layout_about_software:
				startActivity(new Intent(this, AboutIntoduceActivity.class));
				break;

			case R.id.tv_quit:
				// This only asks for confirmation. The logout itself starts in onClickListener
				// when the dialog's view with id btn_yes is clicked.
				new SDialogFragment
						.Builder(this)
						.setTitle(getString(R.string.tip_str))
						.setMessage(getString(R.string.setting_logout_msg))
						.setNegativeButton(getString(R.string.btn_cancel))
						.setPositiveButton(getString(R.string.btn_logout))
						.show(getSupportFragmentManager(), null);
				break;
		}
	}

	@Override
	public void onClickListener(Fragment fragement, View view) {
		switch (view.getId()) {

			case R.id.btn_yes:
				// The clicked view and the loading message id are passed to LogoutTask together
				// with this activity.
				new LogoutTask(this, this, view, R.string.dialog_msg_loading).execute((Void[]) null);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_setting);

		findViewById(R.id.layout_my_info).setOnClickListener(this);
		findViewById(R.id.layout_privacy).setOnClickListener(this);
		findViewById(R.id.layout_update_psw).setOnClickListener(this);
		findViewById(R.id.layout_block_user).setOnClickListener(this);
		findViewById(R.id.layout_position).setOnClickListener(this);
		findViewById(R.id.layout_bind_sina).setOnClickListener(this);
		findViewById(R.id.layout_bind_qq).setOnClickListener(this);
		findViewById(R.id.layout_bind_tencent).setOnClickListener(this);
		findViewById(R.id.layout_bind_renren).setOnClickListener(this);

		bind = (TextView) findViewById(R.id.tv_email);

		findViewById(R.id.layout_notice).setOnClickListener(this);
		findViewById(R.id.layout_contacts).setOnClickListener(this);
		findViewById(R.id.layout_read_help).setOnClickListener(this);
		findViewById(R.id.layout_user_protocol).setOnClickListener(this);
		findViewById(R.id.tv_suggest).setOnClickListener(this);
		findViewById(R.id.tv_score).setOnClickListener(this);
		findViewById(R.id.tv_clear_cache).setOnClickListener(this);
		findViewById(R.id.tv_update).setOnClickListener(this);
		findViewById(R.id.layout_plug).setOnClickListener(this);
		findViewById(R.id.layout_about_software).setOnClickListener(this);
		findViewById(R.id.tv_quit).setOnClickListener(this);

		findViewById(R.id.tv_bind_email).setOnClickListener(this);

		versionView = (TextView) findViewById(R.id.tv_version);
		// The label is the localized prefix followed by the installed version name, the same value
		// CheckUpdateTask sends to the server.
		versionView.setText(getString(R.string.version) + VersionUtils.getZensalorVersionName(this, false));

		// The location service is started before getCity, so it is already running when the city
		// lookup is queued.
		startService(new Intent(this, BaiduLocationService.class));
		locationCityView = (TextView) findViewById(R.id.tv_position);
		getCity();
		user = YCache.getCacheUser(this);
		account = YApplication.getLocalAccount(this);
		mWeiboAuth = new WeiboAuth(this, APP_KEY, REDIRECT_URL, SCOPE);
	}

	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog = null;

		switch (id) {

			case DIALOG_UPDATE:
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.msg_check_update, args.getString("version")))
						.setPositiveButton(R.string.btn_update, new DownloadApkListener(this))
						.setNeutralButton(R.string.btn_app_market, new AppMarketListener(this))
						.setNegativeButton(R.string.btn_cancel, new DismissListener(this));
				dialog = builder.create();
				break;
		}

		return dialog;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;

		switch (item.getItemId()) {

			// The action bar home button acts like Back; all other items return false so they are
			// handled elsewhere.
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;
		}

		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back from a sub-screen also reloads the settings from the
		// server into preferences.
		getMySetup();
	}
}
