/*
 * Runs a chat room for either a one-to-one conversation or a group, chosen by whether the
 * launching intent carries a "user" or a "group" extra. Outgoing text, dynamic faces, pictures,
 * voice records and read receipts are not sent here: each is handed to ChatService as an intent
 * with an action string and the peer or group attached. The nested ChatListFragment loads the
 * newest messages through MessageLoader, reloads whenever the message table changes while it is
 * resumed, and prepends older pages on pull-to-refresh. Its dialog fragments copy, delete, hide or
 * resend single messages and clear a whole conversation. onResume and onPause switch notification
 * preferences so alerts are quieted while the room is in front, and a wake lock and wifi lock are
 * held from onCreate until onDestroy.
 */
package com.calvitro.ui.activity.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.MultiItemDialogFramgent;
import com.calvitro.app.RecordActivity;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SPullToRefreshListFragment;
import com.calvitro.dao.YProviderMetaData;
import com.calvitro.entity.Group;
import com.calvitro.entity.YMessage;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.model.GroupModel;
import com.calvitro.model.MsgModel;
import com.calvitro.model.UserModel;
import com.calvitro.service.chat.ChatService;
import com.calvitro.ui.activity.GroupDetailActivity;
import com.calvitro.ui.activity.PhotoBrowserActivity;
import com.calvitro.ui.activity.UserLocationMapActivity;
import com.calvitro.ui.activity.user.UserActivity;
import com.calvitro.ui.fragment.FaceListFragment;
import com.calvitro.ui.fragment.PickPhotoFragment;
import com.calvitro.utils.DistanceUtils;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.ScreenManager;
import com.calvitro.utils.StorageUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.rich.FaceEntry;
import com.calvitro.widget.rich.FaceFactory;
import com.calvitro.widget.rich.RichEditText;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The three callback interfaces let the input fragment, the face list and the photo picker route
 * user actions back here. One mode is active per instance: group is set only when no user extra
 * was passed.
 */
