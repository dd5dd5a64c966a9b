/*
 * Shows the logged-in user's call history, read from the call table by loader 18 and matched on
 * the user's zensalorId. onResume builds a fresh adapter, starts the loader and registers a
 * content observer whose changes force a reload; onPause unregisters it. Tapping a row dials the
 * record's uid through a SIP service bound in onCreate and unbound in onDestroy. A long press
 * offers deleting one record or all of them. onCreate also fetches the server time into the static
 * now_Time, which the adapter uses as the reference when formatting each call's end time.
 */
package com.calvitro.ui.fragment;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.ListAsyncTaskLoader;
import com.calvitro.app.SArrayAdapter;
import com.calvitro.app.SAsyncTask;
import com.calvitro.app.SListFragment;
import com.calvitro.dao.YProviderMetaData.CallingTableMetaData;
import com.calvitro.entity.Call;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.YUser;
import com.calvitro.model.CallModel;
import com.calvitro.model.UserModel;
import com.calvitro.utils.NetworkUtils;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近联系 通话记录
 *
 */
public class UserCallFragment extends SListFragment implements LoaderManager.LoaderCallbacks<List>,
		OnItemLongClickListener {
	/**
	 * 当前时间
	 */
	static long now_Time;
	private static final String TAG = "UserCallFragment";
	public static UserCallFragment newInstance() {
		return new UserCallFragment();
	}

	/**
	 * SIP account whose id is used when dialling; when it is null the id stays -1 and no call is
	 * made.
	 */
	private SipProfile account;
	private UserCallAdapter adapter;

	List calls;

	/**
	 * Remote SIP service, set when the binding connects and cleared on disconnect or destroy, so
	 * it stays null until the bind completes.
	 */
	ISipService service;
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};

	/**
	 * A change anywhere under the call table URI forces loader 18 to reload; the observer is
	 * active only between onResume and onPause.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			reload();
		}
	};

	private void placeCallWithOption(Bundle b, String number) {
		// With no bound service the call is skipped without any message.
		if(service!=null){
			Long accountId = -1l;
			if (account != null) {
				accountId = account.id;
			}
	
			if (!TextUtils.isEmpty(number)) {
				// Only non-negative account ids dial; -1 means no account and does nothing, while
				// any other negative id throws UnsupportedOperationException.
				if (accountId >= 0) {
					try {
						// On mobile data a warning toast appears, but the call is still placed in
						// both branches.
						if (NetworkUtils.is3G(getActivity())) {
							SToast.makeText(getActivity(), R.string.mobile_not_support_call, Toast.LENGTH_SHORT).show();
							service.makeCallWithOptions(number, accountId.intValue(), b);
						} else {
							service.makeCallWithOptions(number, accountId.intValue(), b);
						}
					} catch (RemoteException e) {
	
						Log.e(TAG, "Service can't be called to make the call");
					}
				} else if (accountId != -1){
					throw new UnsupportedOperationException("不支持扩展账号");
				}
			}
		}
		
	}
	
	/**
	 * 获取当前时间
	 * @param context
	 */
	public void getCurrent(Context context){
		new SAsyncTask<Void, FragmentActivity, String>(getActivity()) {

			@Override
			protected String doInBackground(FragmentActivity context, Void... params) {
				String jsonText = UserModel.getCurrentTime(context);
				
				return jsonText;
			}

			@Override
			protected void onPostExecute(FragmentActivity context, String result) {
				try {
					JSONObject object = new JSONObject(result);
					// The server value is scaled by 1000, e.g. 5 becomes 5000; until this runs
					// now_Time stays 0, and a parse failure leaves it unchanged.
					now_Time = object.optLong("qiandaotime")*1000;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// A retained instance is not recreated on configuration change, so the bind in onCreate
		// and the unbind in onDestroy run once per fragment.
		setRetainInstance(true);
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = YApplication.getLocalAccount(getActivity());
		final Context ctx = getActivity().getApplicationContext();
		// The service is bound through the application context, and onDestroy unbinds through the
		// same context; bind and unbind must use the same one.
		ctx.bindService(YApplication.getservice(), connection, Context.BIND_AUTO_CREATE);
		//获取当前时间
		getCurrent(getActivity());
	}
	
	@Override
	public Loader<List> onCreateLoader(int arg0, Bundle bundle) {
		return new ListAsyncTaskLoader(getActivity()) {
			@Override
			protected List loadInBackground(Context context) {
				YUser loginUser = YCache.getCacheUser(context);
				// zensalorId
				String sql = "distance=" + loginUser.getZensalorId();
				Cursor cursor = context.getContentResolver().query(CallingTableMetaData.CONTENT_URI, null, sql,
						null, null);

				// The converted list is also kept in the calls field, and the cursor is closed
				// after conversion.
				calls = EntityFactory.getCalls(cursor);
				if (cursor != null)
					cursor.close();
				return calls;
			}
		};
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// Stops the adapter's image loader before the fragment is torn down.
			if (adapter.imageLoader != null) {
				adapter.imageLoader.stop();
			}
		}
		super.onDestroy();
		// unbindService throws when the connection is not bound, and that exception is swallowed
		// here.
		try {
			getActivity().getApplicationContext().unbindService(connection);
		}catch (Exception e){}
		service = null;
	}
	
	@Override
	protected void onItemClick(AdapterView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		// List positions include header rows, so the header count is subtracted to index the
		// adapter; e.g. with one header, position 3 maps to item 2.
		position = position - getListView().getHeaderViewsCount();
		if (position < adapter.getCount()) {
			Call call = (Call) adapter.getItem(position);
			placeCallWithOption(null, call.getUid());
		}
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long arg3) {
		Log.e("final AdapterView<?> parent, View view, final int position, long id", "public boolean onItemLongClick()");

		new AlertDialog.Builder(getActivity()).setItems(new String[] { "删除此条通话记录", "删除全部通话记录" },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Option 0 deletes the tapped row by appending its id to the table
							// URI, and option 1 clears all records through CallModel.
							Call checkedItem = (Call) parent.getAdapter().getItem(position);
							
							getActivity().getContentResolver().delete(
									ContentUris.withAppendedId(CallingTableMetaData.CONTENT_URI, checkedItem.getId()),
									null, null);

							break;

						case 1:
							CallModel.deleteCallAll(getActivity());
							break;

						default:
							break;
						}
					}
				}).show();

		// Returning true consumes the long press, so a regular item click does not also fire.
		return true;
	}

	@Override
	public void onLoadFinished(Loader<List> loader, List arg1) {
		adapter.setData(arg1);
		// The list is animated in only while the fragment is resumed; otherwise it is shown
		// without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List> arg0) {
		// Clears the adapter so it no longer holds the loader's data.
		adapter.setData(null);
	}

	public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter is installed on every resume; initLoader reuses an existing loader 18 and
		// redelivers its last result to onLoadFinished.
		adapter = new UserCallAdapter(getActivity());
		setListAdapter(adapter);
		getLoaderManager().initLoader(18, null, this);
		// Registered after initLoader, so reload always finds loader 18; the true flag also
		// reports changes to descendant URIs.
		getActivity().getContentResolver().registerContentObserver(CallingTableMetaData.CONTENT_URI, true, observer);
	}

	public void reload() {
		// Forces a new background query even when the loader already has data, so initLoader must
		// have run first.
		getLoaderManager().getLoader(18).forceLoad();
	}

	public static class UserCallAdapter extends SArrayAdapter {
		private Context context;
		private LayoutInflater inflater;

		public UserCallAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			UserCallAdapterViewHolder holder;
			if (convertView == null) {
				holder = new UserCallAdapterViewHolder();
				convertView = inflater.inflate(R.layout.item_user_friends_call_list, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_user_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.item_user_name);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);
				holder.statusDail = (ImageView) convertView.findViewById(R.id.img_call);
				holder.statusInsert = (ImageView) convertView.findViewById(R.id.img_answer);
				holder.statusMissed = (ImageView) convertView.findViewById(R.id.img_missed);
				convertView.setTag(holder);
			} else {
				holder = (UserCallAdapterViewHolder) convertView.getTag();
			}

			Call item = (Call) getItem(position);
			displayImage(item.getAvatar(), holder.avatar); /*头像*/ 
			holder.name.setText(item.getName());/*名字*/
			/*月日 几点钟*/ 
			String time=	TimeUtils.formatTimeFuzzy(context, item.getEndTime(), "M-d HH:mm", UserCallFragment.now_Time);
			holder.time.setText(time); 
			 
			
		
			// Status 1 shows img_missed, 2 shows img_call and 3 shows img_answer; other values
			// change no icon, and a non-numeric status throws NumberFormatException.
			switch (Integer.parseInt(item.getCallstatus())) {

			case 1:

				holder.statusDail.setVisibility(View.GONE);
				holder.statusInsert.setVisibility(View.GONE);
				holder.statusMissed.setVisibility(View.VISIBLE);

				break;
			case 2:

				holder.statusDail.setVisibility(View.VISIBLE);
				holder.statusInsert.setVisibility(View.GONE);
				holder.statusMissed.setVisibility(View.GONE);
				
				

				break;
			case 3:

				holder.statusDail.setVisibility(View.GONE);
				holder.statusInsert.setVisibility(View.VISIBLE);
				holder.statusMissed.setVisibility(View.GONE);
				
				break;
			default:
				break;
			
			}

			return convertView;
		}
	}

}
