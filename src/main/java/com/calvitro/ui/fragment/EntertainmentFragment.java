/*
 * Shows a grid of nearby users that can be narrowed by district (pianqu), consumption category
 * (xiaofei) and a sex filter, plus an action-bar check-in label and two buttons that change the
 * user's own status on the server. Filter controls only store values. peripheryRefurbish later
 * swaps in a new nested PeripheryFragment built from whatever values are current.
 * requestStateCheckin and selectUserState both fetch the user's state, write it into the cached
 * YUser, and then redraw from it. The check-in label exists only after onCreateOptionsMenu, so
 * label updates must wait until the menu has been built. The nested fragment pages the list from
 * the server and offers gift and profile actions through dialog callbacks.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.calvitro.R;
import com.calvitro.app.ArrayAdapterCompat;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SwipePullLoadListFragment;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.ApplayPeripheryActivity;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.activity.SignInActivity;
import com.calvitro.ui.activity.YuXuanActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.AnimationLib;
import com.calvitro.utils.NetworkUtils;
import com.calvitro.utils.YCache;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment; it receives both the click and the radio-group events it registers, and the
 * dialog confirm callback through onClickListener.
 */
public class EntertainmentFragment extends SherlockFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static final String TAG = EntertainmentFragment.class.getSimpleName();
	/**
	 * Request codes for startActivityForResult; RESULT_YUXUAN is also reused by PeripheryFragment
	 * as a pianqu argument.
	 */
	public static final int REQUEST_SIGNIN = 1;
	public static final int REQUEST_APPLAY = 2;
	public static final int RESULT_YUXUAN = 3;

	public RelativeLayout root;
	public Button wait;
	public Button wrap;
	private View v;

	/**
	 * Static, so it holds the child manager of the most recently created view across all
	 * instances; getFragment returns it, or null before any onCreateView.
	 */
	private static FragmentManager fm = null;
	/**
	 * Values passed to setCheckinTime to choose what the check-in label shows.
	 */
	private static final int STATE_SIGN_LOADING = 0; // 加载中
	private static final int STATE_SIGN_COMPLETE = 1; // 完成
	private static final int STATE_SIGN_ERROR = 2; // 错误

	private View filterBtn;
	private View sortBtn;

	/**
	 * Pixel distance handed to AnimationLib.upAndDown whenever the filter panel is toggled.
	 */
	private int dp200;
	/**
	 * Value of the "SingState" extra from the sign-in screen; requestStateCheckin reads it.
	 */
	int signInState;
	/**
	 * Runs the one-second label refresh; null whenever no refresh is scheduled.
	 */
	Timer timer;
	YUser user;
	private TextView checkinView;
	/**
	 * Pending-dialog flags; the first one set decides what a later dialog confirm in
	 * onClickListener does.
	 */
	private boolean isWait = false;
	private boolean isWrap = false;
	private int filter = 0;
	/**
	 * Category codes copied into xiaofei by the category buttons; ALL (0) matches xiaofei's
	 * initial value.
	 */
	private int ALL = 0;
	private int CLUB = 1;
	private int BAR = 2;
	private int KTV = 3;
	private int TALK = 4;
	private int ADAPTION = 5;
	private int CATCH = 6;
	/**
	 * Starts at 3, the same value the choosePianquSez radio button sets.
	 */
	private int pianqu = 3;
	int xiaofei = 0;
	private MenuItem item = null;
	public MenuItem itemS = null;
	private boolean isRegistionResult = false;

	/**
	 * Created with the constructing thread's looper, so timer ticks posted here update views on
	 * that thread rather than on the Timer thread.
	 */
	Handler handler = new Handler();
	/**
	 * Stays -1 until the first setCheckinTime call; the checkin click handler compares it with
	 * STATE_SIGN_ERROR.
	 */
	private int signState = -1;
	private boolean isFrist = true;

	/**
	 * Nulls the field after cancelling, so repeated calls are no-ops and a new Timer can be
	 * scheduled afterwards.
	 */
	final void cancelCountDownTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns the milliseconds left until signTime + signLimit. It returns 0 unless apply-sign is
	 * 2, the time, status and limit are all positive, and the remainder lies in (0, 5999000]. That
	 * upper bound is 99 min 59 s, the largest value the two-digit minute format shows.
	 */
	final long getCountDown(YUser user) {
		long countDown = 0L;
		if (user.getApplySign() == 2) {
			if (user.getSignTime() > 0 && user.getStatus() > 0
					&& user.getSignLimit() > 0) {
				long remaining = (user.getSignTime() + user.getSignLimit())
						- System.currentTimeMillis();
				if (remaining > 0 && remaining <= 5999000) {
					countDown = remaining;
				}
			}
		}
		return countDown;
	}

	public static FragmentManager getFragment() {
		return fm != null ? fm : null;
	}

	public static Fragment newInstance() {
		return new EntertainmentFragment();
	}

	/**
	 * checkinView must already exist. The COMPLETE case reads the cached user, so the cache should
	 * be filled first; requestStateCheckin does this before calling it.
	 */
	final void setCheckinTime(int signState) {
		this.signState = signState;
		synchronized (this) {
			switch (this.signState) {
			case STATE_SIGN_LOADING:
				checkinView.setText("稍等");
				checkinView.setClickable(false);
				break;
			case STATE_SIGN_COMPLETE:
				// Apply_sign 0未申请签到1申请中（待审核）2已申请
				YUser user = YCache.getCacheUser(getActivity());
				switch (user.getApplySign()) {
				case 0: // 签到
					checkinView.setText("签到");
					checkinView.setClickable(true);
					break;
				case 1: // 审核中
					checkinView.setText("审核中");
					checkinView.setClickable(true);
					break;
				case 2: // 倒计时
					long countDown = getCountDown(user);
					if (countDown > 0) {
						// Despite its name, this holds whole seconds. For example, 125000 ms gives
						// 125, which is shown as 02:05.
						long minute = countDown / 1000;
						checkinView.setText(String.format("%02d:%02d", minute
								/ 60, minute % 60));
						checkinView.setClickable(false);
					} else {
						checkinView.setText("签到");
						checkinView.setClickable(true);
					}
					break;
				default:
					break;
				}
				break;
			case STATE_SIGN_ERROR:
				checkinView.setText("刷新");
				checkinView.setClickable(true);
				break;
			}
		}
	}

	/**
	 * Maps cached status 0, 1 and 2 to hiding both buttons, showing only wait, or showing only
	 * wrap. Any other status leaves visibility unchanged.
	 */
	final void state() {
		Context context = getActivity();
		YUser user = YCache.getCacheUser(context);
		switch (user.getStatus()) {
		case 0:
			wait.setVisibility(View.GONE);
			wrap.setVisibility(View.GONE);
			break;
		case 1:
			wait.setVisibility(View.VISIBLE);
			wrap.setVisibility(View.GONE);
			break;
		case 2:
			wait.setVisibility(View.GONE);
			wrap.setVisibility(View.VISIBLE);
		default:
			break;
		}
	}

	/**
	 * Disables the first view and enables every following one.
	 */
	private void switchViewEnable(View disable, View... enables) {
		disable.setEnabled(false);
		for (View enable : enables) {
			enable.setEnabled(true);
		}
	}

	/**
	 * Marks the first id selected and each remaining id unselected; the ids are looked up in the
	 * inflated root v.
	 */
	private void switchViewSelected(int yes, int... no) {
		v.findViewById(yes).setSelected(true);
		for (int i = 0; i < no.length; i++) {
			v.findViewById(no[i]).setSelected(false);
		}
	}

	/**
	 * Sends status 1 with the current category in the background. After the call it rebuilds the
	 * grid and re-fetches state so the wait/wrap buttons follow the server.
	 */
	private void waitClick() {
		new SAsyncTask<Void, Void, Void>(getActivity()) {
			@Override
			protected Void doInBackground(FragmentActivity context,
					Void... params) {
				ComModel.changeState(getActivity(), 1, xiaofei);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				peripheryRefurbish();
				selectUserState();
			}
		}.execute();
	}

	/**
	 * Same as waitClick but sends status 2; it runs only from the dialog confirm that follows a
	 * wait-button click.
	 */
	private void wrapClick() {
		new SAsyncTask<Void, Void, Void>(getActivity()) {
			@Override
			protected Void doInBackground(FragmentActivity context,
					Void... params) {
				ComModel.changeState(getActivity(), 2, xiaofei);
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				peripheryRefurbish();
				selectUserState();
			}
		}.execute();
	}

	/**
	 * Stores the category; the next grid rebuild or status change uses it.
	 */
	public void getXiaofei(int xiaofei) {
		this.xiaofei = xiaofei;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SIGNIN:// 签到
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the sign-in screen must return extras, otherwise getInt is called
				// on null.
				Bundle bundle = data.getExtras();
				signInState = bundle.getInt("SingState");
				waitClick();
				isFrist = true;
				isWrap = false;
			}
			break;
		case REQUEST_APPLAY:
			if (resultCode == Activity.RESULT_OK) {
				// Marks the success dialog as pending so its confirm in onClickListener clears
				// this flag.
				isRegistionResult = true;
				new SDialogFragment.Builder(getActivity())
						.setTitle(getString(R.string.tip_registion_success))
						.setMessage(
								getString(R.string.tip_registion_success_context))
						.setPositiveButton(getString(R.string.determine))
						.show(getFragmentManager(), TAG);
			}
			break;
		case RESULT_YUXUAN:
			if (resultCode == Activity.RESULT_OK) {
				// Toggles the filter panel, then rebuilds the grid with the current filters.
				AnimationLib.upAndDown(getActivity(), root, dp200);
				peripheryRefurbish();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stores the choice without reloading; the grid changes only at the next
		// peripheryRefurbish.
		switch (checkedId) {
		case R.id.choosePianquSez:
			pianqu = 3;
			break;
		case R.id.choosePianquTuping:
			pianqu = 1;
			break;
		case R.id.chooseAll:
			filter = 0;
			break;
		case R.id.chooseSexWoman:
			filter = 1;
			break;
		case R.id.chooseSexUnlimited:
			filter = 2;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.peripheryYueNvButton:
			switchViewEnable(filterBtn, sortBtn);
			break;
		case R.id.peripheryGaiNvButton:
			switchViewEnable(filterBtn, sortBtn);
			break;

		// Each category button sets xiaofei and selects itself while unselecting the other six;
		// the grid is not reloaded here.
		case R.id.clubButton:
			xiaofei = CLUB;
			switchViewSelected(R.id.clubButton, R.id.chooseAll,
					R.id.chooseBar, R.id.chooseMeal, R.id.zhuBoButton, R.id.chooseChat, R.id.chooseCatch);
			break;
		case R.id.chooseAll:
			xiaofei = ALL;
			switchViewSelected(R.id.chooseAll, R.id.clubButton,
					R.id.chooseBar, R.id.chooseMeal, R.id.zhuBoButton, R.id.chooseChat, R.id.chooseCatch);
			break;
		case R.id.chooseMeal:
			xiaofei = KTV;
			switchViewSelected(R.id.chooseMeal, R.id.chooseAll, R.id.clubButton,
					R.id.chooseBar, R.id.zhuBoButton, R.id.chooseChat, R.id.chooseCatch);
			break;
		case R.id.chooseBar:
			xiaofei = BAR;
			switchViewSelected(R.id.chooseBar, R.id.chooseAll, R.id.clubButton,
					R.id.chooseMeal, R.id.zhuBoButton, R.id.chooseChat, R.id.chooseCatch);
			break;
		case R.id.chooseChat:
			xiaofei = TALK;
			switchViewSelected(R.id.chooseChat, R.id.chooseAll, R.id.clubButton,
					R.id.chooseBar, R.id.zhuBoButton, R.id.chooseMeal, R.id.chooseCatch);
			break;
		case R.id.chooseCatch:
			xiaofei = CATCH;
			switchViewSelected(R.id.chooseCatch, R.id.chooseAll,
					R.id.clubButton, R.id.chooseBar, R.id.chooseMeal, R.id.chooseChat, R.id.zhuBoButton);
			break;
		case R.id.zhuBoButton:
			xiaofei = ADAPTION;
			switchViewSelected(R.id.zhuBoButton, R.id.chooseAll,
					R.id.clubButton, R.id.chooseBar, R.id.chooseMeal, R.id.chooseChat, R.id.chooseCatch);
			break;
		case R.id.waitBtn:
			// Makes the dialog's confirm run wrapClick in onClickListener.
			isWait = true;
			// The dialog asks for the consumption level; MainActivity.getXiaofei passes it on.
			SDialogFragment.Builder builder = new CoustomDialogFragment.Builder(
					getActivity())
					.setMessage(getString(R.string.tip_wait_content))
					.setTitle(getString(R.string.tip_wait_title))
					.setNegativeButton(getString(R.string.cancle))
					.setPositiveButton(getString(R.string.tip_wait_determine));
			builder.show(
					getActivity()
							.getSupportFragmentManager(), TAG);
			break;
		case R.id.WrapBtn:
			// Sends status 1 right away; the flag only makes a later dialog confirm clear it.
			isWrap = true;
			waitClick();
			break;
		case R.id.peripheryPianquRefurbishButton:// 刷新附近异妹
			// Toggles the panel and reloads the grid with the currently stored filters.
			AnimationLib.upAndDown(getActivity(), root, dp200);
			peripheryRefurbish();
			break;
		case R.id.peripheryPianquYuXuanButton:// 附近异妹
			AnimationLib.upAndDown(getActivity(), root, dp200);
			startActivityForResult(
					new Intent(getActivity(), YuXuanActivity.class),
					RESULT_YUXUAN);
			break;
		case R.id.checkin:
			// Offline, the click only reloads the grid.
			if (!NetworkUtils.isOnline(getActivity())) {
				peripheryRefurbish();
			} else {
				// An empty uid in the cached user means nobody is logged in, so the login dialog
				// is shown instead.
				if (!TextUtils.isEmpty(YCache.getCacheUserSafe(getActivity())
						.getUid())) {
					// In STATE_SIGN_ERROR the button shows "刷新". Clicking it then repeats
					// the status request instead of opening a screen.
					if (signState == STATE_SIGN_ERROR) {// 出错时点击重新加载
						requestStateCheckin();
					} else {
						YUser user = YCache.getCacheUser(getActivity());
						// Apply-sign 2 opens the sign-in screen with extra ww=1; any other value
						// opens the application screen, whose OK result shows the success dialog.
						if (user.getApplySign() == 2) {
							isFrist = true;
							Intent intent = new Intent(getActivity(),
									SignInActivity.class);
							intent.putExtra("ww", 1);
							startActivityForResult(intent, REQUEST_SIGNIN);
						} else {
							startActivityForResult(new Intent(getActivity(),
									ApplayPeripheryActivity.class),
									REQUEST_APPLAY);
						}
					}
				} else {
					YConn.showLoginDialog(getActivity());
				}
			}
			break;
		}
	}

	/**
	 * Dialog button callback. Only btn_yes is handled, with isWait checked first, then isWrap,
	 * then isRegistionResult, and only one flag is cleared per click.
	 */
	public void onClickListener(Fragment fragment, View view) {

		switch (view.getId()) {
		case R.id.btn_yes:// 确定
			if (isWait) {
				wrapClick();
				isWait = false;
			} else if (isWrap) {
				isWrap = false;
			} else if (isRegistionResult == true) {
				isRegistionResult = false;
			}
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.main_option_menu, menu);
		// Index-based lookups rely on the item order in main_option_menu.
		item = menu.getItem(1);
		itemS = menu.getItem(0);

		// The menu_checkin action view must contain a TextView with id checkin.
		View view = menu.findItem(R.id.menu_checkin).getActionView();
		checkinView = (TextView) view.findViewById(R.id.checkin);
		checkinView.setOnClickListener(this);

		// Offline, no request runs and the label keeps its layout text until onResume finds a
		// connection.
		if (NetworkUtils.isOnline(getActivity())) {
			requestStateCheckin();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu is called, which creates the check-in label.
		setHasOptionsMenu(true);
		getSherlockActivity().getSupportActionBar().setTitle("外围");
		v = inflater.inflate(R.layout.fragment_entertainment_main, container,
				false);

		// Converts 110 dip to pixels, rounded by adding 0.5 before truncation; at density 2.0 this
		// gives 220.
		dp200 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				110, getResources().getDisplayMetrics()) + 0.5f);

		root = (RelativeLayout) v.findViewById(R.id.periphery);

		((RadioGroup) v.findViewById(R.id.peripheryYueNvButton))
				.setOnCheckedChangeListener(this);
		((RadioGroup) v.findViewById(R.id.peripheryGaiNvButton))
				.setOnCheckedChangeListener(this);

		v.findViewById(R.id.chooseAll).setOnClickListener(this);
		v.findViewById(R.id.clubButton).setOnClickListener(this);
		v.findViewById(R.id.chooseBar).setOnClickListener(this);
		v.findViewById(R.id.chooseMeal).setOnClickListener(this);
		v.findViewById(R.id.chooseChat).setOnClickListener(this);
		v.findViewById(R.id.zhuBoButton).setOnClickListener(this);
		v.findViewById(R.id.chooseCatch).setOnClickListener(this);
		v.findViewById(R.id.peripheryPianquRefurbishButton).setOnClickListener(
				this);
		v.findViewById(R.id.peripheryPianquYuXuanButton).setOnClickListener(
				this);
		wait = (Button) v.findViewById(R.id.waitBtn);
		wrap = (Button) v.findViewById(R.id.WrapBtn);
		wait.setOnClickListener(this);
		wrap.setOnClickListener(this);
		// Fetches state once so the wait/wrap buttons match the server.
		selectUserState();

		if (NetworkUtils.isOnline(getActivity())) {
			peripheryRefurbish();
		}
		// Published for getFragment; peripheryRefurbish gets the child manager itself.
		fm = getChildFragmentManager();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the one-second ticks so they no longer redraw the label after destruction.
		cancelCountDownTask();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case R.id.menu_periphery_filter:
			AnimationLib.upAndDown(getActivity(), root, dp200);
			break;
		}
		// Returns true for every item, so no other handler sees menu selections.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		YCache.getCacheUser(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The null check covers a resume before the menu, and so checkinView, exists.
		if (checkinView != null && NetworkUtils.isOnline(getActivity())) {
			requestStateCheckin();
		}
	}

	/**
	 * Replaces the grid container's child with a new PeripheryFragment carrying the current
	 * pianqu, xiaofei and filter. State loss is allowed so this can run from async callbacks after
	 * the state was saved.
	 */
	public void peripheryRefurbish() {
		FragmentManager fmm = getChildFragmentManager();
		fmm.beginTransaction()
				.replace(R.id.peripheryGridView,
						PeripheryFragment.newInstance(pianqu, xiaofei, filter))
				.commitAllowingStateLoss();
		fmm.beginTransaction()
				.replace(R.id.peripheryGridView,
						PeripheryFragment.newInstance(pianqu, xiaofei, filter))
				.commitAllowingStateLoss();
	}

	/**
	 * Shows the loading label, fetches state in the background, writes it into the cached user,
	 * then restarts the one-second label refresh.
	 */
	public void requestStateCheckin() {
		new SAsyncTask<Void, Void, String>(getActivity()) {
			@Override
			protected void onPreExecute() {
				setCheckinTime(STATE_SIGN_LOADING);
			}

			@Override
			protected String doInBackground(FragmentActivity context,
					Void... params) {
				return ComModel.myPeripheryState(context);
			}

			@Override
			protected void onPostExecute(FragmentActivity context,
					String result) {
				super.onPostExecute(context, result);
				try {
					// Non-JSON text or a missing "mystate" object throws JSONException, which
					// shows the error label.
					JSONObject json = new JSONObject(result)
							.getJSONObject("mystate");
					int apply_sign = json.optInt("apply_qd"); // 0未申请签到1申请中2申请已通过
					// The server sends seconds; multiplying by 1000 gives milliseconds so
					// getCountDown can compare with System.currentTimeMillis.
					long signTime = json.optLong("qdtime") * 1000;
					int stateMate = json.optInt("state");
					long signLimit = json.optLong("etime") * 1000;
					user = YCache.getCacheUser(context);
					user.setApplySign(apply_sign);
					user.setSignTime(signTime);
					user.setStatus(stateMate);
					user.setSignLimit(signLimit);
					YCache.setCacheUser(context, user);
					getCountDown(user);
					cancelCountDownTask();
					// 每秒刷新一次签到按钮
					timer = new Timer();
					// Delay 0 and period 1000 ms, so the first tick runs at once and each tick
					// posts its redraw to the handler.
					timer.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									synchronized (this) {
										YUser user = YCache
												.getCacheUser(getActivity());
										// Each tick re-reads the cached user and redraws, and
										// setCheckinTime recomputes the countdown from it.
										if (getCountDown(user) > 0) {
											user.setApplySign(2);
											setCheckinTime(STATE_SIGN_COMPLETE);
										} else {
											user.setApplySign(2);
											setCheckinTime(STATE_SIGN_COMPLETE);
										}
									}
								}
							});
						}
					}, 0, 1000);
					// signInState holds the "SingState" extra returned by SignInActivity. When it
					// equals 1 this direct refresh is skipped, but the timer's immediate first
					// tick still sets the button.
					if (signInState != 1) {
						setCheckinTime(STATE_SIGN_COMPLETE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setCheckinTime(STATE_SIGN_ERROR);
				}
			}
		}.execute();
	}

	/**
	 * Same request as requestStateCheckin, but it only refreshes the cache and the wait/wrap
	 * buttons. It starts no timer, leaves the label alone, and only logs JSON errors.
	 */
	public void selectUserState() {
		new SAsyncTask<Void, Void, String>(getActivity()) {

			@Override
			protected String doInBackground(FragmentActivity context,
					Void... params) {
				return ComModel.myPeripheryState(context);
			}

			@Override
			protected void onPostExecute(FragmentActivity context,
					String result) {
				super.onPostExecute(context, result);
				try {
					JSONObject json = new JSONObject(result)
							.getJSONObject("mystate");
					int apply_sign = json.optInt("apply_qd");// 0未申请签到1申请中2申请已通过
					long signTime = json.optLong("qdtime") * 1000;
					int stateMate = json.optInt("state");
					long signLimit = json.optLong("etime") * 1000;
					YUser user = YCache.getCacheUser(context);
					user.setApplySign(apply_sign);
					user.setSignTime(signTime);
					user.setStatus(stateMate);
					user.setSignLimit(signLimit);
					YCache.setCacheUser(context, user);
					state();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * Paged, swipeable list of nearby users loaded with the filters given at creation. A tap on a
	 * row's front view offers a gift dialog whose buttons come back through onClickListener.
	 */
	public static class PeripheryFragment extends SwipePullLoadListFragment
			implements SDialogFragment.Callback {

		public static final String TAG = PeripheryFragment.class
				.getSimpleName();

		private static final int PERIPFERY_GIFT = 1;

		/**
		 * Static, so every instance shares these; isGift marks a pending gift dialog.
		 */
		public static boolean isGift = false;
		public static boolean successGift = false;

		private PeripheryAdapter adapter;
		private int xiaofei;
		private int pianqu;
		private int sex;
		YUser user;

		/**
		 * Passes the filters through arguments, which the framework keeps when it recreates the
		 * fragment.
		 */
		public static Fragment newInstance(int pianqu, int xiaofei, int sex) {
			PeripheryFragment f = new PeripheryFragment();

			Bundle args = new Bundle();
			args.putInt("pianqu", pianqu);
			args.putInt("xiaofei", xiaofei);
			args.putInt("sex", sex);
			f.setArguments(args);

			return f;
		}

		@Override
		protected int getLoaderId() {
			return 11;
		}

		@Override
        public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
			// onLoadData reads these fields to build each page request.
			pianqu = getArguments().getInt("pianqu");
			xiaofei = getArguments().getInt("xiaofei");
			sex = getArguments().getInt("sex");

			DisplayMetrics dm = getResources().getDisplayMetrics();
			int swipeOffset = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 87, dm) + 0.5f);
			SwipeListView list = getListView();
			list.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);
			// Leaves 87 dip of the row visible when swiped left; on a 1080-px-wide screen at
			// density 3 the offset is 1080 - 261 = 819.
			list.setOffsetLeft(dm.widthPixels - swipeOffset);
			list.setSwipeOpenOnLongPress(false);
			list.setSwipeCloseAllItemsWhenMoveList(true);
			list.setSwipeListViewListener(new BaseSwipeListViewListener() {
				@Override
				public void onClickFrontView(int position) {
					super.onClickFrontView(position);
					isGift = true;
					// Saved for the dialog callback and the gift result, which both pass this user
					// on.
					user = (YUser) getListView().getAdapter().getItem(position);
					YUser cacheUser = YCache.getCacheUserSafe(getActivity());
					// Tapping oneself shows a toast instead of the gift dialog.
					if (user.equals(cacheUser)) {
						Toast.makeText(getActivity(), "不能向自己送礼物！",
								Toast.LENGTH_LONG).show();
						return;
					}
					new SDialogFragment.Builder(getActivity())
							.setMessage(getString(R.string.tip_send_gift))
							.setPositiveButton(getString(R.string.tip_gift))
							.setNegativeButton(getString(R.string.no))
							.show(getFragmentManager(), TAG);
				}

			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {

			case RESULT_YUXUAN:
				if (resultCode == Activity.RESULT_OK) {
					// RESULT_YUXUAN (3) is passed as pianqu, and xiaofei and sex are both 0. The
					// container belongs to the outer fragment, whose child manager holds this one.
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.peripheryGridView,
									PeripheryFragment.newInstance(
											RESULT_YUXUAN, 0, 0))
							.commitAllowingStateLoss();
				}
				break;
			// After the gift shop returns OK, opens the profile of the same user.
			case PERIPFERY_GIFT:// 送礼物
				if (resultCode == Activity.RESULT_OK) {
					Intent intent1 = new Intent(getActivity(),
							UserActivity.class);
					intent1.putExtra("user", (Parcelable) user);
					startActivity(intent1);
				}
				break;
			}
		}

		/**
		 * The isYuXuan flag from PeripheryAdapter takes priority over isGift for both buttons, and
		 * each branch clears its own flag.
		 */
		@Override
		public void onClickListener(Fragment fragment, View view) {
			FragmentManager fm = getFragmentManager();
			switch (view.getId()) {
			case R.id.btn_yes:// 赠送礼物
				if (PeripheryAdapter.isYuXuan) {
					PeripheryAdapter.isYuXuan = false;
					startActivityForResult(new Intent(getActivity(),
							YuXuanActivity.class), RESULT_YUXUAN);
				} else if (isGift) {
					isGift = false;
					Intent intent = new Intent(getActivity(), GiftsShopActivity.class);
					intent.putExtra("user", (Parcelable) user);
					startActivityForResult(intent, PERIPFERY_GIFT);
				}
				break;
			case R.id.btn_no:// 个人信息
				if (PeripheryAdapter.isYuXuan) {
					PeripheryAdapter.isYuXuan = false;
					fm.beginTransaction()
							.replace(R.id.peripheryGridView,
									PeripheryFragment.newInstance(RESULT_YUXUAN,
											0, 0)).commitAllowingStateLoss();
				} else if (isGift) {
					isGift = false;
					Intent intent = new Intent(getActivity(), UserActivity.class);
					intent.putExtra("user", (Parcelable) user);
					startActivity(intent);
				}
				break;
			}
		}

		@Override
		protected ArrayAdapterCompat onCreateListAdapter() {
			adapter = new PeripheryAdapter(getActivity());
			return adapter;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onDestroy() {
			// Stops the adapter's image loader before the fragment goes away.
			if (adapter != null && adapter.imageLoader != null)
				adapter.imageLoader.stop();
			super.onDestroy();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			super.onItemClick(parent, view, position, id);
			int headerCount = getListView().getHeaderViewsCount();
			// Header rows shift list positions; with one header, a tap at position 1 maps to item
			// 0, and positions past the items, such as footers, are ignored.
			position -= headerCount;
			if (position < getAdapter().getCount()) {
				Intent intent = new Intent(getActivity(), UserActivity.class);
				intent.putExtra("user", (Parcelable) getAdapter().getItem(position));
				startActivity(intent);
			}
		}

		@Override
		protected List onLoadData(Context context, Integer page)
				throws JSONException {
			// page is supplied by the base class for each load; the district, category and sex
			// come from the arguments.
			return ComModel.getPeripheryUpdate(context, pianqu, xiaofei, sex,
					page);
		}

	}

}
