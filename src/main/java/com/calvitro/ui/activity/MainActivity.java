/*
 * Home screen with a bottom tab bar whose checked tab chooses the fragment in the container and
 * what the action bar shows. The same checked-change listener also receives the sub-tab radio
 * groups placed in the action bar and forwards those choices to the fragment currently in the
 * container. onCreate starts services, sends the user to pick a city when none is cached, marks a
 * user without a cached uid as a visitor, and checks the tab named by the "index" extra, which
 * runs onCheckedChanged. Visitors are sent to the login dialog instead of the message and more
 * tabs. A second back press within two seconds stops the services and exits the app.
 */
package com.calvitro.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.network.YConn;
import com.calvitro.service.AlarmService;
import com.calvitro.service.YVersionService;
import com.calvitro.service.chat.ChatService;
import com.calvitro.ui.activity.user.MineActivity;
import com.calvitro.ui.fragment.CoustomDialogFragment;
import com.calvitro.ui.fragment.EntertainmentFragment;
import com.calvitro.ui.fragment.EntertainmentFragment.PeripheryFragment;
import com.calvitro.ui.fragment.FindFragment;
import com.calvitro.ui.fragment.MessageFragment;
import com.calvitro.ui.fragment.PeripheryAdapter;
import com.calvitro.ui.fragment.PeripheryChosenFragment;
import com.calvitro.ui.fragment.SDialogFragment;
import com.calvitro.ui.fragment.ShowFragment;
import com.calvitro.ui.fragment.UserMoreFragment;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.ScreenManager;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * 主页面
 */
