/*
 * Shows one user's profile: a header with cover, avatar, distance, last-online time, gender, age,
 * constellation, mood and id, above a list whose content switches between status, album,
 * footprint, life and rank tabs. onCreate reads the user from the "user" intent extra and draws
 * the header with updateView, and loadUser then refetches that user in the background and redraws;
 * pull-to-refresh reruns loadUser. Each tab sets the shared adapter field and starts its own
 * fetch, and the status and footprint tabs also attach a LoadMoreView footer whose executer
 * appends later pages. onResume uses the adapter field to tell which tab to rebuild. Top-bar
 * buttons follow, say hi, chat, send a gift or report, and all but report first require a cached
 * logged-in uid.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.LoadMoreExecuter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.StatusModel;
import com.calvitro.model.UserModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.AccountActivity;
import com.calvitro.ui.activity.ClubAblumsActivity;
import com.calvitro.ui.activity.ClubListDetailActivity;
import com.calvitro.ui.activity.FriendsActivity;
import com.calvitro.ui.activity.GiftsActivity;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.activity.PhotoBrowserActivity;
import com.calvitro.ui.activity.RankAndIntegralActivity;
import com.calvitro.ui.activity.StatusAblumsActivity;
import com.calvitro.ui.activity.StatusPagerActivity;
import com.calvitro.ui.activity.UserInfoActivity;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.ui.fragment.ClubListAdapter;
import com.calvitro.ui.fragment.SDialogFragment.Callback;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.ScreenManager;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.LoadMoreView;
import com.calvitro.widget.SToast;
import com.calvitro.widget.ToggleImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener;

/**
 * One instance handles view clicks, list item clicks, tab changes, the dialog callback and
 * pull-to-refresh, so every one of these paths reads and writes the same fields.
 */
