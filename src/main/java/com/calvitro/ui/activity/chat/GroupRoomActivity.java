/*
 * Runs one chat room screen: a message list fragment and an input fragment share this activity,
 * and each outgoing message becomes an intent handed to ChatService. The room is a group chat when
 * the "group" intent extra is present; both fragments read the activity's group field by casting
 * getActivity(), and that decides which table is queried and whether the target extra is the group
 * or the other user. The list shows its newest page through loader 14, which is started in
 * onResume and forced to reload by a ContentObserver whenever the message table changes; pulling
 * down prepends older pages. A partial wake lock and a Wi-Fi lock are taken in onCreate and given
 * back in onDestroy.
 */
package com.calvitro.ui.activity.chat;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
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
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of the input, face list and photo picker fragments; each send method
 * builds a ChatService intent that carries the group when isGroup() is true and otherUser
 * otherwise.
 */
public class GroupRoomActivity extends RecordActivity implements
		ChatInputFragment.CallBack , FaceListFragment.FaceCallback,
		PickPhotoFragment.CallBack {

    private static final String TAG = GroupRoomActivity.class.getSimpleName();


	/**
	 * Found by id in onCreate and added only when absent; onCompletion and onDestroy reach into
	 * its adapter directly.
	 */
	private ChatListFragment chatListFragmet;
	/**
	 * Set as the list fragment's target fragment, so voice clicks in the list reach its
	 * startPlayback.
	 */
	private ChatInputFragment chatInputFragment;

	/**
	 * Shows the conversation in a pull-to-refresh list: the newest page comes from loader 14,
	 * older pages are put at the top by onRefresh, and an observer registered only while resumed
	 * reloads the loader when stored messages change.
	 */
	public static class ChatListFragment extends SPullToRefreshListFragment
			implements LoaderManager.LoaderCallbacks<List<YMessage>>,
			ChatAdapter.OnItemClickListener, ChatAdapter.OnItemLongClickListener {
		/**
		 * Taken from the "user" argument; used for one-to-one queries, blacklisting, reporting and
		 * the profile screen.
		 */
		YUser user;
		/**
		 * Read once in onCreate from preferences and passed to every one-to-one query.
		 */
		boolean isHide;
		/**
		 * Next page index for pull-to-refresh; the loader always reads page 0, so onLoadFinished
		 * resets this to 1 and each non-empty older page adds one, e.g. after two successful pulls
		 * it is 3.
		 */
		int page = 1;
		ChatAdapter adapter;
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			setHasOptionsMenu(true);
			
			ListView listViewspinner = getListView();
			
			// Stacking from the bottom with normal transcript mode keeps the newest messages at
			// the bottom and scrolls down on new items only while the last row is already visible.
			listViewspinner.setDivider(null);
			
			listViewspinner.setStackFromBottom(true);
			listViewspinner.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			adapter = new ChatAdapter(getActivity());
			adapter.setOnItemClick(this);
			adapter.setOnItemLongClick(this);
			setListAdapter(adapter);
			// Stays hidden until onLoadFinished delivers the first page.
			setListShown(false);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The retained instance keeps the adapter and page counter across configuration
			// changes.
			setRetainInstance(true);
			setHasOptionsMenu(true);

			user = getArguments().getParcelable("user");
			isHide = PreferenceUtils.getInstance(getActivity()).isHideMessages();
		}


		/**
		 * 加载数据
		 */
		@Override
		public Loader<List<YMessage>> onCreateLoader(int id, Bundle args) {
			// The group is read from the hosting activity when the loader is created.
			return new MessageLoader(getActivity(), user, ((GroupRoomActivity)getActivity()).group, isHide);
		}
		
		/**
		 * Loads the newest page (page 0) of either the group's messages or the messages with one
		 * user, for the cached current user.
		 */
		static class MessageLoader extends ListAsyncTaskLoader<YMessage> {
			private Group group;
			private YUser user;
			private boolean isHide;
			public MessageLoader(Context context, YUser user, Group group, boolean isHide) {
				super(context);
				this.group = group;
				this.user = user;
				this.isHide = isHide;
			}

			@Override
			protected List<YMessage> loadInBackground(Context context) {
				
				// Relies on the context handed in being a GroupRoomActivity; any other context
				// ends in a ClassCastException.
				boolean isGroup = ((GroupRoomActivity)context).isGroup();
				
				if (isGroup) {
					return GroupModel.get20Messages(context, 0, YCache.getCacheUser(context).getUid(), group.getId());
				}
				return MsgModel.get20MessagesByUser(context, 0, YCache.getCacheUser(context).getUid(), user.getUid(), isHide);
			}
			

			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// Forces a fresh query each time loading starts.
				forceLoad();
			}

		}

		/**
		 * 数据观察者 用来更新UI
		 */
		class MessageObserver extends ContentObserver {

			public MessageObserver(Handler handler) {
				super(handler);
			}

			/**
			 * Any change under the watched URI, descendants included because registration passes
			 * true, reloads loader 14.
			 */
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				reload();
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.menu_chat, menu);
			
			// A group chat has no single peer, so blacklisting and reporting are hidden.
			if (((GroupRoomActivity)getActivity()).isGroup()) {
				menu.findItem(R.id.menu_black).setVisible(false);
				menu.findItem(R.id.menu_report).setVisible(false);
				
			}

		}


		/**
		 * 添加到黑名单
		 */
		private void addToBlacklist() {
			// Asks for confirmation; on OK the blacklist call runs in the background through
			// SAsyncTask and a toast follows on the UI thread, while cancel only dismisses.
			new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_add_blacklist_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new SAsyncTask<Void, Void, Void>(getActivity()){

								@Override
								protected Void doInBackground(FragmentActivity context,
										Void... params) {
									UserModel.addUserblack(getActivity(),
											user.getUid());
									return null;
								}

								@Override
								protected void onPostExecute(FragmentActivity context,
										Void result) {
									Toast.makeText(getActivity(), R.string.toast_add_blacklist_success, Toast.LENGTH_SHORT)
											.show();
								}
							}.execute((Void)null);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}

		/**
		 * On confirmation, sends a report for the peer's uid with code 2 and the text of up to 20
		 * loaded messages built by getDataByAdapte, then shows a toast.
		 */
		private void report() {

			new AlertDialog.Builder(getActivity()).setMessage("确定要举报")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new SAsyncTask<Void, Void, Void>(getActivity()){

								@Override
								protected Void doInBackground(FragmentActivity context,
										Void... params) {
									ComModel.report(context, user.getUid(), 2,
											user.getUid(), getDataByAdapte(adapter));

									return null;
								}

								@Override
								protected void onPostExecute(FragmentActivity context,
										Void result) {
									Toast.makeText(getActivity(),
											R.string.toast_report_success,
											Toast.LENGTH_SHORT).show();
								}
							}.execute((Void)null);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();

		}

		/**
		 * Left empty because item clicks arrive through the adapter's own callback,
		 * onItemClick(View, int).
		 */
		@Override
		protected void onItemClick(AdapterView<?> l, View v, int position,
				long id) {
		}

		@Override
		public void onLoadFinished(Loader<List<YMessage>> loader, List<YMessage> data) {
			// Replaces the list with the newest page, so the next pull asks for page 1.
			adapter.setData(data);
			page = 1;
			// Animates the reveal only when the fragment is on screen.
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		}

		@Override
		public void onLoaderReset(Loader<List<YMessage>> loader) {
			// Drops the loader's data from the adapter once the loader is reset.
			adapter.setData(null);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Returns true only for the four handled ids; other ids return false so other handlers
			// still see them.
			boolean isConsumed = false;
			switch (item.getItemId()) {
				case R.id.menu_report:
					report();
					isConsumed = true;
					break;
				case R.id.menu_clear_msg: {
					// The dialog receives the group flag, group and user as arguments so it can be
					// rebuilt after recreation.
					ClearMessagesDialogFragment.newInstanec(((GroupRoomActivity)getActivity()).isGroup(), ((GroupRoomActivity)getActivity()).group, user)
							.show(getFragmentManager(), null);
					isConsumed = true;
					break;
				}
				case R.id.menu_black:
					addToBlacklist();
					isConsumed = true;
					break;
				case R.id.menu_view_person:
					if (((GroupRoomActivity)getActivity()).isGroup()) {
						Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
						intent.putExtra("group", ((GroupRoomActivity)getActivity()).group);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), UserActivity.class);
						intent.putExtra("user", (Parcelable)user);
						startActivity(intent);
					}

					isConsumed = true;
					break;
			}

			return isConsumed;
		}

		private MessageObserver observer;

		@Override
		public void onPause() {
			super.onPause();
			// Pairs with the registration in onResume; each resume creates a new observer.
			getActivity().getContentResolver().unregisterContentObserver(
					observer);
			
			// Leaving the screen clears the unread count, by group id in a group chat and by the
			// peer's uid otherwise.
			if (((GroupRoomActivity)getActivity()).isGroup()) {
				GroupModel.clearUnread(getActivity(), YCache.getCacheUser(getActivity()).getUid(), ((GroupRoomActivity)getActivity()).group.getId());
			} else {
				MsgModel.clearUnread(getActivity(), YCache.getCacheUser(getActivity()).getUid(), user.getUid());
			}
			// Resets the voice rows marked as playing.
			adapter.clearClicked();
		}

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads the older page at index page in the background, prepends it at position 0 and
			// advances page only when it is non-empty, so an empty page is asked for again on the
			// next pull.
			new SAsyncTask<Void, Void, List<YMessage>>(getActivity()){

				@Override
				protected List<YMessage> doInBackground(FragmentActivity context,
						Void... params) {
					
					boolean isGroup = ((GroupRoomActivity)getActivity()).isGroup();
					
					if (isGroup) {
						return GroupModel.get20Messages(context, page, YCache.getCacheUser(context).getUid(), ((GroupRoomActivity)getActivity()).group.getId());
					}
					
					return MsgModel.get20MessagesByUser(getActivity(), page,
							YCache.getCacheUser(getActivity()).getUid(), user.getUid(), isHide);
				}

				@Override
				protected void onPostExecute(FragmentActivity context,
						List<YMessage> result) {
					super.onPostExecute(context, result);
					
					adapter.addAll(0, result);
					
					if (result != null && !result.isEmpty()) {
						page++;
					}
					((PullToRefreshListView) getPullToRefreshListView())
							.onRefreshComplete();
				}
			}.execute((Void)null);
		}

		/**
		 * The user goes into the arguments so the retained fragment can read it again in onCreate.
		 */
		public static ChatListFragment newInstance(YUser user) {
			ChatListFragment f = new ChatListFragment();

			Bundle args = new Bundle();
			args.putParcelable("user", user);
			f.setArguments(args);

			return f;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Created on the main thread, so onChange and its reload run on the UI thread.
			observer = new MessageObserver(new Handler());

			// Watches the group message table in a group chat and the private message table
			// otherwise.
			Uri uri = ((GroupRoomActivity)getActivity()).isGroup() ? YProviderMetaData.GroupMsgTableMetaData.CONTENT_URI
					: YProviderMetaData.MessageTableMetaData.CONTENT_URI;

			getActivity().getContentResolver().registerContentObserver(uri,
					true, observer);

			// The first call creates the loader through onCreateLoader; later calls reuse it and
			// redeliver its data, and reload depends on the same id 14.
			getLoaderManager().initLoader(14, null, this);
		}

		/**
		 * Reruns the query of the loader started in onResume.
		 */
		final void reload() {
			getLoaderManager().getLoader(14).forceLoad();
		}

		/**
		 * Chooses which option set the message dialog shows: in a group chat own messages get set
		 * 0 and others set 1; in a one-to-one chat own messages in state 0 get set 0 and
		 * everything else set 2, e.g. a received message in state 1 gets copy, delete and hide.
		 */
		@Override
		public boolean onItemLongClick(View view, int position) {
			
			boolean isConsumed = false;
			YMessage item = adapter.getItem(position);
			
			YUser cacheUser = YCache.getCacheUser(getActivity());
			
			// item set of MessageDialogFragment: 0 = copy/delete/resend, 1 = copy/delete, 2 = copy/delete/hide
			int which = -1;

			/**
			 * 是否是群
			 */
			if (((GroupRoomActivity)getActivity()).isGroup()) {
				if (cacheUser.getUid().equals(item.getSender().getUid())) {
					if (item.getState() == 0) {
						which = 0;
					} else {
						which = 0;
					}
				} else {
					if (item.getState() == 0) {
						which = 1;
					} else {
						which = 1;
					}
				}
			} else {
				if (cacheUser.getUid().equals(item.getSender().getUid())) {
					if (item.getState() == 0) {
						which = 0;
					} else {
						which = 2;
					}
				} else {
					if (item.getState() == 0) {
						which = 2;
					} else {
						which = 2;
					}
				}
			}

			if (which != -1) {
				isConsumed = true;
				// The set index, peer and message go into the dialog's arguments.
				MessageDialogFragment f = MessageDialogFragment.newInstance(which, user, item);
				f.show(getFragmentManager(), null);
			}
			return isConsumed;
		}

		@Override
		public void onItemClick(View view, int position) {
			// Pictures open the photo browser, voice plays and locations open the map; other types
			// do nothing.
			YMessage item = adapter.getItem(position);
			switch (item.getType()) {
				case YMessage.TYPE_PICTURE: { // picture

					// Collects every picture URI in list order and records the index of the first
					// picture whose content equals the clicked one, e.g. pictures at rows 2, 5 and
					// 9 with row 5 clicked give index 1.
					ArrayList<Uri> messages = new ArrayList<Uri>();

					int len = adapter.getCount();
					int i = -1;
					for (int j = 0; j < len; j++) {
						YMessage ym = adapter.getItem(j);
						if (ym.getType() == YMessage.TYPE_PICTURE) {
							if ((i == -1) && ym.getContent().equals(item.getContent())) {
								i = messages.size();
							}
							messages.add(Uri.parse(ym.getContent()));
						}
					}
					Intent intent = new Intent(getActivity(), PhotoBrowserActivity.class);
					intent.putExtra("url", messages.toArray(new Uri[0]));
					// Without a match the browser gets no "index" extra.
					if (i != -1) {
						intent.putExtra("index", i);
					}
					startActivity(intent);
					break;
				}
				case YMessage.TYPE_VOICE: { // voice
					// Marks the row as playing before asking the input fragment to play the file
					// path; onCompletion clears the mark.
					adapter.setItemClicked(position, true);
					((ChatInputFragment)getTargetFragment()).startPlayback(Uri.parse(adapter.getItem(position).getContent())
							.getPath());
					break;
				}
				case YMessage.TYPE_LOCATION: // location
					// Passes the message's coordinates and text, with the sender's nickname as the
					// map title.
					Intent intent = new Intent(getActivity(), UserLocationMapActivity.class);
					intent.putExtra("lat", item.getLatitude());
					intent.putExtra("lng", item.getLongitude());
					intent.putExtra("text", item.getContent());
					intent.putExtra("extra_title", item.getSender().getNickName());
					startActivity(intent);
					break;
			}
		}

		/**
		 * Confirms and then deletes every stored message of the conversation, from the group table
		 * by group id or the private table by peer uid, as chosen by the "isgroup" argument.
		 */
		public static class ClearMessagesDialogFragment extends DialogFragment {

			public static ClearMessagesDialogFragment newInstanec(boolean isGroup, Group group, YUser user) {

				ClearMessagesDialogFragment f = new ClearMessagesDialogFragment();
				Bundle args = new Bundle();
				args.putBoolean("isgroup", isGroup);
				args.putParcelable("group", group);
				args.putParcelable("user", user);
				f.setArguments(args);

				return f;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				return new AlertDialog.Builder(getActivity()).setMessage("确定要清空聊天记录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Group group = getArguments().getParcelable("group");
								YUser user = getArguments().getParcelable("user");
								if (getArguments().getBoolean("isgroup")) {
									GroupModel.deleteGroupMessages(getActivity(), YCache.getCacheUser(getActivity()).getUid(), group.getId());
								} else {
									MsgModel.deleteMessagesByUser(getActivity(), YCache.getCacheUser(getActivity()).getUid(), user.getUid());
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
			}
		}

		/**
		 * Confirms and then deletes one message by id from the table chosen by the "isgroup"
		 * argument.
		 */
		public static class DeleteMessageDialogFragment extends DialogFragment {

			public static DeleteMessageDialogFragment newInstanec(boolean isGroup, YMessage msg) {
				DeleteMessageDialogFragment f = new DeleteMessageDialogFragment();
				Bundle args = new Bundle();
				args.putBoolean("isgroup", isGroup);
				args.putParcelable("msg", msg);
				f.setArguments(args);
				return f;
			}

			@Override
			public Dialog onCreateDialog(Bundle savedInstanceState) {
				return new AlertDialog.Builder(getActivity()).setMessage("确定要删除此信息？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								YMessage msg = getArguments().getParcelable("msg");
								if (getArguments().getBoolean("isgroup")) {
									GroupModel.deleteGroupMessage(getActivity(), msg.getId());
								} else {
									MsgModel.deleteMessageByUser(getActivity(), msg.getId());
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
			}

		}

		/**
		 * Long-press menu for one message; the set index from onItemLongClick picks which of the
		 * sets added in onCreate is shown.
		 */
		public static class MessageDialogFragment extends MultiItemDialogFramgent {
			public static MessageDialogFragment newInstance(int which, YUser user, YMessage msg) {
				MessageDialogFragment f = new MessageDialogFragment();
				Bundle args = new Bundle();
				args.putInt("index", which);
				args.putParcelable("user", user);
				args.putParcelable("msg", msg);
				f.setArguments(args);
				return f;
			}

			private YMessage msg;
			private YUser user;

			// item ids: 0 = copy, 1 = delete, 2 = show/hide, 3 = resend
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				// The message and peer come back from the arguments written by newInstance.
				msg = getArguments().getParcelable("msg");
				user = getArguments().getParcelable("user");

				// The order of these add calls fixes the set indices read back through "index".
				// onItemLongClick only ever passes 0, 1 or 2.
				add(new int[] { 0, 1, 3 }, new String[] { "拷贝", "删除", "重发" });
				add(new int[] { 0, 1 }, new String[] { "拷贝", "删除" });
				// The label depends on the message's current hide flag, so one item toggles either
				// way.
				add(new int[] { 0, 1, 2 }, new String[] {
						"拷贝", "删除", msg.isHide() ? "显示" : "隐藏" });
				add(new int[] { 0, 1, 2, 3 }, new String[] { "拷贝", "删除",
						msg.isHide() ? "显示" : "隐藏", "重发" });
			}

			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	        @Override
			public void onClick(DialogInterface dialog, int which) {
				// Switches on the item ids given to add, not on list positions, which is why id 3
				// can appear as the third entry of set 0.
				switch (getWhich(which)) {
					// Resend deletes the stored copy and sends the content again through the
					// activity's matching send method; text goes through onSendText with a null
					// editor, so no empty check or field clearing takes place.
					case 3: // resend
						if (isGroup()) {
							GroupModel.deleteGroupMessage(getActivity(), msg.getId());
						} else {
							MsgModel.deleteMessageByUser(getActivity(), msg.getId());
						}

						switch (msg.getType()) {
							case YMessage.TYPE_TEXT: // text
								((GroupRoomActivity)getActivity()).onSendText(null, msg.getContent());
								break;
							case YMessage.TYPE_PICTURE: // picture
								((GroupRoomActivity)getActivity()).onPhotoPick(Uri.parse(msg.getContent()));
								break;
							case YMessage.TYPE_VOICE: // voice
								((GroupRoomActivity)getActivity()).onSendRecord(Uri.parse(msg.getContent()));
								break;
							case YMessage.TYPE_DYNAMIC_FACE: // dynamic face
								((GroupRoomActivity)getActivity()).onSendDynamicFace(msg.getContent());
								break;
							default:
								break;
						}

						break;
					case 0: // copy
						// From Honeycomb on, the clipboard takes a ClipData; older devices use the
						// deprecated text clipboard.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							android.content.ClipData clip = android.content.ClipData.newPlainText("text label", msg.getContent());
							clipboard.setPrimaryClip(clip);
						} else {
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(msg.getContent());
						}
						break;
					case 1: // delete

						// Deleting opens a second confirmation dialog.
						DeleteMessageDialogFragment.newInstanec(isGroup(), msg).show(getFragmentManager(), null);

						break;
					case 2: // show/hide

						// Hiding exists only for one-to-one messages; in a group chat the item
						// does nothing.
						if (!isGroup()) {
							if (msg.isHide()) {
								MsgModel.showMessage(getActivity(), msg.getId());
							} else {
								MsgModel.hideMessage(getActivity(), msg.getId());
							}
						}
						break;
				}
			}

			@Override
			protected int getCurrentIndex() {
				// Tells the base dialog which item set to show.
				return getArguments().getInt("index");
			}

			private boolean isGroup() {
				// Mirrors GroupRoomActivity.isGroup, which is true whenever the activity's group
				// field is set.
				return ((GroupRoomActivity)getActivity()).group != null ? true : false;
			}
		}

	}

	/**
	 * Returns this so anonymous classes in the activity can call getActivity() in the same way the
	 * fragments do.
	 */
	final GroupRoomActivity getActivity(){
		return this;
	}

	/**
	 * Joins the content of at most the first 20 adapter messages, each followed by "+++++", e.g.
	 * 25 messages give 20 entries; an empty adapter gives an empty string and a null adapter gives
	 * null.
	 */
	public static String getDataByAdapte(ChatAdapter adapter) {
		if (adapter != null) {
			int LIMITSIZE = 20;
			StringBuffer buffer = new StringBuffer();
			List<YMessage> ms = adapter.getData();
			for(int i=0;i<ms.size();i++){
				if (i < LIMITSIZE) {
					buffer.append(ms.get(i).getContent()).append("+++++");
				}
			}

			return buffer.toString();
		}
		return null;
	}
	
	
	private static final int LIMITSIZE = 20;
	private TextView distanceText;
	private YUser otherUser;
	/**
	 * Package-private so nested fragments can read it; a non-null value makes the room a group
	 * chat.
	 */
	Group group;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.a_chat_room);
		// A missing "group" extra ends onCreate with a NullPointerException.
		group = getIntent().getParcelableExtra("group");
		getSupportActionBar().setTitle(group.getName());
		if (group == null) {
			throw new NullPointerException();
		}

		// On first run the dynamic faces are initialised in the background behind a dialog that
		// cannot be cancelled, and it is dismissed when that work finishes.
		if (!FaceFactory.HUAIHUAI_FILE.exists()) {
			new AsyncTask<Void, Void, Void>() {

				private AlertDialog dialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = new AlertDialog.Builder(getActivity()).setMessage("初始化动态表情中...")
							.setCancelable(false).show();
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					dialog.dismiss();
				}

				@Override
				protected Void doInBackground(Void... params) {
					FaceFactory.initDynamicFace(getActivity());
					return null;
				}
			}.execute((Void)null);
		}

		distanceText = (TextView)findViewById(R.id.distance_text);
		FragmentManager manager = getSupportFragmentManager();

		// Looking fragments up first reuses those restored after recreation instead of adding
		// duplicates.
		chatInputFragment = (ChatInputFragment)manager.findFragmentById(R.id.fragment_chat_input);
		if (chatInputFragment == null) {
			chatInputFragment = ChatInputFragment.newInstance(otherUser, group);
			manager.beginTransaction().add(R.id.fragment_chat_input, chatInputFragment).commitAllowingStateLoss();
		}

		chatListFragmet = (ChatListFragment)manager.findFragmentById(R.id.fragment_chat_list);
		if (chatListFragmet == null) {
			chatListFragmet = ChatListFragment.newInstance(otherUser);
			// Links the list to the input fragment so voice clicks in the list reach
			// startPlayback.
			chatListFragmet.setTargetFragment(chatInputFragment, 0);
			manager.beginTransaction().add(R.id.fragment_chat_list, chatListFragmet).commitAllowingStateLoss();
		}
		updateUI();
		// Held for the activity's lifetime and released in onDestroy.
		acquireWakeLock();
		ScreenManager.getScreenManager().pushActivity(this);
	}

	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	/**
	 * A partial wake lock keeps the CPU running with the screen off and the Wi-Fi lock keeps the
	 * radio awake; the null checks stop a second acquisition.
	 */
	private void acquireWakeLock() {
		if (wakeLock == null) {
			Log.d(TAG, "Acquiring wake lock");
			PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
			wakeLock.acquire();
		}
		if (wifiLock == null) {
			Log.d(TAG, "Acquiring wifi lock");
			WifiManager wm = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(getClass().getCanonicalName());
			wifiLock.acquire();
		}
	}

	private void releaseWakeLock() {
		// Releases only locks that are held, and clearing the fields lets acquireWakeLock create
		// new ones.
		if ((wakeLock != null) && wakeLock.isHeld()) {
			Log.d(TAG, "Releasing wake lock");
			wakeLock.release();
			wakeLock = null;
		}
		if ((wifiLock != null) && wifiLock.isHeld()) {
			Log.d(TAG, "Releasing wifi lock");
			wifiLock.release();
			wifiLock = null;
		}
	}

	/**
	 * Asks ChatService to send a read notice for the peer, with a single space as its text.
	 */
	private void sendIsRead() {
		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_read");
		intent.putExtra("user", (Parcelable)otherUser);
		intent.putExtra("text", " ");
		startService(intent);
	}

	/**
	 * 初始化数据
	 */
	private void updateUI() {
		// The distance label appears only in one-to-one chats with a non-zero distance.
		if (isGroup()) {
			distanceText.setVisibility(View.GONE);
		} else {
			int dicestance = otherUser.getDistance();
			if (dicestance != 0) {
				distanceText.setVisibility(View.VISIBLE);
				distanceText.setText(DistanceUtils.formatIntelligent(dicestance));
			} else {
				distanceText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 是否是群
	 */
	public boolean isGroup() {
		return group != null ? true : false;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the input's options panel and leaves the screen only when the panel is
		// closed.
		if (chatInputFragment.isOptionsViewShow()) {
			chatInputFragment.hideOptionsView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Playback has finished, so the voice rows marked as playing are reset.
		chatListFragmet.adapter.clearClicked();
	}

	@Override
	public void onDelete(View v) {
		chatInputFragment.onDelete(v);
	}

	@Override
	protected void onDestroy() {
		
		// Stops the list's image loader before the activity is torn down.
		if (chatListFragmet.adapter != null
				&& chatListFragmet.adapter.imageLoader != null) {
			chatListFragmet.adapter.imageLoader.stop();
		}
		super.onDestroy();
		releaseWakeLock();
	}


	/**
	 * 表情被点击了
	 */
	@Override
	public void onFaceItemClick(FaceEntry entry) {
		String entryName = entry.getText();
		String id = entry.getFileName();
		if (id.startsWith("file://")) {
			onSendDynamicFace(entryName);
		} else {
			chatInputFragment.onFaceItemClick(entry);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsumed = false;

		// Only the home button is handled here; it behaves like back.
		if (item.getItemId() == android.R.id.home) {
			isConsumed = true;
			onBackPressed();
		}
		return isConsumed;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 选中了图片
	 */
	@Override
	public void onPhotoPick(Uri photoUri) {

		// The picked image is first stored through StorageUtils, and the path of that copy is what
		// gets sent.
		Uri copyUri = StorageUtils.saveBitmap(getActivity(), photoUri);

		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_picture");
		if (isGroup()) {
			intent.putExtra("group", group);
		} else {
			intent.putExtra("user", (Parcelable)otherUser);
		}
		intent.putExtra("file_path", copyUri.getPath());
		startService(intent);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 发送动态表情
	 * 
	 * @param name
	 */
	public void onSendDynamicFace(String name) {

		Intent intent = new Intent(getActivity(), ChatService.class);
		intent.setAction("com.zensalor.action_send_dynamic_face");
		if (isGroup()) {
			intent.putExtra("group", group);
		} else {
			intent.putExtra("user", (Parcelable)otherUser);
		}
		intent.putExtra("text", name);
		getActivity().startService(intent);

	}

	/**
	 * 发送语音
	 */
	@Override
	public void onSendRecord(Uri record) {
		Intent intent = new Intent(this, ChatService.class);
		intent.setAction("com.zensalor.action_send_record");
		if (isGroup()) {
			intent.putExtra("group", group);
		} else {
			intent.putExtra("user", (Parcelable)otherUser);
		}
		intent.putExtra("file_path", record.getPath());
		startService(intent);
	}

	/**
	 * 文本信息发送
	 */
	@Override
	public void onSendText(RichEditText editText, String text) {
		// The empty check runs only when an editor is given, so a resend with a null editor is
		// passed on as is.
		if (editText != null && TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.toast_send_empty, Toast.LENGTH_SHORT).show();
		} else {

			Intent intent = new Intent(this, ChatService.class);
			intent.setAction("com.zensalor.action_send_text");
			if (isGroup()) {
				intent.putExtra("group", group);
			} else {
				intent.putExtra("user", (Parcelable)otherUser);
			}
			intent.putExtra("text", text);
			startService(intent);
			// The field is cleared once the send intent is handed to the service.
			if (editText != null) {
				editText.setText("");
			}
		}
	}
}
