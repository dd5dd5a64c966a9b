/*
 * The signed-in user's own profile screen, built on UserActivity. onCreate puts the cached user on
 * the intent before the superclass runs. It then moves the list into a new RelativeLayout with a
 * floating create button in the bottom-right corner. Tapping the cover opens a photo picker, whose
 * onPhotoPick callback uploads the image in the background, reads the "img" URL and updates the
 * cover. Tapping the create button plays a scale animation and, only when that ends, starts
 * IssueActivity for a result.
 */
package com.calvitro.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.AnimationListenerAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.StatusModel;
import com.calvitro.ui.activity.IssueActivity;
import com.calvitro.ui.fragment.PickPhotoFragment;
import com.calvitro.ui.fragment.PickPhotoFragment.CallBack;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MineActivity extends UserActivity implements CallBack {
	private static final int ISSUE = 6;
	private PickPhotoFragment pickPhotoFragment;
	private ImageView coverView;

	/**
	 * Returns this activity so that the anonymous animation listener can build its Intent from it.
	 */
	final Context getaActivity() {
		return this;
	}

	private void showPickPhotoDialog() {
		// The picker fragment is created once and reused on every later tap.
		if (pickPhotoFragment == null)
			pickPhotoFragment = PickPhotoFragment.newInstance(640, 640, true,
					false);
		// Removing and re-adding the same instance in one transaction lets it be shown again after
		// an earlier showing. commitAllowingStateLoss lets the commit go through even after the
		// activity state is saved.
		getSupportFragmentManager().beginTransaction()
				.remove(pickPhotoFragment).add(pickPhotoFragment, null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_user_cover:
			showPickPhotoDialog();
			break;
		case R.id.yc_new_entrance:
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fab_scale_up);
			anim.setAnimationListener(new AnimationListenerAdapter() {
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					// The activity starts only when the animation finishes, so the tap feedback
					// plays in full first.
					Intent intent = new Intent(getaActivity(), IssueActivity.class);
					intent.putExtra("ww", 0);
					startActivityForResult(intent, ISSUE);
				}
			});
			v.startAnimation(anim);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate so the "user" extra is already on the intent when the
		// superclass sets up.
		getIntent().putExtra("user", (Parcelable) YCache.getCacheUser(this));
		super.onCreate(savedInstanceState);
		coverView = (ImageView) getHeaderView().findViewById(R.id.iv_user_cover);
		coverView.setOnClickListener(this);
		ListView listView = (ListView) findViewById(android.R.id.list);
		// The list is detached from its old parent so that it can be re-hosted inside bodyWrapper.
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		parent.removeViewAt(index);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// yc_body is removed from its parent. The wrapper is then appended last in that same
		// parent, with height 0 and weight 1, so it fills the space left over in a LinearLayout.
		View body = findViewById(R.id.yc_body);
		parent = (ViewGroup) body.getParent();
		index = parent.indexOfChild(body);
		parent.removeViewAt(index);
		RelativeLayout bodyWrapper = new RelativeLayout(this);
		LinearLayout.LayoutParams lp_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
		lp_.weight = 1;
		ImageView imageView = new ImageView(this);
		imageView.setId(R.id.yc_new_entrance);
		imageView.setOnClickListener(this);
		imageView.setImageResource(R.drawable.fb_ic_create);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		// This converts 10 dp to pixels and rounds by adding 0.5 before truncating. At density 3.0
		// that is 30.5, truncated to 30 px.
		int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()) + 0.5f);
		rlp.rightMargin = rlp.bottomMargin = margin;
		bodyWrapper.addView(listView, lp);
		bodyWrapper.addView(imageView, rlp);
		parent.addView(bodyWrapper, lp_);
	}

	@Override
	protected LifeAdapter onCreateLifeAdapter() {
		// Passing true means every life row is listed, not just the first three.
		return new LifeAdapter(this, true);
	}

	@Override
	public void onPhotoPick(final Uri uri) {
		// A null uri, for example when no photo is picked, does nothing.
		if (uri != null) {
			new SAsyncTask<Void, Void, String>(this, R.string.uploading) {
				@Override
				protected String doInBackground(FragmentActivity host,
						Void... args) throws UnsupportedEncodingException,
						JSONException {
					// The uri's path is used directly as a file path.
					File file = new File(uri.getPath());
					String result = StatusModel.upLoadImage(host, file);
					JSONObject object = new JSONObject(result);
					// getString throws JSONException when "img" is missing, which doInBackground
					// declares.
					String url = object.getString("img");
					return url;
				}

				protected void onPostExecute(FragmentActivity host, String url) {
					// The success toast shows before url is checked, and the cover changes only
					// when a URL came back.
					SToast.makeText(host, R.string.upload_success,
							Toast.LENGTH_SHORT).show();
					if (url != null) {
						user.setCoverUrl(url);
						updateView();
					}
				}
			}.execute((Void[])null);
		}
	}

}
