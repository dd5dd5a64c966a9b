/*
 * Shows the profile of a YUser passed in the "user" extra. onCreate looks up the views and
 * refreshData fills them, converting coded fields to text through TypeUtils and loading the avatar
 * through ImageLoader. When the user's uid matches the cached logged-in user, an edit menu opens
 * MyInfoActivity for a result. The user it returns replaces the current one and the views are
 * refilled. Before each fill, refreshData updates two counters held in YApplication that decide
 * when to clear the image memory and disk caches.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.entity.YUser;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.YCache;

import java.text.SimpleDateFormat;

public class UserInfoActivity extends ChatBehaviorActivity {

	/**
	 * Never null after onCreate; replaced by the edited copy when MyInfoActivity returns
	 * RESULT_OK.
	 */
	private YUser user;
	private Context context = this;

	// 交友信息
	private ImageView avatarView;
	private TextView idView;
	private TextView nickNameView;
	private TextView genderView;
	private TextView birthdayView;
	private TextView heightView;
	private TextView weightView;
	private TextView locationView;
	private TextView homeView;
	private TextView introduceView;

	// 个人信息
	private TextView constellationView;
	private TextView bloodTypeView;
	private TextView hobbyView;
	private TextView tagView;

	private TextView professionView;
	private TextView educationalView;
	private TextView maritalStatusView;
	private TextView salaryMonthView;
	private TextView consumptionView;
	private TextView houseView;
	private TextView carView;
	private TextView petView;
	private TextView familyView;
	private TextView targetView;

	/**
	 * Set once in onCreate; it gates both the options menu and the edit action.
	 */
	private boolean isLocalUser;

	ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Request code that onActivityResult uses to recognise the MyInfoActivity result.
	 */
	private static final int REQUEST_MYINFO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_info);
		user = getIntent().getParcelableExtra("user");
		// Failing fast here lets refreshData and the menu code use user without null checks.
		if (user == null) {
			throw new RuntimeException("User is null");
		}
		getSupportActionBar().setTitle(user.getNickName());
		// Compares against the uid of the user held in YCache, the logged-in account.
		if (user.getUid().equals(YCache.getCacheUser(this).getUid())) {
			isLocalUser = true;
		}

		imageLoader = ImageLoader.getInstance();
		// Options built around the default avatar drawable, used by displayImage for the avatar.
		options = ImageLoaderPartner.getOptions(R.drawable.default_avatar);

		avatarView = (ImageView) findViewById(R.id.avatar);
		idView = (TextView) findViewById(R.id.id);
		nickNameView = (TextView) findViewById(R.id.nicknname);
		genderView = (TextView) findViewById(R.id.gender);
		birthdayView = (TextView) findViewById(R.id.birthday);
		heightView = (TextView) findViewById(R.id.height);
		weightView = (TextView) findViewById(R.id.weight);
		locationView = (TextView) findViewById(R.id.location);
		homeView = (TextView) findViewById(R.id.home);
		introduceView = (TextView) findViewById(R.id.introduce);

		constellationView = (TextView) findViewById(R.id.constellation);
		bloodTypeView = (TextView) findViewById(R.id.bloodType);
		hobbyView = (TextView) findViewById(R.id.hobby);
		tagView = (TextView) findViewById(R.id.tags);

		professionView = (TextView) findViewById(R.id.profession);
		educationalView = (TextView) findViewById(R.id.educationBackground);
		maritalStatusView = (TextView) findViewById(R.id.maritalStatus);
		salaryMonthView = (TextView) findViewById(R.id.salaryMonth);
		houseView = (TextView) findViewById(R.id.house);
		carView = (TextView) findViewById(R.id.car);
		petView = (TextView) findViewById(R.id.pet);
		familyView = (TextView) findViewById(R.id.family);
		targetView = (TextView) findViewById(R.id.target);

		// Called again from onActivityResult after an edit, so it must work on views that are
		// already filled.
		refreshData();
	}

	// 死机内存管理
	private void refreshData() {
		// Each call raises the memory counter until it exceeds its maximum, then clears the memory
		// cache and resets it to 0. For example, with a maximum of 5, calls one to six raise it
		// from 0 to 6 and the seventh clears. Each memory clear also either raises the disk
		// counter or, once that counter exceeds its own maximum, clears the disk cache and resets
		// it.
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
			public void onLoadingFailed(String arg0, View arg1, FailReason failReason) {
				// Out-of-memory and decoding failures clear the memory cache but do not retry, so
				// the avatar view keeps what the options give for a failure.
				switch (failReason.getType()) {
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					break;
				case DECODING_ERROR:
					imageLoader.clearMemoryCache();
					break;
				default:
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
		idView.setText(user.getZensalorId());
		nickNameView.setText(user.getNickName());
		genderView.setText(TypeUtils.gender(context, user.getGender()));
		// The "yyyy-M-d" pattern does not zero-pad, so 7 March 2001 shows as "2001-3-7".
		String birthdayString = new SimpleDateFormat("yyyy-M-d").format(user.getBirthday());
		birthdayView.setText(birthdayString);
		// Height and weight are inserted into the cm and kg format strings.
		heightView.setText(getString(R.string.cm, user.getHeight()));
		weightView.setText(getString(R.string.kg, user.getWeight()));
		String location = TypeUtils.city(context, user.getProvinceId(), user.getCityId());
		locationView.setText(location);
		String home = TypeUtils.city(context, user.getHomeProvinceId(), user.getHomeCityId());
		homeView.setText(home);
		introduceView.setText(user.getIntroduce());

		constellationView.setText(TypeUtils.constellation(context, user.getBirthday()));
		bloodTypeView.setText(TypeUtils.bloodType(context, user.getBloodType()));
		hobbyView.setText(user.getInterest());
		// This view is looked up here instead of in onCreate, so it is assigned before its first
		// use further down on every refresh.
		consumptionView = (TextView) findViewById(R.id.consumptionLevel);
		int[] tags = user.getTag();
		if (tags != null && tags.length > 0) {
			String[] tagNames = TypeUtils.tags(this, tags);
			StringBuilder sb = new StringBuilder();
			// Every name, including the last, is followed by "、"; two tags A and B become "A、B、".
			for (String tag : tagNames) {
				sb.append(tag);
				sb.append("、");
			}
			tagView.setText(sb.toString());
		} else {
			// A null or empty tag array shows a fixed placeholder string instead.
			tagView.setText(R.string.not_add_tags);
		}

		professionView.setText(TypeUtils.profession(context, user.getProfession()));
		educationalView.setText(TypeUtils.educationalBackground(context, user.getEducationalBackground()));
		maritalStatusView.setText(TypeUtils.maritalStatus(context, user.getMaritalStatus()));
		salaryMonthView.setText(TypeUtils.salary(context, user.getSalary()));
		consumptionView.setText(TypeUtils.consumptionView(context, user.getConsumptionView()));
		houseView.setText(TypeUtils.house(context, user.getHouse()));
		carView.setText(TypeUtils.car(context, user.getCar()));
		petView.setText(TypeUtils.pet(context, user.getPet()));
		familyView.setText(TypeUtils.family(context, user.getFamily()));
		targetView.setText(user.getPurposes());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data, including after a cancelled edit, the current user stays.
		if (data == null) {
			return;
		}

		switch (requestCode) {
		case REQUEST_MYINFO:
			if (resultCode == RESULT_OK) {
				// The edited user from MyInfoActivity replaces the shown one and all views are
				// refilled.
				user = data.getParcelableExtra("user");
				refreshData();
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops the image loader's pending work before the activity is torn down.
		if(imageLoader != null) {
			imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no menu, so other users' profiles get no edit entry.
		if (isLocalUser) {
			new MenuInflater(this).inflate(R.menu.myinfo, menu);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandle;
		switch (item.getItemId()) {
		// The action bar's up button behaves like the back key.
		case android.R.id.home:
			onBackPressed();
			isHandle = true;
			break;
		case R.id.menu_edit:
			if (isLocalUser) {
				Intent intent = new Intent(this, MyInfoActivity.class);
				// The cast picks the Parcelable overload of putExtra, which matches how onCreate
				// and onActivityResult read the "user" extra.
				intent.putExtra("user", (Parcelable) user);
				startActivityForResult(intent, REQUEST_MYINFO);
				isHandle = true;
			} else {
				isHandle = false;
			}
			break;
		default:
			isHandle = false;
			break;
		}
		return isHandle;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