@SuppressLint("NewApi")
public class MainActivity extends ChatBehaviorActivity implements
		OnClickListener, OnCheckedChangeListener, CoustomDialogFragment.Callback, SDialogFragment.Callback {

	/**
	 * True when the cached user has no uid; set once in onCreate and used to turn away the message
	 * and more tabs.
	 */
	private boolean isVisitor;
	private RadioGroup tabLayouts;
	private ImageLoader imageLoader;
	private RadioButton tab_one, tab_two, tab_five;
	/**
	 * Action-bar views for the find, message and show tabs, inflated on first use and reused on
	 * later switches to those tabs.
	 */
	private View nearbyOptionView, messageOptionView, showOptionView;
	/**
	 * Holds whichever sub-tab radio group was last placed in the action bar; the forwarded sub-tab
	 * handlers receive it.
	 */
	private RadioGroup radio;
	private TextView mapView;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	private static final int PICK_LOCATION = 1;

	@Override
	public void finish() {
		super.finish();
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	@Override
	public void getXiaofei(int xiaofei) {
		// Only the entertainment tab's fragment receives the value; on any other tab it is
		// dropped.
		switch (tabLayouts.getCheckedRadioButtonId()) {
		case R.id.tab_four:
			((EntertainmentFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container)).getXiaofei(xiaofei);
			break;
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PICK_LOCATION:
			// Only the find tab shows the city's lists; other tabs keep their fragment.
			if (resultCode == RESULT_OK && data != null
					&& tabLayouts.getCheckedRadioButtonId() == R.id.tab_one) {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.container, FindFragment.newInstance()).commitAllowingStateLoss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// exitTime holds the previous back press. When it is non-zero and at most 2000 ms old, the
		// activity finishes, SIP and the version, alarm and chat services are stopped, and the
		// screen manager clears its stack and exits; otherwise this press becomes the new
		// reference time.
		if (exitTime != 0 && System.currentTimeMillis() - exitTime <= 2000) {
			super.onBackPressed();
			Log.e("MainActivity", "perform finish");
			YApplication.stopSipService(getApplicationContext());
			stopService(new Intent(MainActivity.this, YVersionService.class));
			stopService(new Intent(MainActivity.this, AlarmService.class));
			stopService(new Intent(MainActivity.this, ChatService.class));
			ScreenManager.getScreenManager().popAllActivityExceptOne(getClass());
			ScreenManager.getScreenManager().AppExit(this);
		}
		exitTime = System.currentTimeMillis();
		SToast.makeText(this, R.string.exit_app_tip, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		String title = null;
		Fragment fragment = null;
		switch (checkedId) {
		// The find tab clears the image loader's memory cache, creates a fresh FindFragment and
		// installs the shared find action-bar view with its default sub-tab.
		case R.id.tab_one:
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			fragment = FindFragment.newInstance();
				ActionBar bar = getSupportActionBar();
				if (null == nearbyOptionView) {
					nearbyOptionView = View.inflate(this, R.layout.sl_map, null);
					radio = (RadioGroup) nearbyOptionView
							.findViewById(R.id.addContactNavBar);
					nearbyOptionView.findViewById(R.id.btn_set).setOnClickListener(this);
					radio.setOnCheckedChangeListener(this);
				}
				mapView = (TextView) nearbyOptionView.findViewById(R.id.map_switch);
					mapView.setOnClickListener(this);
				radio = (RadioGroup) nearbyOptionView
						.findViewById(R.id.addContactNavBar);
				// The listener is detached while the default sub-tab is checked, so this method is
				// not re-entered for that check; re-entry would forward it to whatever fragment is
				// still in the container before the replacement below.
				radio.setOnCheckedChangeListener(null);
				radio.check(R.id.friend_add_friend_btn);
				radio.setOnCheckedChangeListener(this);
				mapView.setVisibility(View.VISIBLE);
				ActionBar.LayoutParams lp = 
						new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
								ActionBar.LayoutParams.WRAP_CONTENT,  
                                Gravity.CENTER);
				bar.setCustomView(nearbyOptionView,lp);
				bar.setDisplayShowCustomEnabled(true);
				bar.setDisplayShowTitleEnabled(false);
				title = "附近的人";
			break;
		case R.id.tab_two:
			// A visitor is put back on the find tab and shown the login dialog, and the early
			// return skips the replacement and title. Checking tab_one re-enters this method,
			// which reinstalls the find fragment.
			if (isVisitor) {
				tab_one.setChecked(true);
				tab_two.setChecked(false);
				YConn.showLoginDialog(this);
				return;
			} else {
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				fragment = MessageFragment.newInstance();
					bar = getSupportActionBar();
					if (null == messageOptionView) {
						messageOptionView = View.inflate(this, R.layout.sl_message, null);
						radio = (RadioGroup) messageOptionView
								.findViewById(R.id.addContactNavBar);
						View myscreatebtn = messageOptionView
								.findViewById(R.id.message_local_btn);
						myscreatebtn.setOnClickListener(this);
						Button callbtn = (Button) messageOptionView
								.findViewById(R.id.btn_call);
						callbtn.setOnClickListener(this);
						radio.setOnCheckedChangeListener(this);
					}
					radio = (RadioGroup) messageOptionView
							.findViewById(R.id.addContactNavBar);
					radio.setOnCheckedChangeListener(null);
					radio.check(R.id.message_recent_btn);
					radio.setOnCheckedChangeListener(this);
					lp = new ActionBar.LayoutParams(
							ActionBar.LayoutParams.WRAP_CONTENT,
							ActionBar.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER);
					bar.setCustomView(messageOptionView, lp);
					bar.setDisplayShowCustomEnabled(true);
					bar.setDisplayShowTitleEnabled(false);
				title = "消息";
			}
			break;
		case R.id.tab_four:
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			fragment = EntertainmentFragment.newInstance();
			title = "外围";
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			break;
		case R.id.message_second_btn:
		case R.id.message_recent_btn:
			// Message sub-tab choices are forwarded only when YApplication.getState() returns 0,
			// to the fragment in the container, which is cast to MessageFragment.
			if (YApplication.getState() == 0) {
				((MessageFragment) getSupportFragmentManager()
						.findFragmentById(R.id.container)).onCheckedChanged(radio, checkedId);
			}
			break;
		case R.id.tab_five:
			if (isVisitor) {
				tab_one.setChecked(true);
				tab_five.setChecked(false);
				YConn.showLoginDialog(this);
				return;
			} else {
				imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				fragment = UserMoreFragment.newInstance();
				title = "更多";
				getSupportActionBar().setDisplayShowCustomEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
			}
			break;
		case R.id.friend_nearby_bnt:
		case R.id.friend_add_friend_btn:
		case R.id.hmuan_navbar_two:
			// Find sub-tabs are forwarded under the same state check; hmuan_navbar_two hides the
			// map switch, while the other two show it and reset its text.
			if (YApplication.getState() == 0) {
				((FindFragment) getSupportFragmentManager()
						.findFragmentById(R.id.container)).onCheckedChanged
						(radio, checkedId);
				if (checkedId == R.id.hmuan_navbar_two) {
					mapView.setVisibility(View.GONE);
				} else {
					mapView.setVisibility(View.VISIBLE);
					mapView.setText("地图");
				}
			}
			break;
		// Show sub-tabs are forwarded to the ShowFragment with no state check.
		case R.id.show_ykx_btn:
		case R.id.show_tj_btn:
		case R.id.show_yygl_btn:
			((ShowFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container)).onCheckedChanged(radio, checkedId);
			break;
		// The show tab installs ShowFragment and its own action-bar radio group; that view is
		// inflated once and, unlike the find and message views, gets no click listeners.
		case R.id.shenzhen_tab_four:
			imageLoader = ImageLoader.getInstance();
			imageLoader.clearMemoryCache();
			fragment = ShowFragment.newInstance();
			title = "夜讯秀";
				bar = getSupportActionBar();
				if (showOptionView == null) {
					showOptionView = View.inflate(this, R.layout.y4u_show_actionbar, null);
				}
				radio = (RadioGroup) showOptionView.findViewById(R.id.show_btn);
				radio.setOnCheckedChangeListener(null);
				radio.check(R.id.show_ykx_btn);
				radio.setOnCheckedChangeListener(this);
				bar.setCustomView(showOptionView);
				bar.setDisplayShowCustomEnabled(true);
				bar.setDisplayShowTitleEnabled(false);
			break;
		}
		// Sub-tab ids leave fragment and title null, so only main tab selections replace the
		// container and set the title.
		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, fragment).commitAllowingStateLoss();
		}
		if (title != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void onClickListener(Fragment fragment, View v) {
		// Clicks are routed only while the entertainment tab is checked. The fragment's tag picks
		// the receiver: the grid fragment found through EntertainmentFragment.getFragment() for
		// the PeripheryFragment and PeripheryAdapter tags, the chosen-periphery fragment, or the
		// entertainment fragment itself.
		switch (tabLayouts.getCheckedRadioButtonId()) {
		case R.id.tab_four:
			String tag = fragment.getTag();
			if (tag == PeripheryFragment.TAG) {
				((PeripheryFragment) EntertainmentFragment.getFragment()
						.findFragmentById(R.id.peripheryGridView))
						.onClickListener(fragment, v);
				return;
			}
			if (tag == EntertainmentFragment.TAG) {
				((EntertainmentFragment) getSupportFragmentManager()
						.findFragmentById(R.id.container))
						.onClickListener(fragment, v);
				return;
			}
			if (tag == PeripheryChosenFragment.TAG) {
				((PeripheryChosenFragment) EntertainmentFragment
						.getFragment().findFragmentById(
								R.id.periphery_container)).onClickListener(
						fragment, v);
				return;
			}
			if (tag == PeripheryAdapter.TAG) {
				((PeripheryFragment) EntertainmentFragment
						.getFragment().findFragmentById(
								R.id.peripheryGridView)).onClickListener(
						fragment, v);
				return;
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.y4u_home_center);
		
		// 获取地理信息
		if (!YCache.hasLocalCityInfo(this)) {
			Intent intent = new Intent();
			intent.setClass(this, SettingChangeCityActivity.class);
			startActivityForResult(intent, PICK_LOCATION);
		}

		startService(new Intent(this, YVersionService.class));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		mPullToRefreshAttacher = new PullToRefreshAttacher(this);
		tabLayouts = (RadioGroup) findViewById(R.id.tab_bar);
		tabLayouts.setOnCheckedChangeListener(this);
		tab_one = (RadioButton) findViewById(R.id.tab_one);
		tab_two = (RadioButton) findViewById(R.id.tab_two);
		tab_five = (RadioButton) findViewById(R.id.tab_five);
		// An empty uid marks a visitor. Only signed-in users start the chat service, and SIP is
		// started only when a SIP profile id other than -1 is stored.
		if (TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())) {
			isVisitor = true;
		} else {
			startService(new Intent(this, ChatService.class));
			if (PreferenceUtils.getInstance(getApplicationContext()).getSipProfileId() != -1) {
				YApplication.setupSip(getApplicationContext());
				YApplication.startSipService(getApplicationContext());
			}
		}

		// The "index" extra picks the starting tab (0 find, 1 message, 2 entertainment, 3 show, 4
		// more). Checking a tab fires onCheckedChanged, so this must come after the tab fields and
		// isVisitor are set. A missing extra gives 0, and values outside 0 to 4 check nothing.
		switch (getIntent().getIntExtra("index", 0)) {
		case 0:
			tabLayouts.check(R.id.tab_one);
			break;
		case 1:
			tabLayouts.check(R.id.tab_two);
			break;
		case 2:
			tabLayouts.check(R.id.tab_four);
			break;
		case 3:
			tabLayouts.check(R.id.shenzhen_tab_four);
			break;
		case 4:
			tabLayouts.check(R.id.tab_five);
			break;
		}
		findViewById(R.id.btn_head).setOnClickListener(this);
		// Registers with ScreenManager, which onBackPressed uses to pop the other activities and
		// exit.
		ScreenManager.getScreenManager().pushActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_head:
			Intent intent = new Intent(this, MineActivity.class);
			intent.putExtra("user", (Parcelable) YCache.getCacheUser(this));
			startActivity(intent);
			break;
		case R.id.message_local_btn:
			Intent it = new Intent(this, MyContactFragmentActivity2.class);
			it.putExtra("user", (Parcelable) YCache.getCacheUser(this));
			startActivity(it);
			break;
		case R.id.btn_set:
			((FindFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onClick(v);
			break;
		case R.id.map_switch:
			((FindFragment) getSupportFragmentManager().findFragmentById(R.id.container)).onClick(v);
			// After FindFragment handles the toggle, the label follows the "map" preference
			// (default 1): 1 sets the first text, 2 the second, and any other value leaves the
			// text unchanged.
			SharedPreferences sp = getSharedPreferences("map", MODE_PRIVATE);
			int model = sp.getInt("map", 1);
			switch (model) {
			case 1:
				mapView.setText("列表");
				break;
			case 2:
				mapView.setText("地图");
				break;
			}
			break;
		case R.id.btn_call:
			Intent intent1 = new Intent(this, CallingActivity.class);
			intent1.putExtra("user", (Parcelable) YCache
					.getCacheUser(MainActivity.this));
			startActivity(intent1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		Log.e("-----------exit app1", "stopSipService-------------------------");
		// SIP is stopped whenever this activity is destroyed, in addition to the double-back exit
		// path.
		YApplication.stopSipService(getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private long exitTime = 0;
	private int keyBackClickCount = 0;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message what 0 starts mPlayer looping, so mPlayer must be set before such a message
			// arrives; other codes are ignored.
			switch (msg.what) {
			case 0:
				mPlayer.setLooping(true);
				// 开始播放
				mPlayer.start();
				break;

			default:
				break;
			}
		}
	};

	MediaPlayer mPlayer;

}
