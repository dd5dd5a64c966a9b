/*
 * Shows one form that either creates a group or edits an existing one, depending on whether a
 * "group" parcelable extra arrived in the intent. onCreate binds the views and, in edit mode,
 * fills them through updateUI. The form keeps its state in widgets and fields: the avatar path in
 * the avatar view's tag, the chosen club in selectClub's tag, and the verification choice in type.
 * The submit menu item runs updateGroup or createGroup, which check the same inputs, call
 * GroupModel inside an SAsyncTask and finish with RESULT_OK. Clubs are picked through
 * GroupAndClubActivity with startActivityForResult, and photos through a PickPhotoFragment that
 * reports back in onPhotoPick.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Club;
import com.calvitro.entity.Group;
import com.calvitro.model.GroupModel;
import com.calvitro.ui.fragment.PickPhotoFragment;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.widget.SToast;

import java.io.UnsupportedEncodingException;

public class GroupCreateActivity extends ChatBehaviorActivity implements
		PickPhotoFragment.CallBack, OnClickListener, TextWatcher {

	/**
	 * Request code for the club picker; onActivityResult matches replies against it.
	 */
	private static final int RESULT_SELECT_CLUB = 1;

	private EditText name, content;
	private ImageView avatar;
	private Button need, unneed;
	private TextView selectClub;
	private TextView contentTips;
	int type = 1;// 0:无需验证 1：需要验证[默认]
	String addr;// 签到地址
	private PickPhotoFragment pickPhotoFragment;
	Group group;// 群资料修改
	/**
	 * Starts false and becomes true only in onPhotoPick; it is passed unchanged to
	 * GroupModel.groupUpdate together with the avatar tag, which then holds a local file path
	 * instead of the group's stored avatar value.
	 */
	boolean isUpdateGroupAvatar;// 是否修改群头像
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isUpdate;
	private int limit = 0;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_group_create);
		final com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle("创建普通群");

		name = (EditText) findViewById(R.id.name);
		content = (EditText) findViewById(R.id.content);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (EditText) findViewById(R.id.name);
		need = (Button) findViewById(R.id.need);
		unneed = (Button) findViewById(R.id.unneed);
		selectClub = (TextView) findViewById(R.id.selectClub);
		contentTips = (TextView) findViewById(R.id.contentTips);

		// Null when the activity was opened to create a group; each later choice between creating
		// and editing tests this field.
		group = getIntent().getParcelableExtra("group");

		avatar.setOnClickListener(this);
		need.setOnClickListener(this);
		unneed.setOnClickListener(this);
		selectClub.setOnClickListener(this);
		content.addTextChangedListener(this);

		// In edit mode the tag is set to the stored avatar, so validation passes without a new
		// photo; in create mode it stays null, so createGroup rejects submission until a photo is
		// picked.
		if (group != null) {// 资料修改
			actionBar.setTitle("群资料修改");
			updateUI(group);
			avatar.setTag(group.getAvatar());
			need.setSelected(group.isNeedVerify());
			unneed.setSelected(!group.isNeedVerify());
			isUpdateGroupAvatar = false;
		} else {
			need.setSelected(true);
			unneed.setSelected(false);
			avatar.setTag(null);
		}

	}

	/**
	 * Copies a group's name, introduction, avatar, club and verification setting into the form,
	 * and also sets type, which otherwise keeps its default of 1.
	 */
	private void updateUI(Group g) {
		imageLoader = ImageLoader.getInstance();
		name.setText(g.getName());
		content.setText(g.getIntroduce());

		options = ImageLoaderPartner.getOptions(R.drawable.defaultimage);
		//判断锁
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			// Reached only when the memory counter is above its maximum: the memory cache is
			// cleared and the counter restarts at 0.
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			
			//强制回收  磁盘缓存
			if (YApplication.getsdimage()>YApplication.getsdimagemax()) {
				// Each memory clear either clears the disc cache, once the disc counter is above
				// its own maximum, or adds one to that counter.
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			}else{
				YApplication.setsdimage(YApplication.getsdimage()+1);
			}
		} else {
			// At or below the maximum, each call only counts one more load; with a maximum of 5
			// and the counter at 0, six calls raise it to 6 and the seventh clears the memory
			// cache.
			YApplication.setimagelimit(YApplication.getimagelimit() + 1);
		}

		imageLoader.displayImage(g.getAvatar(), avatar, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Out-of-memory and decoding failures both clear the memory cache; all
						// other failure types are ignored.
						switch (failReason.getType()) {

						case OUT_OF_MEMORY:

							imageLoader.clearMemoryCache();

							break;
						case DECODING_ERROR:

							imageLoader.clearMemoryCache();

							break;

						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});

		selectClub.setText(g.getClub().getName());
		selectClub.setTag(g.getClub());
		// Sets type as well as the buttons, so a submit without touching them sends the group's
		// current verification setting.
		if (g.isNeedVerify()) {
			need.setSelected(true);
			unneed.setSelected(false);
			type = 1;
		} else {
			need.setSelected(false);
			unneed.setSelected(true);
			type = 0;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.creategroup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true for the items handled here and false for any other item, so those reach the
		// framework.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.submit:
			if (group != null) {
				updateGroup();
			} else {
				createGroup();
			}
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * 创建分组
	 */
	private void createGroup() {
		final String groupName = name.getText().toString();
		final String groupContent = content.getText().toString();
		// The tag holds either a picked photo path or, in edit mode, the stored avatar; a null tag
		// fails the avatar check below.
		final String groupAvatar = (String) avatar.getTag();
		// Null when no club has been picked.
		final Club club = (Club) selectClub.getTag();
		// These checks are repeated in updateGroup and should stay identical. Names of more than 10
		// characters are rejected.
		if (TextUtils.isEmpty(groupName)) {
			SToast.makeText(this, "群昵称不能为空！", Toast.LENGTH_SHORT).show();
		} else if (groupName.length() > 10) {
			SToast.makeText(this, "群昵称不能大于10个字符！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupContent)) {
			SToast.makeText(this, "群简介不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupAvatar)) {
			SToast.makeText(this, "群头像不能为空！", Toast.LENGTH_SHORT).show();
		} else {

			final String clubId;

			// Without a club, the group is sent with an empty address and club id "0".
			if (club != null) {
				addr = club.getName();
				clubId = club.getClubId();
			} else {
				addr = "";
				clubId = "0";
			}

			// Runs the GroupModel call in the task's doInBackground; onPostExecute sets RESULT_OK
			// without data, so the caller learns only that a group was created.
			new SAsyncTask<Void, Void, Void>(GroupCreateActivity.this,
					R.string.waiting) {
				@Override
				protected Void doInBackground(FragmentActivity context,
						Void... params) throws UnsupportedEncodingException {
					GroupModel.createGroup(context, groupName, groupContent,
							addr, type, clubId, groupAvatar);
					return null;
				}

				@Override
				protected void onPostExecute(final FragmentActivity context,
						final Void result) {
					super.onPostExecute(context, result);
					setResult(Activity.RESULT_OK);
					finish();
					SToast.makeText(context, "群组创建成功！", Toast.LENGTH_SHORT)
							.show();
				}
			}.execute();
		}
	}

	@Override
	public void onDestroy() {
		// imageLoader is set only in updateUI, so in create mode it is null and nothing is
		// stopped.
		if (imageLoader != null) {
			imageLoader.stop();
		}
		super.onDestroy();
	}

	/**
	 * 更新分组
	 */
	private void updateGroup() {
		final String groupName = name.getText().toString();
		final String groupContent = content.getText().toString();
		final String groupAvatar = (String) avatar.getTag();
		final Club club = (Club) selectClub.getTag();
		if (TextUtils.isEmpty(groupName)) {
			SToast.makeText(this, "群昵称不能为空！", Toast.LENGTH_SHORT).show();
		} else if (groupName.length() > 10) {
			SToast.makeText(this, "群昵称不能大于10个字符！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupContent)) {
			SToast.makeText(this, "群简介不能为空！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupAvatar)) {
			SToast.makeText(this, "群头像不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			final String clubId;
			if (club != null) {
				addr = club.getName();
				clubId = club.getClubId();
			} else {
				addr = "";
				clubId = "0";
			}
			new SAsyncTask<Void, Void, Void>(GroupCreateActivity.this,
					R.string.waiting) {
				@Override
				protected Void doInBackground(FragmentActivity context,
						Void... params) throws UnsupportedEncodingException {
					// group is non-null here because onOptionsItemSelected calls updateGroup only
					// in edit mode.
					GroupModel.groupUpdate(context, group.getId(), groupName,
							groupContent, type, clubId, groupAvatar,
							isUpdateGroupAvatar);
					return null;
				}

				@Override
				protected void onPostExecute(final FragmentActivity context,
						final Void result) {
					super.onPostExecute(context, result);

					// Hands the submitted values back in the result extras under the keys name,
					// content, avatar and club.
					final Intent intent = new Intent();
					intent.putExtra("name", groupName);
					intent.putExtra("content", groupContent);
					intent.putExtra("avatar", groupAvatar);
					intent.putExtra("club", club);
					setResult(RESULT_OK, intent);
					finish();
					SToast.makeText(context, "修改成功！", Toast.LENGTH_SHORT).show();
				}
			}.execute();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// beforeTextChanged shows the length before the edit, and onTextChanged, which runs next,
		// overwrites it with the new length, so the counter ends up matching the text; the 60 is
		// only displayed and is not enforced here.
		int size = content.getText().length();
		contentTips.setText(size + "/60");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int size = content.getText().length();
		contentTips.setText(size + "/60");
	}

	@Override
	public void onClick(final View v) {
		// need and unneed act as a two-button choice: each click selects one, clears the other and
		// sets type to 1 or 0.
		switch (v.getId()) {
		case R.id.avatar:
			showPickPhotoDialog();
			break;
		case R.id.need:
			need.setSelected(true);
			unneed.setSelected(false);
			type = 1;
			break;
		case R.id.unneed:
			need.setSelected(false);
			unneed.setSelected(true);
			type = 0;
			break;
		case R.id.selectClub:
			// The picked club comes back in onActivityResult under RESULT_SELECT_CLUB.
			startActivityForResult(new Intent(this, GroupAndClubActivity.class),
					RESULT_SELECT_CLUB);
			break;
		}
	}

	/**
	 * 显示拍照和从相册选择头像对话框
	 */
	private void showPickPhotoDialog() {
		// The fragment is created once and reused; removing it before adding it in the same
		// transaction lets a later tap show the same instance again even while it is still
		// attached.
		if (pickPhotoFragment == null) {
			pickPhotoFragment = PickPhotoFragment.newInstance(200, 200, true,
					false);
		}
		getSupportFragmentManager().beginTransaction()
				.remove(pickPhotoFragment).add(pickPhotoFragment, null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onPhotoPick(final Uri uri) {
		if (uri != null) {
			// Clearing with null first makes the ImageView reload even when the new uri equals the
			// previous one, because setImageURI skips an unchanged uri.
			avatar.setImageURI(null);
			avatar.setImageURI(uri);
			// The file path in the tag both passes the avatar check and is the value createGroup
			// and updateGroup send.
			avatar.setTag(uri.getPath());
			isUpdateGroupAvatar = true;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_SELECT_CLUB:
			// Only a RESULT_OK reply replaces the club; backing out of the picker keeps the
			// earlier choice.
			if (resultCode == RESULT_OK) {
				final Club club = data.getParcelableExtra("club");
				selectClub.setText(club.getName());
				selectClub.setTag(club);
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// Only logs the new orientation before passing the change on to the superclass.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏

			System.out.println("横屏");
		} else { // 竖屏

			System.out.println("坚屏");
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}
}