public class UserActivity extends SherlockFragmentActivity implements
		OnClickListener, OnItemClickListener, OnCheckedChangeListener,
		Callback, OnRefreshListener {
	/**
	 * The profile being shown. It is replaced by loadUser's result and by an OK REQUEST_USER
	 * result, and every tab fetch reads it when it runs.
	 */
	protected YUser user;
	ImageLoader imageLoader;
	private ImageView coverView;
	/**
	 * Built again each time the life tab is selected, through onCreateLifeAdapter.
	 */
	private LifeAdapter lifeAdapter;
	private ImageView avatarView;
	private TextView distanceView;
	private TextView timeView;
	private ToggleImage genderView;
	private TextView ageView;
	TextView idView;
	private ToggleImage hotView;
	private TextView hotNumView;
	private TextView constellationView;
	private TextView moodView;
	private RadioGroup radio;
	private Button followBtn;
	private ListView listView;
	private View headerView;
	private TextView avaterCheck;
	private LoadMoreView statusFooter;
	private LoadMoreView footprintsFooter;
	/**
	 * Created lazily by initPhotoView or the status tab, right after the page-1 fetch starts. It
	 * exists before that fetch's callback calls reset on it, because the callback runs later on
	 * the main thread.
	 */
	StatusLoadMoreExecuter statusloadMoreExecuter;
	private FootloadMoreExecuter footprintsloadMoreExecuter;
	StatusAdapter statusAdapter;
	AlbumAdapter albumAdapter;
	/**
	 * Adapter of the current tab, or null before any tab is chosen. onResume compares it by
	 * identity with each tab adapter to decide which tab to rebuild.
	 */
	private BaseAdapter adapter = null;
	ClubListAdapter footprintsAdapter;

	RankAdapter rankAdapter;
	/**
	 * Request codes. REQUEST_STATUS and ISSUE are both used as request codes, and both reload the
	 * status tab when they come back OK.
	 */
	private final static int REQUEST_USER = 0x01, REQUEST_GIFT = 0x02;
	private final static int REQUEST_STATUS = 0x03, REQUEST_ALBUMS = 0x04, ISSUE = 0x06;
	private final static int REQUEST_FOOT = 0x05;
	private DisplayImageOptions options;
	PullToRefreshAttacher mPullToRefreshAttacher;
	private RadioGroup radioUser;
	/**
	 * Id of the last tab passed to onCheckedChanged. onItemClick switches on it to decide what a
	 * row position means.
	 */
	private int checkedIdId;
	/**
	 * Statuses loaded so far, page 1 plus every appended page. It is handed whole to the pager, so
	 * its order must match the status adapter's rows.
	 */
	List statuses;
	private TextView fans;

	/**
	 * Protected hook, so a subclass can supply its own life adapter; onCheckedChanged calls it
	 * each time the life tab is chosen.
	 */
	protected LifeAdapter onCreateLifeAdapter() {
		return new LifeAdapter(this, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// Later code in onCreate dereferences user without a check, so the activity expects a
		// non-null "user" extra.
		user = getIntent().getParcelableExtra(
				"user");

		ActionBar actionBar = getSupportActionBar();
		if (user != null) {
			actionBar.setTitle(user.getNickName());
		}else{
			actionBar.setTitle("\u65e0");
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		// getInstance returns the library's shared loader, so clearing its memory cache affects
		// every screen that uses it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.clearMemoryCache();
		options = ImageLoaderPartner.getOptions(R.drawable.default_avatar_002);
		// Inflated with no parent and added to the list at addHeaderView below. It therefore
		// scrolls with the rows and takes list position 0, which onItemClick subtracts.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.header_activity_user, null);
		distanceView = (TextView) headerView
				.findViewById(R.id.activity_user_distance_textView);
		timeView = (TextView) headerView
				.findViewById(R.id.activity_user_time_textView);
		avatarView = (ImageView) headerView
				.findViewById(R.id.activity_user_avatar_imageview);
		distanceView = (TextView) headerView
				.findViewById(R.id.activity_user_distance_textView);
		genderView = (ToggleImage) headerView
				.findViewById(R.id.activity_user_gender_imageView);
		hotView = (ToggleImage) headerView
				.findViewById(R.id.activity_user_hot_imageView);
		hotNumView = (TextView) headerView
				.findViewById(R.id.activity_user_hot_textView);
		ageView = (TextView) headerView
				.findViewById(R.id.activity_user_age_textView);
		constellationView = (TextView) headerView
				.findViewById(R.id.activity_user_constellation_textView);
		moodView = (TextView) headerView.findViewById(R.id.activity_user_mood);
		idView = (TextView) headerView
				.findViewById(R.id.activity_user_zensalor_id_textView);
		avaterCheck = (TextView) headerView
				.findViewById(R.id.activity_user_avaterCheck);
		listView = (ListView) findViewById(android.R.id.list);
		// Pulling the list calls onRefreshStarted, which reruns loadUser; loadUser's callback ends
		// the refresh indicator.
		mPullToRefreshAttacher = new PullToRefreshAttacher(this);
		mPullToRefreshAttacher.setRefreshableView(listView, this);
		View topUi = findViewById(R.id.top);
		topUi.findViewById(R.id.top_add).setOnClickListener(this);
		topUi.findViewById(R.id.top_hi).setOnClickListener(this);
		topUi.findViewById(R.id.top_gift).setOnClickListener(this);
		topUi.findViewById(R.id.top_complaint).setOnClickListener(this);
		topUi.findViewById(R.id.top_edit).setOnClickListener(this);
		followBtn = (Button) topUi.findViewById(R.id.top_add);
		// Shows a fallback string when there is no distance. updateView later overwrites this text
		// or hides the view.
		distanceView.setText(DistanceUtils.formatIntelligent(user.getDistance(),
				getString(R.string.activity_user_distance_nothing)));
		String time = TimeUtils.formatTimeFuzzy(this,
				user.getLastTimeOnLine(), "M-d HH:mm", user.getNow_Time());
		timeView.setText(getString(
				R.string.activity_user_last_time_format, time));
		// Gender 1 maps to toggle state 1, and any other value maps to state 0.
		genderView.setState(user.getGender() == 1 ? 1 : 0);
		hotView.setState(user.getGender() == 1 ? 1 : 0);
		hotNumView.setText(String.valueOf(user.getHot()));
		moodView.setText(user.getMood());
		idView.setText(getString(R.string.activity_user_zensalor_id)
				+ user.getZensalorId());
		
		radio = (RadioGroup) headerView
				.findViewById(R.id.activity_user_radioGroup);
		radioUser = (RadioGroup) headerView
				.findViewById(R.id.activity_user_radioGroup2);
		// Compares the shown uid with the cached logged-in uid. Only the group for the matching
		// case is visible and gets the listener, and both groups feed the same onCheckedChanged.
		if(user.getUid().equals(YCache.getCacheUser(this).getUid())){
			// own profile
			radio.setVisibility(View.VISIBLE);
			radioUser.setVisibility(View.GONE);
			radio.setOnCheckedChangeListener(this);
		}else{
			radio.setVisibility(View.GONE);
			radioUser.setVisibility(View.VISIBLE);
			radioUser.setOnCheckedChangeListener(this);
		}
		coverView = (ImageView) headerView
				.findViewById(R.id.activity_user_cover_imageView);
		listView.addHeaderView(headerView);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		listView.setBackgroundResource(R.color.default_background);
		findViewById(R.id.top_hi).setOnClickListener(this);
		findViewById(R.id.top_add).setOnClickListener(this);
		findViewById(R.id.top_edit).setOnClickListener(this);
		findViewById(R.id.top_gift).setOnClickListener(this);
		findViewById(R.id.top_complaint).setOnClickListener(this);
		avatarView.setOnClickListener(this);
		// Draws the header from the intent's copy at once; loadUser then replaces it with fresh
		// server data and draws again.
		updateView();
		loadUser();
		// Registers this activity on the ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);
		fans = (TextView) headerView.findViewById(R.id.activity_user_white_bg);
	}

	/**
	 * Fetches the user by uid through UserModel.getUser on a background task with a waiting
	 * message. The callback ends the pull-to-refresh indicator in every case but replaces user
	 * only on a non-null result. If the rank tab exists, it pushes the five rank values in this
	 * order: wealth, star, popularity, daren, SNS. updateView runs even when the fetch returned
	 * null, so the header is redrawn from the old user.
	 */
	private void loadUser() {
		new SAsyncTask<Void, Void, YUser>(UserActivity.this,
				R.string.load_datas_waiting) {
			@Override
			protected boolean isHandleException() {
				return true;
			}

			public YUser doInBackground(FragmentActivity ctx, Void... params)
					throws JSONException {
				YUser result = UserModel.getUser(ctx, user.getUid());
				return result;
			}

			public void onPostExecute(FragmentActivity ctx, YUser result,
					Exception ex) {
				mPullToRefreshAttacher.setRefreshComplete();
				if (result != null) {
					user = result;
					idView.setText(getString(R.string.activity_user_zensalor_id)
							+ user.getZensalorId());
					if(rankAdapter != null){
						rankAdapter.setRankValue(new int[]{user.getWealth(),user.getStar(),user.getPopularity(),user.getDaren(),user.getSNS()});
					}
				}
				updateView();
			}
		}.execute();
	}

	public View getHeaderView() {
		return headerView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with no Intent are dropped here, even when resultCode is RESULT_OK.
		if (data == null) {
			return;
		}
		YUser u = null;
		switch (requestCode) {
		case REQUEST_USER:
			if (resultCode == RESULT_OK) {
				u = data.getParcelableExtra("user");
				if (u != null) {
					user = u;
					updateView();
				}
			}
			break;
		case REQUEST_STATUS:
			if (resultCode == RESULT_OK) {
				// initPhotoView swaps in a new status adapter but does not attach it. onResume
				// runs after onActivityResult, finds adapter equal to statusAdapter and attaches
				// the rebuilt tab.
				initPhotoView();
			}
			break;

		case REQUEST_GIFT:
			// Gift results take no action.
			break;
		case ISSUE:
			if (resultCode == RESULT_OK) {
				initPhotoView();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		checkedIdId = checkedId;
		switch (checkedId) {
		case R.id.activity_user_status_button:
			if (statusAdapter != null) {
				statusAdapter.clear();
				statusAdapter.setData(null);
				statusAdapter = null;
			}
			statusAdapter = null;
			// initPhotoView installs a new StatusAdapter, starts the page-1 fetch and creates the
			// status footer and executer when they don't exist, so statusAdapter is non-null after
			// this call.
			initPhotoView();
			if (statusAdapter == null) {
				System.out.println("111");
				statusAdapter = new StatusAdapter(this);
				new SAsyncTask<YUser, Void, List>(this) {
					public List doInBackground(FragmentActivity ctx,
							YUser... params) throws JSONException {
						List ss = StatusModel.getUserStatus(ctx,
								params[0], 1);
						return ss;
					}

					public void onPostExecute(FragmentActivity ctx, List result) {
						if (result != null) {
							System.out.println(result.size() + "result.size()");
							for (YStatus status : (List<YStatus>) result) {
								YUser sender = (YUser) status.getSender();
								System.out.println(sender.getDistance() + "user");
							}
							statuses = result;
							statusAdapter.setData(result);
							// The page-1 size is passed to reset so the executer can carry on
							// paging from there.
							statusloadMoreExecuter.reset(result == null ? 0 : result.size());
						}
					}
				}.execute(user);
			}
			if (statusloadMoreExecuter == null) {
				statusFooter = new LoadMoreView(this);
				statusloadMoreExecuter = new StatusLoadMoreExecuter(this, statusFooter);
			}
			// setAdapter runs at the end of this method, after the footer changes, so the list is
			// wrapped again with the current header and footers. The footer is taken off first so
			// it is not added once more on every selection.
			listView.removeFooterView(statusFooter);
			listView.addFooterView(statusFooter);
			if (footprintsFooter != null) {
				listView.removeFooterView(footprintsFooter);
			}
			adapter = statusAdapter;
			break;
		case R.id.activity_user_status_button2:
			// The album adapter is built and fetched only once, then reused on later selections.
			// Its fetch returns album counts rather than pages, so this tab has no footer.
			if (albumAdapter == null) {
				albumAdapter = new AlbumAdapter(this);
				new SAsyncTask<YUser, Void, List>(this) {
					public List doInBackground(FragmentActivity ctx,
							YUser... params) throws JSONException {
						List ss = StatusModel.getAlbumsCount(ctx,
								params[0].getUid());
						return ss;
					}

					public void onPostExecute(FragmentActivity ctx,
							List result) {
						albumAdapter.setData(result);
					}
				}.execute(user);
			}
			if (statusFooter != null) {
				listView.removeFooterView(statusFooter);
			}
			if (footprintsFooter != null) {
				listView.removeFooterView(footprintsFooter);
			}
			adapter = albumAdapter;
			break;
		case R.id.activity_user_status_button3:
			// Built and fetched once, then reused. The page-1 callback resets
			// footprintsloadMoreExecuter, which is created just below on the main thread before
			// that callback can run.
			if (footprintsAdapter == null) {
				footprintsAdapter = new ClubListAdapter(this);
				new SAsyncTask<YUser, Void, List>(this) {
					public List doInBackground(FragmentActivity ctx,
							YUser... params) throws JSONException {
						List ss = UserModel.getFootpoints(ctx,
								params[0].getUid(), 1);
						return ss;
					}

					public void onPostExecute(FragmentActivity ctx,
							List result) {
						footprintsAdapter.setData(result);
						footprintsloadMoreExecuter.reset(result == null ? 0 : result.size());
					}
				}.execute(user);
			}
			if (footprintsloadMoreExecuter == null) {
				footprintsFooter = new LoadMoreView(this);
				footprintsloadMoreExecuter = new FootloadMoreExecuter(this,
						footprintsFooter);
			}
			// Removing before adding keeps a single footprint footer however often the tab is
			// chosen.
			listView.removeFooterView(footprintsFooter);
			listView.addFooterView(footprintsFooter);

			if (statusFooter != null) {
				listView.removeFooterView(statusFooter);
			}
			adapter = footprintsAdapter;
			break;
		case R.id.activity_user_status_button4:
			if (statusFooter != null) {
				listView.removeFooterView(statusFooter);
			}
			if (footprintsFooter != null) {
				listView.removeFooterView(footprintsFooter);
			}
			// The life adapter is rebuilt on every selection and has no network fetch here.
			lifeAdapter = onCreateLifeAdapter();
			adapter = lifeAdapter;
			break;
		case R.id.activity_user_status_button5:
			if (statusFooter != null) {
				listView.removeFooterView(statusFooter);
			}
			if (footprintsFooter != null) {
				listView.removeFooterView(footprintsFooter);
			}
			// Rebuilt with the current user each time. loadUser later pushes fresh rank values
			// into whichever rank adapter exists.
			rankAdapter = new RankAdapter(this,user);
			adapter = rankAdapter;
			break;
		}
		// adapter stays null only when no tab has matched yet; the list then keeps whatever
		// adapter it had.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_avatar_imageview:
			Intent i = new Intent(this, PhotoBrowserActivity.class);
			// Opens the photo browser with a one-element Uri array holding the size-100 avatar
			// URL.
			Uri uri = Uri.parse(user.getAvatarUrl(100));
			i.putExtra("url", new Uri[] { uri });
			startActivity(i);
			break;
		case R.id.top_add:
			// follow
			if(TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())){
				YConn.showLoginDialog(this);
				return;
			}
			new SAsyncTask<Void, Void, Void>(this, v) {
				@Override
				protected Void doInBackground(FragmentActivity ctx,
						Void... params) {
					// isFollowMe works as the toggle. For example, if it is false, follow is sent
					// with true; the callback then sets it to true and updateView changes the
					// button text to the follow_yes string.
					UserModel.follow(ctx, user.getUid(),
							!user.isFollowMe());
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity ctx, Void result) {
					user.setIsFollowMe(!user.isFollowMe());
					updateView();
				}
			}.execute();
			break;
		case R.id.top_hi:
			// say hi
			if(TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())){
				YConn.showLoginDialog(this);
				return;
			}
			new SAsyncTask<Void, Void, Void>(this, v,
					R.string.load_top_image_hint) {
				@Override
				protected Void doInBackground(FragmentActivity ctx,
						Void... params) {
					UserModel.hi(ctx, user.getUid());
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity ctx, Void result) {
					Toast.makeText(ctx, R.string.hi_succ_hint,
							Toast.LENGTH_SHORT).show();
				}
			}.execute();
			break;
		case R.id.top_edit:
			// The login check runs twice before chat; the second one works on the copy that is
			// compared with the shown user.
			if(TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())){
				YConn.showLoginDialog(this);
				return;
			}
			YUser cacheUserSafe = YCache.getCacheUserSafe(this);
			if (TextUtils.isEmpty(cacheUserSafe.getUid())) {
				YConn.showLoginDialog(this);
				return;
			}
			// chat
			if (user.equals(cacheUserSafe)) {
				SToast.makeText(this, "\u4e0d\u5141\u8bb8\u4e0e\u81ea\u5df1\u804a\u5929", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, RoomActivity.class);
			intent.putExtra("user", (Parcelable) user);
			startActivity(intent);
			break;
		case R.id.top_gift:
			// send a gift
			YUser cacheUser = YCache.getCacheUser(this);
			if (TextUtils.isEmpty(cacheUser.getUid())) {
				YConn.showLoginDialog(this);
				return;
			} else {
				new SAsyncTask<Void, Void, YUser>(this) {
					public YUser doInBackground(FragmentActivity ctx,
							Void... params) throws JSONException {
						YUser result = UserModel.getUser(ctx,
								cacheUser.getUid());
						return result;
					}

					@Override
					public void onPostExecute(FragmentActivity ctx,
							YUser result) {
						Intent i = new Intent(ctx, GiftsShopActivity.class);
						i.putExtra("extra_me", (Parcelable) result);
						i.putExtra("user", (Parcelable) user);
						startActivityForResult(i, REQUEST_GIFT);
					}
				}.execute();
			}
			break;

		case R.id.top_complaint:
			// report user
			new SAsyncTask<Void, Void, Void>(this, v, R.string.load_datas_waiting) {

				@Override
				protected Void doInBackground(FragmentActivity ctx,
						Void... params) {
					String uid = user.getUid();
					ComModel.report(ctx, uid, 1, "",
							"\u4e3e\u62a5\u7528\u6237");
					return null;
				}

				@Override
				protected void onPostExecute(FragmentActivity ctx, Void result) {
					Toast.makeText(ctx, R.string.complaint_succ_hint,
							Toast.LENGTH_SHORT).show();
				}
			}.execute();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Detaches the list before the tab is rebuilt; the chosen adapter is attached again at the
		// end.
		listView.setAdapter(null);
		// These are separate identity checks, and null equals null. On the first resume adapter
		// and statusAdapter are both null, so the status tab is built. After that, adapter is
		// non-null and no later check matches a still-null adapter.
		if (adapter == statusAdapter) {
			onCheckedChanged(null, R.id.activity_user_status_button);
		}
		if (adapter == albumAdapter) {
			onCheckedChanged(null, R.id.activity_user_status_button2);
		}
		if (adapter == lifeAdapter) {
			onCheckedChanged(null, R.id.activity_user_status_button4);
		}
		if (adapter == rankAdapter) {
			onCheckedChanged(null, R.id.activity_user_status_button5);
		}
		if (adapter == footprintsAdapter) {
			onCheckedChanged(null, R.id.activity_user_status_button3);
		}
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
	}
	
	/**
	 * Pages through the shown user's statuses. A failure is recorded with setException and the
	 * page returns null, which the post step skips.
	 */
	class StatusLoadMoreExecuter extends LoadMoreExecuter {
		public StatusLoadMoreExecuter(Context ctx, LoadMoreView loadMoreView) {
			super(ctx, loadMoreView);
		}

		@Override
		protected List loadInBackground(Context ctx, Integer page) {

			try {
				return StatusModel.getUserStatus(ctx, user, page);
			} catch (Exception e) {
				setException(e);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onLoadMorePostExecute(List result) {
			if (result != null) {
				// New statuses go to both the shared list and the adapter, so pager indexes stay
				// in line with rows.
				statuses.addAll(result);
				statusAdapter.addAll(result);
			}
		}
	}

	/**
	 * Pages through the shown user's footprints the same way; later pages are appended only to the
	 * footprint adapter.
	 */
	class FootloadMoreExecuter extends LoadMoreExecuter {
		public FootloadMoreExecuter(Context ctx, LoadMoreView loadMoreView) {
			super(ctx, loadMoreView);
		}

		@Override
		protected List loadInBackground(Context ctx, Integer page) {

			try {
				return UserModel.getFootpoints(ctx, user.getUid(), page);
			} catch (Exception e) {
				setException(e);
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onLoadMorePostExecute(List result) {
			if (result != null) {
				footprintsAdapter.addAll(result);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted to adapter-relative indexes. A negative position is the header row;
		// any position at or past getCount() is the load-more footer row.
		position -= listView.getHeaderViewsCount();
		if (position < 0) {
			return;
		}
		switch (checkedIdId) {
		case R.id.activity_user_status_button:
			// A shifted position equal to the adapter count is the footer row, so tapping it loads
			// the next page instead of opening a status.
			if (position >= statusAdapter.getCount()) {
				statusloadMoreExecuter.load();
				return;
			}
			Intent i = new Intent(this, StatusPagerActivity.class);
			i.putExtra("index", position);
			// The cast needs the fetched list to be an ArrayList at run time. The pager receives
			// the whole list with the tapped index.
			i.putExtra("extra_statuses", (ArrayList) statuses);
			startActivityForResult(i, REQUEST_STATUS);
			break;
		case R.id.activity_user_status_button2:
			// Album rows: 0 opens the status albums and 1 opens the club albums, each given the
			// shown user.
			switch (position) {
			case 0:
				Intent albums = new Intent(this, StatusAblumsActivity.class);
				albums.putExtra("user", (Parcelable) user);
				startActivity(albums);
				break;
			case 1:
				Intent clubalbums = new Intent(this, ClubAblumsActivity.class);
				clubalbums.putExtra("user", (Parcelable) user);
				startActivity(clubalbums);
				break;
			}
			break;
		case R.id.activity_user_status_button3:
			if (position >= footprintsAdapter.getCount()) {
				footprintsloadMoreExecuter.load();
				return;
			}
			Intent go = new Intent(this, ClubListDetailActivity.class);
			// the list's own adapter still counts the header row
			go.putExtra("club", (Parcelable) ((Adapter) parent
					.getAdapter()).getItem(position + 1));
			startActivity(go);
			break;
		case R.id.activity_user_status_button4:
			// Life rows 0 to 4 open favorites, fans (extra_type 2), gifts, account and notepad;
			// the last two get no user extra.
			switch (position) {
			case 0:
				Intent public_favor = new Intent(this,
						com.calvitro.ui.activity.ClubFavorActivity.class);
				public_favor
						.putExtra("user", (Parcelable) user);
				startActivity(public_favor);
				break;
			case 1:
				Intent public_fans = new Intent(this,
						FriendsActivity.class);
				public_fans.putExtra("user", (Parcelable) user);
				public_fans.putExtra("extra_type", 2);
				
				startActivity(public_fans);
				break;
			case 2:
				Intent gift = new Intent(this, GiftsActivity.class);
				gift.putExtra("user", (Parcelable) user);
				startActivity(gift);
				break;
			case 3:
				Intent account = new Intent(this, AccountActivity.class);
				startActivity(account);
				break;
			case 4:
				Intent notepad = new Intent(this,
						com.calvitro.ui.activity.NotepadActivity.class);
				startActivity(notepad);
				break;
			}
			break;
		case R.id.activity_user_status_button5:
			// Any rank row opens the same rank and integral screen.
			Intent intent = new Intent(this, RankAndIntegralActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onClickListener(Fragment fragment, View view) {
		switch (view.getId()) {
		case 0:
			break;
		}
	}

	
	/**
	 * Replaces statusAdapter with a fresh one and fetches page 1 for the shown user, storing the
	 * result in statuses and resetting the executer. It sets adapter but neither attaches it nor
	 * adds the status footer; onCheckedChanged and onResume do that.
	 */
	private void initPhotoView(){
		statusAdapter = new StatusAdapter(this);
		new SAsyncTask<YUser, Void, List>(this) {
			public List doInBackground(FragmentActivity ctx,
					YUser... params) throws JSONException {
				List ss = StatusModel.getUserStatus(ctx,
						params[0],1);
				return ss;
			}

			public void onPostExecute(FragmentActivity ctx, List result) {
				// A null page-1 result leaves the new adapter empty and the old statuses list in
				// place.
				if (result != null) {
					statuses = result;
					statusAdapter.setData(result);
					statusloadMoreExecuter.reset(result == null ? 0: result.size());
				}

			}
		}.execute(user);
		if (statusloadMoreExecuter == null) {
			statusFooter = new LoadMoreView(this);
			statusloadMoreExecuter = new StatusLoadMoreExecuter(this, statusFooter);
		}
		if (footprintsFooter != null) {
			listView.removeFooterView(footprintsFooter);
		}
		adapter = statusAdapter;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Inflates the activity_user menu; its edit item is handled in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.activity_user, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Edit opens UserInfoActivity with the current user, and home acts as back. Returning true
		// marks every item as handled.
		switch (item.getItemId()) {
		case R.id.menu_edit:
			Intent edit = new Intent(this, UserInfoActivity.class);
			edit.putExtra("user", (Parcelable) user);
			startActivity(edit);
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return true;
	}

	/**
	 * Redraws the header from user. Two counters stored in YApplication decide when to clear image
	 * caches. Each call raises bigimagelimit until it exceeds bigimagemax, then clears the memory
	 * cache and resets the counter to 0. For example, with a max of 3, calls one to four raise it
	 * to 4 and the fifth call clears it. Each such clear also raises sdimage, and once sdimage
	 * passes sdimagemax the disc cache is cleared as well.
	 */
	protected void updateView() {
		if (YApplication.getbigimagelimit() > YApplication.getbigimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setbigimagelimit(0);

			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		} else {
			YApplication.setbigimagelimit(YApplication.getbigimagelimit() + 1);
		}
			imageLoader.displayImage(user.getCoverUrl(), coverView, ImageLoaderPartner.getOptions(R.drawable.default_background2), 
					 new ImageLoadingListener() {
									
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											
										}
									
										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason reason) {
											// Decoding and out-of-memory failures free the memory
											// cache; other failure types are ignored.
											switch (reason.getType()) {
							                case DECODING_ERROR:
							                	imageLoader.clearMemoryCache();
							                    break;
							                case OUT_OF_MEMORY:
							                	imageLoader.clearMemoryCache();
							                    break;
							            }
											
										}
									
										@Override
										public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
											
										}
									
										@Override
										public void onLoadingCancelled(String arg0, View arg1) {
											
										}
									});
		
		// The avatar review label is shown only on your own profile. State 1 hides it, states 2
		// and 3 show fixed labels, and other values leave it unchanged.
		if(user.getUid().equals(YCache.getCacheUser(this).getUid())){
			switch(user.getUploadAvatarState()){
			case 1:
				avaterCheck.setVisibility(View.INVISIBLE);
				break;
			case 2:
				avaterCheck.setVisibility(View.VISIBLE);
				avaterCheck.setText("\u5ba1\u6838\u4e2d");
				break;
			case 3:
				avaterCheck.setVisibility(View.VISIBLE);
				avaterCheck.setText("\u672a\u901a\u8fc7");
				break;
			}
		}
		
		// The same scheme runs on the imagelimit counter for the avatar and shares the sdimage
		// counter with the cover step.
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);

			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		} else {
			YApplication.setimagelimit(YApplication.getimagelimit() + 1);
		}
		imageLoader.displayImage(user.getAvatarUrl(100), avatarView, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason reason) {
				switch (reason.getType()) {
                case DECODING_ERROR:
                	imageLoader.clearMemoryCache();
                    break;
                case OUT_OF_MEMORY:
                	imageLoader.clearMemoryCache();
                    break;
            }
				
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				
			}
		});
		ageView.setText(String.valueOf(user.getAge()));
		ageView
				.setBackgroundResource(user.getGender() == 1 ? R.drawable.bg_age_boy
						: R.drawable.bg_age_girl);
		constellationView.setText(TypeUtils.constellation(this,
				user.getBirthday()));
		// A distance of 0 hides the view, replacing the fallback text set in onCreate.
		if (user.getDistance() != 0) {
			distanceView.setText(DistanceUtils.formatIntelligent(user
					.getDistance()));
			distanceView.setVisibility(View.VISIBLE);
		} else {
			distanceView.setVisibility(View.GONE);
		}

		// A last-online time of 0 hides the view.
		if (user.getLastTimeOnLine() != 0) {
			String time = TimeUtils.formatTimeFuzzy(this,
					user.getLastTimeOnLine(), "M-d HH:mm", user.getNow_Time());
			timeView.setText(getString(
					R.string.activity_user_last_time_format, time));
			timeView.setVisibility(View.VISIBLE);
		} else {
			timeView.setVisibility(View.GONE);
		}
		// The button text reflects isFollowMe, which the follow click flips after its request
		// returns.
		followBtn
				.setText(user.isFollowMe() ? R.string.activity_user_follow_yes
						: R.string.activity_user_follow_no);

	}

	@Override
	public void onDestroy() {
		// imageLoader is the library's shared instance, so stopping it affects the shared loader.
		// The footprint adapter's loader is stopped as well.
		if(imageLoader != null){
			imageLoader.stop();
		}
		if(footprintsAdapter != null){
			if(footprintsAdapter.imageLoader != null){
				footprintsAdapter.imageLoader.stop();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onRefreshStarted(View view) {
		loadUser();
	}
}
