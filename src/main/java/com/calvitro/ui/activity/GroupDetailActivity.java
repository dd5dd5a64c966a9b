/*
 * Shows one group's profile screen. onCreate takes the group from the launching intent and
 * prepares the views. It then fetches the group's details and, inside that task's callback, its
 * member list; bindView fills the screen and decides whether the current user is a member or the
 * owner (the member with tag 1). bindView then rebuilds the options menu, whose actions start
 * background calls for notification settings, stealth mode, dismissing and quitting, or open the
 * edit screen. The edit screen's result comes back through onActivityResult. Every avatar load
 * first updates the YApplication image counters, which can clear the image loader's memory and
 * disc caches.
 */
package com.calvitro.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.FailReason.FailType;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.Club;
import com.calvitro.entity.Group;
import com.calvitro.entity.Member;
import com.calvitro.entity.YUser;
import com.calvitro.model.GroupModel;
import com.calvitro.network.YConn;
import com.calvitro.ui.activity.chat.RoomActivity;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.ImageLoaderPartner;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组详细界面
 */
public class GroupDetailActivity extends ChatBehaviorActivity implements View.OnClickListener {
	
	/**
	 * Request code for the edit screen; onActivityResult only reacts to this code when the result
	 * is RESULT_OK.
	 */
	private final static int REQUEST_UPDATE_GROUP = 1;
	private SimpleDateFormat dateFormat = ((SimpleDateFormat) SimpleDateFormat.getDateInstance());
	
	/** 群组头像 */
	private ImageView groupAvatar;
	/** 群号 */
	private TextView idView;
	/** 距离 */
	private TextView distanceView;
	/** 地址 */
	private TextView clubName;
	/** 群主名称 */
	private TextView userName;
	/** 时间 */
	private TextView createTimeView;
	/** 简介 */
	private TextView introduceView;
	
	// 相册
	/** 布局容器 */
	private LinearLayout gallery;
	
	/**
	 * Stays null until bindView runs; bindView sets it to true when the owner's uid matches the
	 * cached user and forces it to false otherwise.
	 */
	private Boolean isMainUser;
	
	/** 进入聊天室对象 */
	Button enterButton;
	
	/**
	 * Set from the intent extra in onCreate and never replaced by the fetched copy, so menu
	 * actions, the chat intent and onActivityResult all work on this instance.
	 */
	Group group;
	
	ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Menu mMenu;
	/**
	 * 当前用户
	 */
	private YUser user;

	/**
	 * Only ever set to true, in bindView; while false, onCreateOptionsMenu adds no items and the
	 * enter button offers to apply instead of opening the chat.
	 */
	private boolean isMember;
	
