/*
 * Shows one club's details from the Club parcel passed in the intent, then refreshes that club
 * from the server and fills a gallery with avatars of users who signed in there. The club field is
 * the shared model: click handlers and async tasks change it and call updateView to redraw every
 * field from it. The sign-in button in the action bar is created in onCreateOptionsMenu, and only
 * after that does requestSignState fetch the user's sign-in state into the YCache user.
 * updateSignTime then turns that state into a button label, and a one-second Timer keeps a
 * countdown label current by posting each tick to the main-thread handler. Results from the
 * sign-in, apply and footprint screens come back through onActivityResult.
 */
package com.calvitro.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.AnimationListenerAdapter;
import com.calvitro.app.MoreArrayAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Club;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.StatusModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.ViewUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ClubListDetailActivity extends ChatBehaviorActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = ClubListDetailActivity.class.getSimpleName();

	private TextView signView;

	private static final int STATE_SIGN_LOADING = 0;
	private static final int STATE_SIGN_COMPLETE = 1;
	private static final int STATE_SIGN_ERROR = 2;
	/**
	 * Starts at -1, which matches none of the STATE_ constants, so a click before the first state
	 * request falls through to the applySign check in onClick.
	 */
	private int signState = -1;
	
	private static final int REQUEST_SIGNIN = 1;
	private static final int REQUEST_APPLAY = 2;

	/**
	 * Request code for AddFootActivity.
	 */
	private static final int REQUEST_ADDFOOT = 3;

	/**
	 * Non-null only while a countdown is scheduled by requestSignState; cancelCountDownTask
	 * cancels it and sets it back to null.
	 */
	Timer timer;

	/**
	 * Created along with the activity on the main thread, so runnables posted from the Timer
	 * thread run on the UI thread, where views may be changed.
	 */
	Handler handler = new Handler();

	ImageLoader imageLoader;

	private DisplayImageOptions options;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_SIGNIN:
			// signView is null until the options menu is built, so the state is re-queried only
			// once that button exists.
			if (resultCode == RESULT_OK && signView != null) {
				requestSignState();
			}
			break;
		case REQUEST_APPLAY:
			if (resultCode == RESULT_OK) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.str_applay_success)).setMessage(getString(R.string.pronpt_applay_success_mssage)).setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			break;
		case REQUEST_ADDFOOT:
			// Marks the club as tracked locally instead of fetching it again, so the footprint
			// button shows as checked at once.
			if (resultCode == RESULT_OK) {
				club.setIsTracked(true);
				updateView();
			}
			break;
		}

	}

	/**
	 * Safe to call repeatedly; once the timer is null a second call does nothing.
	 */
	final void cancelCountDownTask() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Returns the milliseconds left in the sign-in wait, or 0. Time left is signTime + signLimit -
	 * now, and it is used only when applySign is 2, all three values are positive and the result
	 * lies in (0, 5999000]. 5999000 ms is 99:59 in the mm:ss label. Example: signTime = now -
	 * 60000, signLimit = 120000 gives 60000 ms, shown as 01:00.
	 */
	final long getCountDown(YUser user) {
		long count = 0;
		if (user.getApplySign() == 2 && user.getSignTime() > 0 && user.getStatus() > 0 && user.getSignLimit() > 0) {// 已经报名的，那么就要看看时间啦
			long now = user.getSignTime() + user.getSignLimit() - System.currentTimeMillis();
			if (now > 0 && now <= 5999000) {
				count = now;
			}
		}
		return count;
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.btn_right_top_signin1:
			// An empty uid means nobody is logged in, so the login dialog is shown and no request
			// is made.
			if (TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())) {
				YConn.showLoginDialog(this);
				break;
			}
			// After a failed state request the button reads as a refresh, and a click only repeats
			// the request.
			if (signState == STATE_SIGN_ERROR) {
				requestSignState();
				break;
			}
			YUser user = YCache.getCacheUser(this);
			// applySign 2 opens the sign-in page for this club with ww set to 1. Any other value
			// opens the apply page, whose success result shows the dialog in onActivityResult.
			if (user.getApplySign() == 2) {
				Intent signInTntent = new Intent(this, SignInActivity.class);
				signInTntent.putExtra("club_id", club.getClubId());
				signInTntent.putExtra("ww", 1);
				startActivityForResult(signInTntent, REQUEST_SIGNIN);
			} else {
				Intent applyIntent = new Intent(this, ApplayPeripheryActivity.class);
				startActivityForResult(applyIntent, REQUEST_APPLAY);
			}
			break;
		case R.id.btn_issue:// 发表动态
			if (TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())) {
				YConn.showLoginDialog(this);
				break;
			}
			// The new-post page opens only when the scale animation ends, so the button's
			// animation plays in full first.
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_spread);
			anim.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					Intent intent = new Intent(getaActivity(), IssueActivity.class);
					intent.putExtra("club_id", club.getClubId());
					intent.putExtra("ww", 0);
					startActivity(intent);

				}

			});
			view.startAnimation(anim);
			break;
		case R.id.address:
			Intent intent = new Intent(this, ClubMapActivity.class);
			intent.putExtra("club", club);
			startActivity(intent);
			break;
		case R.id.phone:
			Uri uri = Uri.parse("tel:" + club.getTelephone());
			Intent intent2 = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent2);
			break;
		// 关注和取消关注两件事情
		case R.id.btn_negative:
			// Follow and unfollow run on a background thread, and club.isFavor is flipped only in
			// onPostExecute. Cancelling needs no login check, but following does. The club id must
			// be a numeric string for Integer.parseInt.
			if (club.isFavor()) {
				new SAsyncTask<Void, Void, Void>(this) {

					@Override
					protected Void doInBackground(FragmentActivity activity, Void... params) {
						StatusModel.setYemoFollowCancel(activity, Integer.parseInt(club.getClubId()));
						return null;
					}

					protected void onPostExecute(FragmentActivity activity, Void result) {
						super.onPostExecute(activity, result);
						SToast.makeText(activity, "取消成功！", Toast.LENGTH_SHORT).show();
						club.setIsFavor(false);
						updateView();
					}
				}.execute((Void[]) null);
			} else {
				if (TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())) {
					YConn.showLoginDialog(this);
					break;
				}
				new SAsyncTask<Void, Void, Void>(this) {

					@Override
					protected Void doInBackground(FragmentActivity activity, Void... params) {
						StatusModel.setYemoFollowConfirm(activity, Integer.parseInt(club.getClubId()));
						return null;
					}

					protected void onPostExecute(FragmentActivity activity, Void result) {
						super.onPostExecute(activity, result);
						SToast.makeText(activity, "关注成功！", Toast.LENGTH_SHORT).show();
						club.setIsFavor(true);
						updateView();
					}
				}.execute((Void[]) null);
			}
			break;
		case R.id.btn_hadcome:
			if (TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())) {
				YConn.showLoginDialog(this);
				break;
			}
			// A club already tracked today gets a toast and no new footprint.
			if (club.isTracked()) {
				SToast.makeText(getaActivity(), "该夜店您今天已经有过足迹了", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent3 = new Intent(this, AddFootActivity.class);
			intent3.putExtra("club", club);
			startActivityForResult(intent3, REQUEST_ADDFOOT);
			break;
		case R.id.btn_yemocoupn:
			Intent intent1 = new Intent(this, ClubShowActivity.class);
			intent1.putExtra("club", club);
			startActivity(intent1);
			break;
		case R.id.btn_noyemoviste:
			break;
		}
		// Runs after every click, including the login-dialog paths, so the screen is redrawn from
		// club right away. Async tasks started above redraw it again when they finish.
		updateView();
	}

	/**
	 * Returns the activity itself, for anonymous classes where this would mean the inner object.
	 */
	final Context getaActivity() {
		return this;
	}
	

	/**
	 * Set from the intent in onCreate and later replaced by requestClub; updateView and the click
	 * handlers need it to be non-null.
	 */
	Club club;

	/**
	 * 请求夜店数据
	 */
	private void requestClub() {
		// A null server result keeps the club from the intent, so the screen never loses its data.
		new SAsyncTask<Void, Void, Club>(this) {

			@Override
			protected Club doInBackground(FragmentActivity activity, Void... params) throws JSONException {
				return ComModel.getClubStatue(activity, club.getClubId());
			}

			protected void onPostExecute(FragmentActivity activity, Club result) {
				super.onPostExecute(activity, result);
				if (result != null) {
					club = result;
					updateView();
				}
			}
		}.execute((Void[]) null);
	}

	/**
	 * Loads page 0 of the users who signed in at this club into the gallery adapter.
	 */
	private void requestSignUserPhoto() {
		new SAsyncTask<Void, Void, List>(this) {

			@Override
			protected List doInBackground(FragmentActivity activity, Void... params) throws JSONException {
				List<YUser> list = (List<YUser>) StatusModel.getSignPhotoByUser(activity, club, 0);
				return list;
			}

			protected void onPostExecute(FragmentActivity activity, List result) {
				super.onPostExecute(activity, result);
				adapter.setData(result);
			}
		}.execute((Void[]) null);
	}

	/**
	 * Records the new state and sets the sign button's label and clickability. In the complete
	 * state the label comes from the cached user: 0 and 1 leave the button clickable, and 2 with a
	 * countdown shows mm:ss and disables it. Example: count 65000 gives time 65, shown as 01:05.
	 * It uses signView without a null check, and it is reached only through requestSignState,
	 * which runs after the menu has built that view.
	 */
	final void updateSignTime(int state) {
		this.signState = state;
		synchronized (this) {
			switch (this.signState) {
			case STATE_SIGN_ERROR:
				signView.setText("刷新");
				signView.setClickable(true);
				break;
			case STATE_SIGN_LOADING:
				signView.setText("稍等");
				signView.setClickable(false);
				break;
			case STATE_SIGN_COMPLETE:
				YUser user = YCache.getCacheUser(ClubListDetailActivity.this);
				switch (user.getApplySign()) {
				case 0:
					signView.setText("签到");
					signView.setClickable(true);
					break;
				case 1:
					signView.setText("审核中");
					signView.setClickable(true);
					break;
				case 2:
					long count = getCountDown(user);
					if (count > 0) {
						long time = count / 1000;
						String text = String.format("%02d:%02d", time / 60, time % 60);
						signView.setText(text);
						signView.setClickable(false);
					} else {
						signView.setText("签到");
						signView.setClickable(true);
					}
					break;
				}
				break;

			}
		}
	}

	/**
	 * Each tick hands work to the main thread, which sets applySign to 2 and redraws in
	 * STATE_SIGN_COMPLETE. updateSignTime then reads the clock again, so the label counts down
	 * once per second. Once the time runs out it switches to the sign-in label, and ticks go on
	 * until cancelCountDownTask.
	 */
	class SignTimeCountDownTask extends TimerTask {

		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
					synchronized (this) {
						YUser user = YCache.getCacheUser(getaActivity());
						if (getCountDown(user) > 0) {// 更新页面，然后更新
							user.setApplySign(2);
							updateSignTime(1);
						} else {
							user.setApplySign(2);
							updateSignTime(1);
						}
					}
				}
			});
		}
	}

	private ImageView image;
	private ImageView issue;
	private TextView name;
	private TextView distance;
	private TextView phone;
	private TextView address;
	private TextView introduction;
	private TextView consumption;
	private TextView popularity;
	private ImageView btn_negative;
	private ImageView btn_hadcome;
	private ImageView btn_yemocoupn;
	private ImageView btn_noyemoviste;
	private Gallery userGallery;
	private ImageView serverType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clubshow);
		// The screen cannot run without a club, so a missing extra fails at once instead of later
		// in updateView.
		club = getIntent().getParcelableExtra("club");
		if (club == null) {
			throw new NullPointerException();
		}
		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.bg_yelan);
		image = (ImageView) findViewById(R.id.image);
		issue = (ImageView) findViewById(R.id.btn_issue);
		name = (TextView) findViewById(R.id.name);
		distance = (TextView) findViewById(R.id.distance);
		phone = (TextView) findViewById(R.id.phone);
		address = (TextView) findViewById(R.id.address);
		introduction = (TextView) findViewById(R.id.introduction);
		consumption = (TextView) findViewById(R.id.consumption);
		popularity = (TextView) findViewById(R.id.popularity);
		btn_negative = (ImageView) findViewById(R.id.btn_negative);
		btn_hadcome = (ImageView) findViewById(R.id.btn_hadcome);
		btn_yemocoupn = (ImageView) findViewById(R.id.btn_yemocoupn);
		btn_noyemoviste = (ImageView) findViewById(R.id.btn_noyemoviste);
		serverType = (ImageView) findViewById(R.id.image_server);
		userGallery = (Gallery) findViewById(R.id.gallery);
		// Moves the gallery so its items start at the left edge instead of the centre.
		ViewUtils.alignGalleryToLeft(this, userGallery, 90, 0);

		adapter = new UserImageAdapter(this);
		userGallery.setAdapter(adapter);
		userGallery.setOnItemClickListener(this);

		ActionBar ab = getSupportActionBar();
		ab.setTitle(club.getName());
		ab.setDisplayHomeAsUpEnabled(true);
		btn_negative.setOnClickListener(this);
		btn_hadcome.setOnClickListener(this);
		btn_yemocoupn.setOnClickListener(this);
		btn_noyemoviste.setOnClickListener(this);

		address.setOnClickListener(this);
		issue.setOnClickListener(this);
		phone.setOnClickListener(this);
		// The intent's data is drawn first so the screen is filled at once, and the two network
		// requests then refresh it.
		updateView();
		requestClub();
		requestSignUserPhoto();

	}
	
	/**
	 * 更新界面数据，初始化数据的时候要调用，数据变动的时候也要调用
	 */
	final void updateView() {
		// Every call counts one image load. When the count passes the app's maximum, the memory
		// cache is cleared and the count reset. Each such clear also counts one disc-cache step,
		// and the disc cache is cleared once that count passes its own maximum.
		String url = club.getPictureUrl(200);
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else
				YApplication.setsdimage(YApplication.getsdimage() + 1);
		} else
			YApplication.setimagelimit(YApplication.getimagelimit() + 1);

		imageLoader.displayImage(url, image, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// Decoding and out-of-memory failures clear the memory cache so later loads have
				// room. Other failure types are ignored.
				switch (failReason.getType()) {
				case DECODING_ERROR:
					imageLoader.clearMemoryCache();
					break;
				case NETWORK_DENIED:
					break;
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					break;
				case UNKNOWN:
					break;
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
		// Distance is formatted with the localised unit string by DistanceUtils.
		name.setText(club.getName());
		distance.setText(DistanceUtils.formatIntelligent(club.getDistance(), getString(R.string.unit_distance)));
		phone.setText(club.getTelephone());
		address.setText(club.getAddress());
		// getIntroduce() must not be null. The literal "&nbsp;" entity text is stripped from the
		// text.
		introduction.setText((club.getIntroduce()).replace("&nbsp;", ""));
		consumption.setText(club.getConsume());
		// 关注按钮
		btn_negative.setImageResource(club.isFavor() ? R.drawable.btn_negative_checked : R.drawable.btn_negative_nomal);
		// 足迹按钮
		btn_hadcome.setImageResource(club.isTracked() ? R.drawable.btn_hadcome_checked : R.drawable.btn_hadcome_nomal);

		// Server type 0 hides the icon and label. Values that match no case leave both views as
		// they were.
		switch (club.getServer()) {
		case 0:
			serverType.setVisibility(View.GONE);
			popularity.setVisibility(View.GONE);
			break;
		case Club.SERVER_PARK:
			serverType.setImageResource(R.drawable.icon_pullulate);
			popularity.setText("停车场");
			break;
		case Club.SERVER_FREE_PARK:
			serverType.setImageResource(R.drawable.icon_with_park);
			popularity.setText("停车服务");
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_signin, menu);
		// The button lives inside the menu item's custom action view. Each time the menu is
		// created a fresh state request starts, and it sets the first label.
		signView = (TextView) menu.findItem(R.id.action_signin).getActionView().findViewById(R.id.btn_right_top_signin1);
		signView.setOnClickListener(this);
		requestSignState();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Stops both image loaders and, after the super call, cancels the timer so no more ticks
		// are posted to a destroyed activity.
		if (imageLoader != null) {
			imageLoader.stop();
		}
		if (adapter != null && adapter.imageLoader != null) {
			adapter.imageLoader.stop();
		}
		super.onDestroy();
		cancelCountDownTask();
	}

	static class ViewHolder {
		ImageView imageView;
	}

	UserImageAdapter adapter;

	/**
	 * Gallery adapter for the signed-in users' avatars. MoreArrayAdapter asks getChildView for
	 * data rows and getMoreView for the trailing footer.
	 */
	class UserImageAdapter extends MoreArrayAdapter {
		public UserImageAdapter(Context context) {
			super(context);
		}

		@Override
		protected View getChildView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled view when it carries a ViewHolder tag, and otherwise inflates a
			// new avatar item and tags it.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.item_user_image, null, false);
				holder.imageView = (ImageView) convertView.findViewById(R.id.user_image);
				convertView.setTag(holder);
			}
			YUser user = (YUser) getItem(position);
			displayImage(user.getAvatarUrl(100), holder.imageView);
			return convertView;
		}

		@Override
		protected View getMoreView(Type type, View convertView, ViewGroup parent) {
			// The footer has no-more and more layouts, chosen by the Type that MoreArrayAdapter
			// passes in.
			if (type == MoreArrayAdapter.Type.NO_MORE) {
				return getLayoutInflater().inflate(R.layout.row_more_no, null);
			} else {
				return getLayoutInflater().inflate(R.layout.row_more_more, null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A position with no user (getItem returns null) opens the club's sign-in album. A user
		// item opens that user's profile.
		YUser user = (YUser) adapter.getItem(position);
		if (user == null) {
			Intent intent = new Intent(this, SignAblumsActivity.class);
			intent.putExtra("club", club);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, UserActivity.class);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled; every other item returns false.
		boolean b = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			b = true;
			break;
		}
		return b;
	}

	@Override
	protected void onPause() {
		super.onPause();
		YCache.getCacheUser(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void requestSignState() {
		// onPreExecute sets the loading label first. The reply's mystate object carries apply_qd,
		// qdtime, state and etime, and the two times are multiplied by 1000 from seconds to
		// milliseconds. Example: qdtime 1000 and etime 600 become signTime 1000000 and signLimit
		// 600000. The updated user is written back to YCache before the countdown is checked.
		new SAsyncTask<Void, Void, String>(this) {

			@Override
			protected String doInBackground(FragmentActivity activity, Void... params) {
				return ComModel.myPeripheryState(activity);
			}

			protected void onPostExecute(FragmentActivity activity, String result) {
				super.onPostExecute(activity, result);
				try {
					JSONObject jobj = new JSONObject(result);
					JSONObject state = jobj.getJSONObject("mystate");
					YUser user = YCache.getCacheUser(activity);
					user.setApplySign(state.optInt("apply_qd"));
					user.setSignTime(state.optLong("qdtime") * 1000);
					user.setStatus(state.optInt("state"));
					user.setSignLimit(state.optLong("etime") * 1000);
					YCache.setCacheUser(activity, user);
					// Any running timer is cancelled before a new one is scheduled, so at most one
					// countdown ticks at a time.
					cancelCountDownTask();
					if (getCountDown(user) > 0) {// 如果没有就不需要了
						timer = new Timer();
						// The first tick runs at once with delay 0, then once every 1000 ms.
						timer.scheduleAtFixedRate(new SignTimeCountDownTask(), 0, 1000);
					} else {
						updateSignTime(STATE_SIGN_COMPLETE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// An unreadable reply switches the button to refresh, which a click retries
					// through onClick.
					updateSignTime(STATE_SIGN_ERROR);
				}

			}

			@Override
			protected void onPreExecute() {
				updateSignTime(STATE_SIGN_LOADING);
			}
		}.execute((Void[]) null);
	}
}