public class RoomActivity extends RecordActivity implements ChatInputFragment.CallBack, FaceListFragment.FaceCallback,
		PickPhotoFragment.CallBack {
    private static final String TAG = RoomActivity.class.getSimpleName();
    /**
     * Peer of a one-to-one chat; null in group mode and cleared again in onDestroy.
     */
    YUser otherUser;
	/**
	 * Non-null only in group mode, which is exactly what isGroup() tests.
	 */
	Group group;
	ChatInputFragment chatInputFragment;
	private ChatListFragment chatListFragmet;
	private TextView distanceText;
	/**
	 * Both locks are created lazily and reset to null after release, so a later acquireWakeLock
	 * builds fresh ones.
	 */
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;
	/**
	 * Assigned at the end of onCreate and read by onResume and onPause to decide the group
	 * notification mode.
	 */
	private PreferenceUtils pref;
	
	/**
	 * Returns this so code shaped like fragment code, including the anonymous tasks below, can
	 * call getActivity() to reach the activity.
	 */
	final RoomActivity getActivity(){
		return this;
	}

	/**
	 * Each lock is created and acquired only while its field is null, so repeated calls never
	 * acquire a second lock. The partial wake lock keeps the CPU running with the screen off, and
	 * the wifi lock keeps the radio awake, both tagged with the class's canonical name.
	 */
	private void acquireWakeLock() {
        if (wakeLock == null) {
            Log.d(TAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
        if (wifiLock== null) {
            Log.d(TAG, "Acquiring wifi lock");
            WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(getClass().getCanonicalName());
            wifiLock.acquire();
        }
    }

	/**
	 * Releases only a lock that is still held, then drops the reference so acquireWakeLock can
	 * create a new one.
	 */
	private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d(TAG, "Releasing wake lock");
            wakeLock.release();
            wakeLock = null;
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            Log.d(TAG, "Releasing wifi lock");
            wifiLock.release();
            wifiLock = null;
        }
    }
	
	/**
	 * Asks ChatService to send a read notice to otherUser, with a single space as the text extra.
	 * It is only called in one-to-one mode, because otherUser is null for groups.
	 */
	private void sendIsRead(){
		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_read");
		intent.putExtra("user", (Parcelable) otherUser);
		intent.putExtra("text", " ");
		startService(intent);
	}
	
	/**
	 * The distance label appears only in a one-to-one chat whose peer has a nonzero distance,
	 * formatted by DistanceUtils.formatIntelligent. Groups and a zero distance hide it. It runs
	 * once during onCreate and again after the peer's location arrives.
	 */
	final void updateUI() {
		if (isGroup()) {
			distanceText.setVisibility(View.GONE);	
		} else {
			if (otherUser.getDistance()!=0) {
				distanceText.setVisibility(View.VISIBLE);
				distanceText.setText(DistanceUtils.formatIntelligent(otherUser.getDistance()));
			}else{
				distanceText.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Joins the content of the first LIMITSIZE (20) adapter messages, each followed by "+++++".
	 * The loop walks the whole list but skips every index from 20 on. Example: contents "a", "b",
	 * "c" give "a+++++b+++++c+++++". A null adapter gives null. report() sends this string along
	 * with the complaint.
	 */
	public static String getDataByAdapte(ChatAdapter adapter){
		if (adapter!=null) {
			StringBuffer sb = new StringBuffer();
			List<YMessage> data = adapter.getData();
			for (int i = 0; i < data.size(); i++) {
				if (i<LIMITSIZE) {
					sb.append(data.get(i).getContent()).append("+++++");
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	/**
	 * Runs UserModel.getCurrentTime off the UI thread, then parses the reply as a JSON object on
	 * completion. A JSONException is printed and otherwise ignored.
	 */
	public void getCurrent(Context context) {
		new SAsyncTask<Void, Void, String>(getActivity()) {

			@Override
			protected String doInBackground(FragmentActivity activity, Void... params) {
				return UserModel.getCurrentTime(activity);
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, String result) {
				try {
					new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		}.execute();
	}
	/**
	 * Cap on how many messages getDataByAdapte includes.
	 */
	private static final int LIMITSIZE = 20;
	public boolean isGroup(){
		return group!=null;
	}
	/**
	 * When the input fragment's options panel is open, the first back press only closes it; the
	 * activity is left only when the panel is already hidden.
	 */
	@Override
	public void onBackPressed() {
		if (chatInputFragment.isOptionsViewShow()) {
			chatInputFragment.hideOptionsView();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * When voice playback ends, the adapter's clicked (playing) mark is cleared. This undoes the
	 * setItemClicked call made in ChatListFragment.onItemClick.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		 chatListFragmet.adapter.clearClicked();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room);
		// A "user" extra selects one-to-one mode. Only when it is absent is the "group" extra
		// read, and a missing group ends in a NullPointerException.
		otherUser =  getIntent().getParcelableExtra("user");
		if (otherUser==null) {
			group = getIntent().getParcelableExtra("group");
			getSupportActionBar().setTitle(group.getName());
			if (group==null) {
				throw new NullPointerException();
			}
		}else{
			getSupportActionBar().setTitle(otherUser.getNickName());	
		}
		// 启动的时候，判断是否初始化完毕
		if(!FaceFactory.HUAIHUAI_FILE.exists()){
			// 在后台初始化动态表情
				new AsyncTask<Void, Void, Void>()
				{
					// Shown as non-cancelable in onPreExecute and dismissed in onPostExecute, so
					// the screen is blocked while the dynamic faces are unpacked.
					AlertDialog dialog;
					protected void onPreExecute() {
						super.onPreExecute();
						dialog	= new AlertDialog.Builder(getActivity())
											.setMessage("初始化动态表情中...")
											.setCancelable(false)
											.show();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						FaceFactory.initDynamicFace(getActivity()) ;
						return null;
					}
					
					protected void onPostExecute(Void result)
					{
						super.onPostExecute(result);
						dialog.dismiss();
					}
				}.execute((Void) null) ;
			
		}
		// Must be looked up before the updateUI call further down, which dereferences it.
		distanceText = (TextView)findViewById(R.id.distance);
		FragmentManager manager = getSupportFragmentManager();
		// Existing fragments are looked up first so that after recreation the restored instances
		// are reused rather than added twice. commitAllowingStateLoss avoids an exception if state
		// was already saved.
		chatInputFragment = (ChatInputFragment) manager.findFragmentById(R.id.inputview);
		if (chatInputFragment==null) {
			chatInputFragment = ChatInputFragment.newInstance(otherUser, group);
			manager.beginTransaction().add(R.id.inputview, chatInputFragment).commitAllowingStateLoss();
		}
		chatListFragmet = (ChatListFragment) manager.findFragmentById(R.id.list);
		if (chatListFragmet==null) {
			chatListFragmet = ChatListFragment.newInstance(otherUser);
			// The target link lets the list fragment call ChatInputFragment.startPlayback when a
			// voice message is tapped.
			chatListFragmet.setTargetFragment(chatInputFragment, 0);
			manager.beginTransaction().add(R.id.list, chatListFragmet).commitAllowingStateLoss();  
		}
		// One-to-one only. The peer's location is fetched in the background, stored on otherUser,
		// turned into a distance, and pushed to the input fragment before the label is refreshed.
		// A read notice is also sent once per creation.
		if (!isGroup()) {
			new SAsyncTask<Void, Void, Location>(getActivity()) {
				@Override
				protected Location doInBackground(FragmentActivity activity, Void... params) throws JSONException {
					return UserModel.getUserLocation(activity, otherUser.getUid());
				}

				@Override
				protected void onPostExecute(FragmentActivity activity, Location result) {
					otherUser.setLatitude(result.getLatitude());
					otherUser.setLongitude(result.getLongitude());
					otherUser.updateDistance(activity);
					chatInputFragment.setUser(otherUser);
					updateUI();
				}
			}.execute();
			sendIsRead();
		}
		// This first refresh uses whatever distance the user object arrived with; the location
		// task above may update it later.
		updateUI();
		acquireWakeLock();
		pref = PreferenceUtils.getInstance(getApplicationContext());
		// Registers this screen with ScreenManager's activity stack. The application state is set
		// to 1 here and reset to 0 in onDestroy.
		ScreenManager.getScreenManager().pushActivity(this);
		YApplication.setState(1);
	}

	/**
	 * Forwards the face panel's delete key to the input fragment, which owns the edit text.
	 */
	@Override
	public void onDelete(View view) {
		chatInputFragment.onDelete(view);
	}

	/**
	 * Stops the adapter's image loader and recycles the shared static ChatAdapter.bit before the
	 * base teardown. Afterwards the locks are released, both mode references are cleared and the
	 * application state returns to 0.
	 */
	@Override
	protected void onDestroy() {
		if (chatListFragmet.adapter!=null&&chatListFragmet.adapter.imageLoader!=null) {
			chatListFragmet.adapter.imageLoader.stop();
		}
		if (ChatAdapter.bit!=null) {
			ChatAdapter.bit.recycle();
		}
		super.onDestroy();
		releaseWakeLock();
		otherUser=null;
		group=null;
		YApplication.setState(0);
	}

	@Override
	public void onFaceItemClick(FaceEntry entry) {
		String txt = entry.getText() ;
		if (entry.getFileName().startsWith("file://"))
		{
			onSendDynamicFace(txt) ;
		}else
		{
			chatInputFragment.onFaceItemClick(entry);	
		}
	}
	
	/**
	 * Only the home (up) item is handled, and it goes through onBackPressed so an open options
	 * panel closes first.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDown = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			isDown = true;
			break;
		}
		return isDown;
	}
	/**
	 * Restores notification settings on leaving the room. One-to-one chats always get notify and
	 * ring on with vibrate off. A group gets notify and ring off only when the stored value is
	 * "NG" and the stored group id matches this group. Example: value "NG" with a different group
	 * id falls through to notify on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (otherUser!=null) {
			PreferenceUtils.getInstance(getActivity()).setNotify(true).setRing(true).setVibrate(false).commit();
		}else{
			if (pref.getValue().equals("OK".trim())&&pref.getGroupId().equals(group.getId())) {
				PreferenceUtils.getInstance(getActivity()).setNotify(true).setRing(true).setVibrate(false).commit();
			}else if (pref.getValue().equals("NG".trim())&&pref.getGroupId().equals(group.getId())) {
				PreferenceUtils.getInstance(getActivity()).setNotify(false).setRing(false).setVibrate(false).commit();
			}else{
				PreferenceUtils.getInstance(getActivity()).setNotify(true).setRing(true).setVibrate(false).commit();
			}
		}
	}

	/**
	 * StorageUtils.saveBitmap stores the picked image first, and ChatService receives the saved
	 * file's path. Resending a picture also arrives here with the message's stored content URI.
	 */
	@Override
	public void onPhotoPick(Uri photoUri) {
		Uri uri = StorageUtils.saveBitmap(getActivity(), photoUri);
		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_picture");
		if (isGroup()) {
			intent.putExtra("group", group);
		}else{
			intent.putExtra("user", (Parcelable) otherUser);
		}
		intent.putExtra("file_path",uri.getPath());
		startService(intent);
	}

	/**
	 * Cancels notification id 1 and silences notify and ring while the room is visible. Vibrate
	 * stays on except for a group whose stored value is "NG" with a matching group id, where
	 * everything is off.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		NotificationManager notiManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		notiManager.cancel(1);
		if (otherUser!=null) {
			PreferenceUtils.getInstance(getActivity()).setNotify(false).setRing(false).setVibrate(true).commit();
		}else{
			if (pref.getValue().equals("OK")&&pref.getGroupId().equals(group.getId())) {
				PreferenceUtils.getInstance(getActivity()).setNotify(false).setRing(false).setVibrate(true).commit();
			}else if (pref.getValue().equals("NG")&&pref.getGroupId().equals(group.getId())) {
				PreferenceUtils.getInstance(getActivity()).setNotify(false).setRing(false).setVibrate(false).commit();
			}else {
				PreferenceUtils.getInstance(getActivity()).setNotify(false).setRing(false).setVibrate(true).commit();
			}
		}
	}

	/**
	 * The face URI travels in the "text" extra. This is called from onFaceItemClick and when a
	 * dynamic face is resent.
	 */
	public void onSendDynamicFace(String fileUri) 
	{
		Intent intent = new Intent(getActivity() , ChatService.class) ;
		intent.setAction("com.zensalor.action_send_dynamic_face");
		if (isGroup()) {
			intent.putExtra("group", group);
		}else{
			intent.putExtra("user", (Parcelable) otherUser);
		}
		intent.putExtra("text", fileUri);
		getActivity().startService(intent);
	}

	/**
	 * Sends the voice file's path, taken from the record URI, to ChatService.
	 */
	@Override
	public void onSendRecord(Uri recordUri) {
		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_record");
		if (isGroup()) {
			intent.putExtra("group", group);
		}else{
			intent.putExtra("user", (Parcelable) otherUser);
		}
		intent.putExtra("file_path", recordUri.getPath());
		startService(intent);
	}

	/**
	 * The empty-text toast applies only when an edit view is supplied. Resend passes null, so
	 * stored content is sent without that check. The input is cleared only after the service was
	 * started.
	 */
	@Override
	public void onSendText(RichEditText text,String sendText) {
		if (text!=null&&TextUtils.isEmpty(sendText)) {
			Toast.makeText(this, R.string.chat_send_empty, Toast.LENGTH_SHORT).show();
		}else{
			Intent intent = new Intent(this, ChatService.class);
			intent.setAction("com.zensalor.action_send_text");
			if (isGroup()) {
				intent.putExtra("group", group);
			}else{
				intent.putExtra("user", (Parcelable) otherUser);
			}
			intent.putExtra("text", sendText);
			startService(intent);
			if (text!=null) {
				text.setText("");
			}
		}
	}

	/**
	 * Shows the conversation and owns loading, paging, change observation and the per-message and
	 * menu actions. setRetainInstance keeps its fields, including page and adapter, across
	 * configuration changes.
	 */
	public static class ChatListFragment extends SPullToRefreshListFragment implements LoaderManager.LoaderCallbacks<List<YMessage>>,
			ChatAdapter.OnItemClickListener,ChatAdapter.OnItemLongClickListener {
		/**
		 * Created in onActivityCreated; RoomActivity also reads it in onCompletion and onDestroy.
		 */
		ChatAdapter adapter;
		YUser user;
		/**
		 * Read once from preferences in onCreate and passed to both the loader and the
		 * pull-to-refresh query, so both page the same filtered list.
		 */
		boolean isHide;
		/**
		 * A new observer is created in each onResume and unregistered in onPause, so changes are
		 * watched only while the fragment is resumed.
		 */
		private MessageObserver observer;
		/**
		 * The empty public constructor lets the framework re-create the fragment; data comes
		 * through arguments instead.
		 */
		public ChatListFragment() {
		}

		/**
		 * After confirmation, UserModel.addUserblack runs for the peer's uid in the background and
		 * a toast follows. It is reachable only in one-to-one chats, because the menu item is
		 * hidden for groups.
		 */
		private void addToBlacklist() {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.black_desc)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new SAsyncTask<Void, Void, Void>(getActivity()) {

								@Override
								protected Void doInBackground(FragmentActivity activity, Void... params) {
									UserModel.addUserblack(getActivity(), user.getUid());
									return null;
								}

								@Override
								protected void onPostExecute(FragmentActivity activity, Void result) {
									Toast.makeText(getActivity(), R.string.has_add_to_black, Toast.LENGTH_SHORT).show();
								}
							}.execute();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}
		
		/**
		 * Next older page for pull-to-refresh; onLoadFinished resets it to 1 because the loader
		 * always fetches page 0. Example: after a load page is 1; a pull that returns messages
		 * raises it to 2, while an empty result leaves it unchanged for the next pull.
		 */
		int page = 1;
		/**
		 * The peer goes into the arguments so it survives re-creation; it is null in group mode.
		 */
		public static ChatListFragment newInstance(YUser friend){
			ChatListFragment listFragmet = new ChatListFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("user", friend);
			listFragmet.setArguments(bundle);
			return listFragmet;
		}

		/**
		 * Loader 14 is the one created by initLoader in onResume; forceLoad re-runs its query.
		 */
		final void reload() {
			getLoaderManager().getLoader(14).forceLoad();
		}
		
		/**
		 * 举报
		 */
		private void report() {
			// Once confirmed, ComModel.report is called with the peer's uid in two arguments, the
			// code 2, and the first 20 message contents from getDataByAdapte.
			new AlertDialog.Builder(getActivity())
			.setMessage("确定要举报")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new SAsyncTask<Void, Void, Void>(getActivity()) {
						@Override
						protected Void doInBackground(FragmentActivity activity, Void... params) {
							ComModel.report(activity, user.getUid(), 2, user.getUid(),RoomActivity.getDataByAdapte(adapter));
							return null;
						}
						
						@Override
						protected void onPostExecute(FragmentActivity activity, Void result) {
							Toast.makeText(getActivity(), R.string.report_over, Toast.LENGTH_SHORT).show();
						}
					}.execute();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

		/**
		 * Stacking from the bottom with normal transcript mode keeps the newest message at the
		 * bottom and follows new items when the list is already scrolled there. The list stays
		 * hidden behind the progress view until the first load finishes.
		 */
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
			ListView listView = getListView();
			listView.setDivider(null);
			listView.setStackFromBottom(true);
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			adapter = new ChatAdapter(getActivity());
			adapter.setOnItemClick(this);
			adapter.setOnItemLongClick(this);
			setListAdapter(adapter);
			setListShown(false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// 横竖屏切换设备销毁数据问题，保留数据，提高性能
			setRetainInstance(true);
			setHasOptionsMenu(true);
			// The peer comes from the arguments set in newInstance; it is null for groups.
			user = getArguments().getParcelable("user");
			isHide = PreferenceUtils.getInstance(getActivity()).isHideMessages();
		}

		/**
		 * The loader is given the activity's group, the peer and the hide flag, together with the
		 * activity as its context.
		 */
		@Override
		public Loader<List<YMessage>> onCreateLoader(int id, Bundle args) {
			return new MessageLoader(getActivity(), user, ((RoomActivity) getActivity()).group,isHide);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.par8_start1, menu);
			// Blacklisting and reporting apply only to a single peer, so both items are hidden in
			// groups.
			if (((RoomActivity) getActivity()).isGroup()) {
				menu.findItem(R.id.add_blacklist).setVisible(false);
				menu.findItem(R.id.jubao_user).setVisible(false);
			}
		}

		/**
		 * A voice tap marks the item as playing and plays the content URI's path through the
		 * target input fragment. A location tap opens the map with coordinates, text and the
		 * sender's name. A picture tap collects every picture URI in adapter order and passes the
		 * position of the first one matching the tapped content. Example: pictures at rows 2, 5
		 * and 9 with row 5 tapped give three URIs and index 1. Other types do nothing.
		 */
		@Override
		public void onItemClick(View view,int position) {
			YMessage msg = adapter.getItem(position);
			switch (msg.getType()) {
			// 语音
			case YMessage.TYPE_VOICE:
				adapter.setItemClicked(position,true);
				((ChatInputFragment) getTargetFragment()).startPlayback(Uri.parse(adapter.getItem(position).getContent()).getPath());
				break;
			// 位置
			case YMessage.TYPE_LOCATION:
				Intent intent = new Intent(getActivity(), UserLocationMapActivity.class);
				intent.putExtra("lat", msg.getLatitude());
				intent.putExtra("lng", msg.getLongitude());
				intent.putExtra("text", msg.getContent());
				intent.putExtra("extra_title", msg.getSender().getNickName());
				startActivity(intent);
				break;
			// 图片
			case YMessage.TYPE_PICTURE:
				int size = adapter.getCount();
				List<Uri> data = new ArrayList<Uri>();
				int index = -1;
				for (int i = 0; i < size; i++) {
					YMessage m = adapter.getItem(i);
					if (m.getType() == YMessage.TYPE_PICTURE) {
						if (index==-1&&m.getContent().equals(msg.getContent())) {
							index = data.size();
						}
						data.add(Uri.parse(m.getContent()));
					}
				}
				Intent picIntent = new Intent(getActivity(), PhotoBrowserActivity.class);
				picIntent.putExtra("url", data.toArray(new Uri[]{}));
				if (index!=-1) {
					picIntent.putExtra("index", index);
				}
				startActivity(picIntent);
				break;
			}
		}

		/**
		 * Left empty because taps arrive through ChatAdapter's own OnItemClickListener instead.
		 */
		@Override
		protected void onItemClick(AdapterView l, View v, int position, long id) {
			
		}

		/**
		 * Picks a menu group index for MessageDialogFragment. Own messages with state 0 get 0
		 * (copy, delete, resend). Other messages get 1 (copy, delete) in a group or 2 (copy,
		 * delete, hide) in a one-to-one chat. Every branch assigns a type, so the dialog is shown
		 * and true is returned.
		 */
		@Override
		public boolean onItemLongClick(View view,int position) {
			boolean isHide = false;
			YMessage msg = adapter.getItem(position);
			YUser cacheUser = YCache.getCacheUser(getActivity());
			// 0：拷贝、删除、重发；1：拷贝、删除；2：拷贝、删除、隐藏
			int type = -1;
			if (((RoomActivity) getActivity()).isGroup()) {
				if (cacheUser.getUid().equals(msg.getSender().getUid())&&msg.getState()==0) {
					type = 0;
				}else{
					type = 1;
				}
			}else{
				if (cacheUser.getUid().equals(msg.getSender().getUid())&&msg.getState()==0) {
					type = 0;
				}else{
					type = 2;
				}
			}
			if (type!=-1) {
				MessageDialogFragment.newInstance(type, user, msg).show(getFragmentManager(), null);
				isHide = true;
			}
			return isHide;
		}

		/**
		 * Replaces the adapter data with the newest page and resets paging to 1. The list appears
		 * with animation only when the fragment is resumed.
		 */
		@Override
		public void onLoadFinished(Loader<List<YMessage>> loader,List<YMessage> data) {
			adapter.setData(data);
			page = 1;
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}
		

		/**
		 * Drops the adapter data so it no longer holds the loader's list.
		 */
		@Override
		public void onLoaderReset(Loader<List<YMessage>> loader) {
			adapter.setData(null);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean isDown = false;
			switch (item.getItemId()) {
			// Both the group and the peer are passed; the dialog picks one according to the
			// isGroup flag.
			case R.id.clear:
				ClearMessagesDialogFragment.newInstanec(((RoomActivity) getActivity()).isGroup(), ((RoomActivity) getActivity()).group, user)
						.show(getFragmentManager(), null);
				isDown = true;
				break;
			// 黑名单
			case R.id.add_blacklist:
				addToBlacklist();
				isDown = true;
				break;
			// 个人资料
			case R.id.person_profile:
				// 群详情
				if (((RoomActivity) getActivity()).isGroup()) {
					Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
					intent.putExtra("group", ((RoomActivity) getActivity()).group);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(), UserActivity.class);
					intent.putExtra("user", (Parcelable) user);
					startActivity(intent);
				}
				isDown = true;
				break;
			// 举报
			case R.id.jubao_user:
				report();
				isDown = true;
				break;
			}
			return isDown;
		}

		/**
		 * Stops observing, then clears the unread count of this conversation for the cached
		 * current user. Any playing mark is also cleared.
		 */
		@Override
		public void onPause() {
			super.onPause();
			getActivity().getContentResolver().unregisterContentObserver(observer);
			if (((RoomActivity) getActivity()).isGroup()) {
				GroupModel.clearUnread(getActivity(), YCache.getCacheUser(getActivity()).getUid(), ((RoomActivity) getActivity())
						.group.getId());
			} else {
				MsgModel.clearUnread(getActivity(), YCache.getCacheUser(getActivity()).getUid(), user.getUid());
			}

			adapter.clearClicked();

		}

		/**
		 * Fetches the page index held in page, from group or one-to-one messages, and prepends it
		 * at position 0. page advances only on a non-empty result. onRefreshComplete stops the
		 * pull indicator in every case.
		 */
		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			new SAsyncTask<Void, Void, List<YMessage>>(getActivity()) {
				@Override
				protected List<YMessage> doInBackground(FragmentActivity activity, Void... params) {
					return ((RoomActivity) getActivity()).isGroup() ? GroupModel.get20Messages(activity, page,
							YCache.getCacheUser(activity).getUid(), ((RoomActivity) getActivity()).group.getId()) : MsgModel
							.get20MessagesByUser(getActivity(), page, YCache.getCacheUser(getActivity()).getUid(), user
									.getUid(),isHide);
				}

				@Override
				protected void onPostExecute(FragmentActivity activity, List<YMessage> result) {
					super.onPostExecute(activity, result);
					adapter.addAll(0, result);
					if (result != null && !result.isEmpty()) {
						page++;
					}
					((PullToRefreshListView) getPullToRefreshListView()).onRefreshComplete();
				}
			}.execute();
		}

		/**
		 * Observes the group or message table URI, including descendant URIs, so any insert or
		 * delete there triggers reload. initLoader reuses loader 14 if it exists, and
		 * MessageLoader's onStartLoading forces a fresh query either way.
		 */
		@Override
		public void onResume() {
			super.onResume();
			observer = new MessageObserver(this, new Handler());
			Uri uri = ((RoomActivity) getActivity()).isGroup() ? YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI
					: YProviderMetaData.MessageTableMetaData.CONTENT_URI;
			getActivity().getContentResolver().registerContentObserver(uri, true, observer);
			getLoaderManager().initLoader(14, null, this);
		}

		/**
		 * The arguments carry the mode plus both group and user; only the one matching the isgroup
		 * flag is used.
		 */
		public static class ClearMessagesDialogFragment extends DialogFragment {

			public static ClearMessagesDialogFragment newInstanec(boolean isGroup,Group group,YUser user){
				ClearMessagesDialogFragment fragment = new ClearMessagesDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isgroup", isGroup);
				bundle.putParcelable("group", group);
				bundle.putParcelable("user", user);
				fragment.setArguments(bundle);
				return fragment;
			}
			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog dialog =  new AlertDialog.Builder(getActivity()).setMessage("确定要清空聊天记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming deletes every message of this conversation for the cached
						// current user. The observer then reloads the list.
						Group group = getArguments().getParcelable("group");
						YUser user = getArguments().getParcelable("user");
						if (getArguments().getBoolean("isgroup")) {
							GroupModel.deleteGroupMessages(getActivity(), YCache.getCacheUser(getActivity()).getUid(), group.getId());
						}else{
							MsgModel.deleteMessagesByUser(getActivity(), YCache.getCacheUser(getActivity()).getUid(), user.getUid());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				return dialog;
			}
			
		}

		/**
		 * Deletes one message by id from the group or one-to-one store, depending on the isgroup
		 * flag.
		 */
		public static class DeleteMessageDialogFragment extends DialogFragment {
			public static DeleteMessageDialogFragment newInstanec(boolean isGroup,YMessage msg) {
				DeleteMessageDialogFragment fragment = new DeleteMessageDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isgroup", isGroup);
				bundle.putParcelable("msg", msg);
				fragment.setArguments(bundle);
				return fragment;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage("确定要删除此信息？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						YMessage msg = getArguments().getParcelable("msg");
						if (getArguments().getBoolean("isgroup")) {
							GroupModel.deleteGroupMessage(getActivity(), msg.getId());
						} else {
							MsgModel.deleteMessageByUser(getActivity(), msg.getId());
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				return dialog;
			}

		}

		/**
		 * Menu groups are added in onCreate in the order 0 to 3. getCurrentIndex picks the one
		 * chosen by onItemLongClick, and getWhich turns the clicked row into an action id.
		 */
		public static class MessageDialogFragment extends MultiItemDialogFramgent {

			public static MessageDialogFragment newInstance(int type,YUser user,YMessage msg){
				MessageDialogFragment fragment = new MessageDialogFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("index", type);
				bundle.putParcelable("user", user);
				bundle.putParcelable("msg", msg);
				fragment.setArguments(bundle);
				return fragment; 
			}

			private YMessage msg;
			private YUser user;
			
			/**
			 * Reads the mode from the host activity rather than from the arguments.
			 */
			private boolean isGroup() {
				return ((RoomActivity) getActivity()).group != null;
			}
			
			@Override
			protected int getCurrentIndex() {
				return getArguments().getInt("index");
			}

			/**
			 * TargetApi covers the content ClipboardManager branch, which runs only on Honeycomb
			 * and later; older devices use the text ClipboardManager.
			 */
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (getWhich(which)) {
				// 拷贝
				case 0:
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(
								Context.CLIPBOARD_SERVICE);
						clipboard.setText(msg.getContent());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("text label", msg.getContent());
						clipboard.setPrimaryClip(clip);
					}
					break;
				// 删除
				case 1:
					DeleteMessageDialogFragment.newInstanec(isGroup(), msg).show(getFragmentManager(), null);
					break;
				// 隐藏或显示
				case 2:
					// Hiding applies only to one-to-one messages and toggles the current state.
					if (!isGroup()) {
						if (msg.isHide()) {
							MsgModel.showMessage(getActivity(), msg.getId());
						} else {
							MsgModel.hideMessage(getActivity(), msg.getId());
						}
					}
					break;
				// 重发
				case 3:
					// The old row is deleted first, then the content is sent again through the
					// activity's matching send method, so the resent message becomes a new row.
					if (isGroup()) {
						GroupModel.deleteGroupMessage(getActivity(), msg.getId());
					} else {
						MsgModel.deleteMessageByUser(getActivity(), msg.getId());
					}

					// 0：文字，4：动态表情，1：图片，2：语音
					switch (msg.getType()) {
					case YMessage.TYPE_TEXT:
						((RoomActivity) getActivity()).onSendText(null, msg.getContent());
						break;
					case YMessage.TYPE_DYNAMIC_FACE:
						((RoomActivity) getActivity()).onSendDynamicFace(msg.getContent());
						break;
					case YMessage.TYPE_PICTURE:
						((RoomActivity) getActivity()).onPhotoPick(Uri.parse(msg.getContent()));
						break;
					case YMessage.TYPE_VOICE:
						((RoomActivity) getActivity()).onSendRecord(Uri.parse(msg.getContent()));
						break;
					}
					break;
				}
			}
		  
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				// The hide item's label is fixed here from msg.isHide() at dialog creation.
				msg = getArguments().getParcelable("msg");
				user = getArguments().getParcelable("user");
				// 每组菜单项对应的操作：0 拷贝，1 删除，2 隐藏或显示，3 重发
				add(new int[] { 0, 1, 3 }, new String[] { "拷贝", "删除", "重发" });
				add(new int[] { 0, 1 }, new String[] { "拷贝", "删除" });
				add(new int[] { 0, 1, 2 }, new String[] { "拷贝", "删除", msg.isHide() ? "显示" : "隐藏" });
				add(new int[] { 0, 1, 2, 3 }, new String[] { "拷贝", "删除", msg.isHide() ? "显示" : "隐藏", "重发" });
			}

		}

		/**
		 * Always fetches page 0, the newest messages; older pages are added by onRefresh starting
		 * from page 1.
		 */
		static class MessageLoader extends ListAsyncTaskLoader<YMessage> {
			private Group group;
			private YUser user;
			private boolean isHide;

			public MessageLoader(Context context, YUser user, Group group,boolean isHide) {
				super(context);
				this.group = group;
				this.user = user;
				this.isHide = isHide;
			}

			/**
			 * 在线程中加载数据
			 */
			@Override
			protected List<YMessage> loadInBackground(Context context) {
				return ((RoomActivity) context).isGroup() ? GroupModel.get20Messages(context, 0, YCache.getCacheUser(context)
						.getUid(), group.getId()) : MsgModel.get20MessagesByUser(context, 0, YCache.getCacheUser(context).getUid(),
						user.getUid(),isHide);
			}
			/**
			 * 告诉加载器加载数据
			 */
			@Override
			protected void onStartLoading() {
				// forceLoad makes every start run a fresh query instead of only delivering an
				// earlier result.
				super.onStartLoading();
				forceLoad();
			}
		}

		/**
		 * Each change notification triggers fragment.reload(). The handler created in onResume
		 * delivers onChange on the main thread.
		 */
		static class MessageObserver extends ContentObserver {
			
			final ChatListFragment fragment;

			public MessageObserver(ChatListFragment fragment,Handler handler) {
				super(handler);
				this.fragment = fragment;
			}

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				fragment.reload();
			}

		}
	}

}