	/**
	 * Fills every view from a group whose member list is already loaded, as done by
	 * selectGroupPeople. It must run on the UI thread after user is set, because membership is
	 * decided by comparing member uids with the cached user's uid.
	 */
	final void bindView(final Group group) {
		
		// Counter step before each image load: below the memory limit the counter is incremented.
		// Past it, the memory cache is cleared and that counter reset, and a second counter does
		// the same for the disc cache. With a max of 10, the eleventh call past the limit clears
		// memory.
		if(YApplication.getimagelimit() > YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache(); //清除缓存
			YApplication.setimagelimit(0);
			if(YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache(); //清除缓存
				YApplication.setsdimage(0);
			}else {
				YApplication.setsdimage(YApplication.getsdimage()+1);
			}
		}else {
			YApplication.setimagelimit(YApplication.getimagelimit()+1);
		}
		imageLoader.displayImage(group.getAvatar(),groupAvatar, options, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// Only decoding and out-of-memory failures clear the memory cache; the view then
				// keeps whatever the display options set for a failed load.
				FailType type = failReason.getType();
				switch (type) {
				case DECODING_ERROR:
					imageLoader.clearMemoryCache();
					break;
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					break;
				default:
					break;
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
		});
		
		idView.setText(group.getGroupNumber());
		distanceView.setText(DistanceUtils.formatIntelligent(group.getDistance()));
		Club club = group.getClub();
		if(club != null){
			clubName.setText(club.getName());
		}else{
			clubName.setText(group.getAddress());
		}
		// A single pass finds the owner (tag 1) and checks whether the cached user appears among
		// the members; if several members had tag 1, the last one would win.
		YUser mainUser = null;
		List<Member> members = group.getMember();
		for(Member member:members){
			if(member.tag == 1){
				mainUser = member.user;
				isMainUser = mainUser.getUid().equals(user.getUid());
			}
			if(member.user.getUid().equals(user.getUid())){
				isMember = true;
			}
		}
		// Gives isMainUser a definite false once binding has happened, so later menu code can
		// unbox it.
		if(isMainUser==null) isMainUser = false;
		// The Boolean tag stored here is what onClick casts to pick between opening the chat room
		// and showing the apply dialog.
		if(isMember){
			enterButton.setText("进入聊天");
			enterButton.setTag(true);
		}else{
			enterButton.setText("申请加入");
			enterButton.setTag(false);
		}
		// A group with no tag-1 member aborts binding here, after the button is already set but
		// before the name, date, introduction and gallery are filled.
		if(mainUser == null)
			throw new NullPointerException();
		userName.setText(mainUser.getNickName());
		// Uses its own pattern with a space between year and month, not the dateFormat field.
		SimpleDateFormat mydateFormat = new SimpleDateFormat("yyyy M-d");
		
		String date = mydateFormat.format(group.getCreateTime());
		createTimeView.setText(date);
		introduceView.setText(group.getIntroduce());
		// The gallery always holds 8 image slots built in onCreate. With 3 members, slots 0 to 2
		// show avatars and slots 3 to 7 become INVISIBLE, so they keep their space in the row.
		for(int i=0;i < 8;i++){
			ImageView imageView = (ImageView)gallery.getChildAt(i);
			if(i < members.size()){
				imageView.setVisibility(View.VISIBLE);
				
				//设置图片
				if(YApplication.getimagelimit() > YApplication.getimagemax()) {
					ImageLoader.getInstance().clearMemoryCache(); //清除缓存
					YApplication.setimagelimit(0);
					if(YApplication.getsdimage() > YApplication.getsdimagemax()) {
						ImageLoader.getInstance().clearDiscCache(); //清除缓存
						YApplication.setsdimage(0);
					}else {
						YApplication.setsdimage(YApplication.getsdimage()+1);
					}
				}else {
					YApplication.setimagelimit(YApplication.getimagelimit()+1);
				}
					imageLoader.displayImage(members.get(i).user.getAvatarUrl(100), imageView, options,new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							FailType type = failReason.getType();
							switch (type) {
							case DECODING_ERROR:
								imageLoader.clearMemoryCache();
								break;
							case OUT_OF_MEMORY:
								imageLoader.clearMemoryCache();
								break;
							default:
								break;
							}
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
					});
			}else{
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		// Rebuilds the action bar menu now that isMember and isMainUser are known.
		supportInvalidateOptionsMenu();
		
	}
	
	/**
	 * Sends the notification choice to the server (1 for on, 0 for off) and stores the outcome in
	 * preferences.
	 */
	final void colseGroup(final int online){
		new SAsyncTask<Void, Void, String>(GroupDetailActivity.this,
				R.string.connect_progress) {
			@Override
			protected String doInBackground(
					FragmentActivity context, Void... arg0) {
				return GroupModel.closeGroup(context, group.getId(),online);
			}
			
			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				try {
					JSONObject jobj = new JSONObject(result);
					int status = jobj.optInt("status");
					PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(context);
					// Notifications are stored as on only when on was requested and the server
					// replies with status 1. Any other combination, including a failed request,
					// stores ring, vibrate and notify as off and the group state as "NG".
					if(online == 1  && status == 1){
						preferenceUtils.setRing(true).setVibrate(true).setNotify(true).setGroup_State(group.getId(), "OK").commit();
					}else{
						preferenceUtils.setRing(false).setVibrate(false).setNotify(false).setGroup_State(group.getId(), "NG").commit();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This toast runs after the try block, so it appears even when the reply could not
				// be parsed.
				SToast.makeText(context,"设置成功！",Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
	
	/**
	 * Asks the server to dismiss the group, then closes this screen once the call returns.
	 */
	final void dismissGroup(){
		new SAsyncTask<Void, Void, Void>(GroupDetailActivity.this,
				R.string.connect_progress) {
			@Override
			protected Void doInBackground(
					FragmentActivity context, Void... arg0) {
				GroupModel.dismissGroup(context, group.getId());
				return null;
			}
			
			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				SToast.makeText(context,"解散成功！",Toast.LENGTH_SHORT).show();
				finish();
			}
		}.execute();
	}
	
	final GroupDetailActivity getActivity(){
		return GroupDetailActivity.this;
	}
	
	/**
	 * Asks the server through reportGroupMainUser; only a reply of exactly "1" counts as success.
	 */
	final void quitGroup(){
		new SAsyncTask<Void, Void, String>(GroupDetailActivity.this,
				R.string.connect_progress) {
			@Override
			protected String doInBackground(
					FragmentActivity context, Void... arg0) throws JSONException {
				return GroupModel.reportGroupMainUser(context, group.getId());
			}
			
			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				super.onPostExecute(context, result);
				try{
					if("1".equals(result)){
						// The group id must parse as a long to find the local chat room; a parse
						// failure lands in the catch below, and nothing is deleted or shown.
						long roomId = Long.parseLong(group.getId());
						GroupModel.deleteGroupMessage(context,roomId);
						SToast.makeText(context,"退出成功！",Toast.LENGTH_SHORT).show();
						finish();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * Loads the member list for the given group. On return it attaches the list, reveals the enter
	 * button and binds the views. The parameter shadows the field, so the fetched group is what
	 * gets bound.
	 */
	final void selectGroupPeople(final Group group){
		
		new SAsyncTask<Void, Void, List<Member>>(GroupDetailActivity.this,
				R.string.connect_progress) {
			@Override
			protected List<Member> doInBackground(
					FragmentActivity context, Void... arg0) throws JSONException {
				return GroupModel.getMember(context, group.getId(),1);
			}
			
			@Override
			protected void onPreExecute(FragmentActivity context) {
				super.onPreExecute(context);
			}
			
			@Override
			protected void onPostExecute(FragmentActivity context, List<Member> result) {
				super.onPostExecute(context, result);
				group.setMember(result);
				// The button becomes visible just before bindView gives it its Boolean tag in the
				// same UI-thread call, so a click can never find the tag unset.
				enterButton.setVisibility(View.VISIBLE);
				bindView(group);
			}
		}.execute();
	}
	
	/**
	 * Sends the visibility choice to the server (1 from the "在线" button, 0 from "隐身"), then closes
	 * this screen regardless of the reply.
	 */
	final void stealthGroup(final int tag){
		new SAsyncTask<Void,Void,Void>(GroupDetailActivity.this,
				R.string.connect_progress) {
			@Override
			protected Void doInBackground(
					FragmentActivity context, Void... arg0) {
				GroupModel.stealthGroup(context,group.getId(),tag);
				return null;
			}
			
			@Override
			protected void onPostExecute(FragmentActivity context, Void result) {
				super.onPostExecute(context, result);
				SToast.makeText(context,"设置成功！",Toast.LENGTH_SHORT).show();
				finish();
			}
			
		}.execute();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once the context is attached (an earlier read fails and caches an empty user),
		// still before any binding.
		user = YCache.getCacheUser(this);
		// Builds the layout, takes the group from the intent extra "group", and shows empty texts
		// until the network data arrives.
		setContentView(R.layout.activity_group_detail);

		group = getIntent().getParcelableExtra("group");

		imageLoader = ImageLoader.getInstance();
		options = ImageLoaderPartner.getOptions(R.drawable.default_head_w);
		dateFormat.applyPattern("yyyy-M-d");

		groupAvatar = (ImageView)findViewById(R.id.iv_user_avatar_image);
		idView = (TextView)findViewById(R.id.group_id);
		distanceView = (TextView)findViewById(R.id.tv_user_distance);
		clubName = (TextView)findViewById(R.id.tv_club_address);
		userName = (TextView)findViewById(R.id.tv_user_name);
		createTimeView = (TextView)findViewById(R.id.group_createTime);
		introduceView = (TextView)findViewById(R.id.tv_signature);
		gallery = (LinearLayout)findViewById(R.id.layout_gallery_preview);
		enterButton = (Button)findViewById(R.id.button_message);
		gallery.setOnClickListener(this);
		enterButton.setOnClickListener(this);

		idView.setText("");
		distanceView.setText("");
		clubName.setText("");
		userName.setText("");
		createTimeView.setText("");
		introduceView.setText("");

		// Converts dip to pixels and rounds by adding 0.5 before truncating. At a density of 1.5,
		// 32dp gives 48px slots and 4dp gives a 6px right margin.
		int screenScale = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics())+0.5f);
		int scalemargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics())+0.5f);
		// One LayoutParams object is shared by all 8 slots, with equal weight so the slots spread
		// across the row.
		LinearLayout.LayoutParams scalalayoutparams = new LinearLayout.LayoutParams(screenScale,screenScale);
		scalalayoutparams.rightMargin = scalemargin;
		scalalayoutparams.weight=1;
		for(int i = 0;i<8;i++){
			ImageView imageview = new ImageView(this);
			imageview.setVisibility(View.INVISIBLE);
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			gallery.addView(imageview,i,scalalayoutparams);
		}



		getSupportActionBar().setTitle(group.getName());


		// Chains two requests: group details first, then selectGroupPeople with the fetched group.
		// The enter button stays hidden until the member list has been bound.
		new SAsyncTask<Void, Void, Group>(this) {
			@Override
			protected Group doInBackground(
					FragmentActivity context, Void... arg0) throws JSONException {
				return GroupModel.getGroupDetail(context, group.getId());
			}

			@Override
			protected void onPreExecute(FragmentActivity context) {
				enterButton.setVisibility(View.INVISIBLE);
			}

			@Override
			protected void onPostExecute(FragmentActivity context, Group result) {
				super.onPostExecute(context, result);
				selectGroupPeople(result);
			}
		}.execute();

	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_UPDATE_GROUP:
			if(resultCode == RESULT_OK){
				if(YApplication.getimagelimit() > YApplication.getimagemax()) {
					ImageLoader.getInstance().clearMemoryCache(); //清除缓存
					YApplication.setimagelimit(0);
					if(YApplication.getsdimage() > YApplication.getsdimagemax()) {
						ImageLoader.getInstance().clearDiscCache(); //清除缓存
						YApplication.setsdimage(0);
					}else {
						YApplication.setsdimage(YApplication.getsdimage()+1);
					}
				}else {
					YApplication.setimagelimit(YApplication.getimagelimit()+1);
				}
				imageLoader.displayImage(data.getStringExtra("avatar"),groupAvatar, options, new ImageLoadingListener() {

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						FailType type = failReason.getType();
						switch (type) {
						case DECODING_ERROR:
							imageLoader.clearMemoryCache();
							break;
						case OUT_OF_MEMORY:
							imageLoader.clearMemoryCache();
							break;
						default:
							break;
						}
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
				Club club = data.getParcelableExtra("club");
				// When no club comes back, the address of the group field is shown instead, as
				// bindView does.
				if(club != null){
					clubName.setText(club.getName());
				}else{
					clubName.setText(group.getAddress());
				}
				introduceView.setText(data.getStringExtra("content"));
				group.setIntroduce(data.getStringExtra("content"));
				group.setAvatar(data.getStringExtra("avatar"));
				group.setClub(club);
				group.setName(data.getStringExtra("name"));
				getSupportActionBar().setTitle(data.getStringExtra("name"));
				group.setAvatar(data.getStringExtra("avatar"));
				group.setClub(club);
				group.setIntroduce(data.getStringExtra("content"));
			}
			break;
		}
	}
	
	@Override
	public void onClick(final View view) {
		switch(view.getId()){
		case R.id.button_message:

			// A user with no cached uid is sent to the login dialog before any join or chat
			// action.
			if(TextUtils.isEmpty(YCache.getCacheUserSafe(this).getUid())){
				YConn.showLoginDialog(GroupDetailActivity.this);
			}else{
				final EditText text = new EditText(this);
				if((Boolean)enterButton.getTag()){
					Intent roomIntent = new Intent(getActivity(),RoomActivity.class);
					roomIntent.putExtra("group",group);
					startActivity(roomIntent);

				}else{
					new AlertDialog.Builder(this).setTitle("加入理由").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									final String reason = text.getText().toString();
									// An empty reason only shows a toast; the dialog still closes
									// because an AlertDialog button dismisses it after its
									// listener runs.
									if(TextUtils.isEmpty(reason)){
										SToast.makeText(getActivity(), "请填写加入理由", Toast.LENGTH_SHORT).show();
									}else{
										// 点击“确认”后的操作
										new SAsyncTask<Void, Void, Void>(getActivity(),view,
												R.string.connect_progress) {
											@Override
											protected Void doInBackground(
													FragmentActivity context, Void... arg0) {
												GroupModel.ApplyGroup(context, group.getId(), reason);
												return null;
											}

											@Override
											protected void onPostExecute(FragmentActivity context, Void result) {
												// This callback does not call super.onPostExecute,
												// unlike the other tasks in this class.
												SToast.makeText(context, "已提交", Toast.LENGTH_SHORT).show();
											}
										}.execute();
									}
								}
							}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											dialog.dismiss();
										}
									}).setView(text).show();
				}
			}
			break;
		case R.id.layout_gallery_preview:
			Intent member = new Intent(this,MemberActivity.class);
			member.putExtra("group", group);
			startActivity(member);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		if(isMember){
			MenuInflater inflater = new MenuInflater(this);
			inflater.inflate(R.menu.group_detail, menu);
			mMenu = menu;
			// isMember is only set to true inside bindView, which also gives isMainUser a value,
			// so this branch covers a member whose owner status is still unknown.
			if(isMainUser == null){
				mMenu.findItem(R.id.action_group_edit).setVisible(false);
				mMenu.findItem(R.id.action_group_isopen).setVisible(false);
				mMenu.findItem(R.id.action_group_dismiss).setVisible(false);
				mMenu.findItem(R.id.action_group_other).setVisible(false);
				mMenu.findItem(R.id.action_group_quit).setVisible(false);
			}else if(isMainUser){
				mMenu.findItem(R.id.action_group_edit).setVisible(true);
				mMenu.findItem(R.id.action_group_isopen).setVisible(true);
				mMenu.findItem(R.id.action_group_dismiss).setVisible(true);
				mMenu.findItem(R.id.action_group_other).setVisible(false);
				mMenu.findItem(R.id.action_group_quit).setVisible(false);
			}else{
				mMenu.findItem(R.id.action_group_edit).setVisible(false);
				mMenu.findItem(R.id.action_group_isopen).setVisible(false);
				mMenu.findItem(R.id.action_group_dismiss).setVisible(false);
				mMenu.findItem(R.id.action_group_quit).setVisible(true);
			}
		}
		return true;
	}
	@Override
	public void onDestroy() {
		// Stops the shared image loader's pending tasks when the screen is destroyed.
		if (imageLoader != null) {
			imageLoader.stop();
		}
		super.onDestroy();
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean responded = true;
		switch(item.getItemId()){
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_group_notify_open:
			new AlertDialog.Builder(this).setMessage("关闭提醒后,收到群组信息没有声音与震动的提示。").setPositiveButton("开启",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击“确认”后的操作
							colseGroup(1);
						}
					}).setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									colseGroup(0);
								}
							}).show();
			break;
		case R.id.action_group_isopen:
			new AlertDialog.Builder(this).setMessage("是否隐身群组"+group.getName()).setPositiveButton("在线",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击“确认”后的操作
							stealthGroup(1);
						}
					}).setNegativeButton("隐身",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									stealthGroup(0);
								}
							}).show();
			break;
		case R.id.action_group_dismiss:
			new AlertDialog.Builder(this).setMessage("是否解散群组"+group.getName()).setPositiveButton(R.string.okBtn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击“确认”后的操作
							dismissGroup();
							// Runs right after dismissGroup starts its task, so the local messages
							// are deleted without waiting for the server reply.
							GroupModel.deleteGroupMessages(getActivity(),YCache.getCacheUser(getActivity()).getUid(),group.getId());
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.action_group_other:
			break;
		case R.id.action_group_edit:
			Intent intent = new Intent(this,GroupCreateActivity.class);
			intent.putExtra("group", group);
			// The result comes back to onActivityResult under REQUEST_UPDATE_GROUP.
			startActivityForResult(intent, REQUEST_UPDATE_GROUP);
			break;
		case R.id.action_group_quit:
			new AlertDialog.Builder(this).setMessage("是否退出群组"+group.getName()).setPositiveButton(R.string.okBtn,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// 点击“确认”后的操作
							quitGroup();
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							}).show();
			break;
		default:
			responded=false;
			break;
		}
		return responded;
	}
}
