/*
 * Lists friends page by page through UserListCallFragment, with ComModel.user_footingList
 * supplying each page for the type and user given to newInstance. Tapping a friend dials that
 * friend's zensalorId through a SIP service that is bound to the activity in onCreate and unbound
 * in onDestroy. The account is looked up again on each tap, so an account that became available
 * after opening is used.
 */
package com.calvitro.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.NetworkUtils;
import com.calvitro.widget.SToast;

import java.util.List;

import org.json.JSONException;

/**
 * 个人中心页-我的好友
 * 
 */
public class UserFriendsCallFragment extends UserListCallFragment {

	private final static String TAG = UserFriendsCallFragment.class.getSimpleName();
	/**
	 * The arguments carry the list type and the owning user; onCreate reads them, so the fragment
	 * must be built here rather than with the bare constructor.
	 */
	public static UserFriendsCallFragment newInstance(int type, YUser user) {
		UserFriendsCallFragment fragment = new UserFriendsCallFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putParcelable("user", user);
		fragment.setArguments(bundle);
		return fragment;
	}

	private SipProfile account;
	// bind 绑定 呼出 接听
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
	private int type;

	private YUser user;

	private void placeCallWithOption(Bundle b, String number) {
		if (service == null) {
			// With no bound service a toast is shown and nothing is dialled.
			SToast.makeText(getActivity(), "亲您的网络不好哦，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		Long accountId = -1l;
		if (account != null) { // 账号不为空 accountId赋值
			accountId = account.id;
		}
		if (!TextUtils.isEmpty(number)) {
			// Calls go out only for non-negative account ids; with no account the id stays -1 and
			// the tap does nothing.
			if (accountId >= 0) {
				try {
					// The mobile-data toast is only a warning; the call is placed in both
					// branches.
					if (NetworkUtils.is3G(getActivity())) {
						SToast.makeText(getActivity(), R.string.mobile_not_support_call, Toast.LENGTH_SHORT).show();
						service.makeCallWithOptions(number, accountId.intValue(), b);
					} else {
						service.makeCallWithOptions(number, accountId.intValue(), b);
					}
				} catch (RemoteException e) {
					Log.e(TAG, "Service can't be called to make the call");
				}
			} else if (accountId != -1) {// accountId < 0 && accountId != -1
				// 暂 没有扩展 账号
				throw new UnsupportedOperationException("不支持扩展账号");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 查询电话状态账号
		account = YApplication.getLocalAccount(getActivity());
		final Context ctx = getActivity();
		ctx.bindService(YApplication.getservice(), connection, Context.BIND_AUTO_CREATE);

		Log.d(TAG, "WE CAN NOW start SIP service");

		type = getArguments().getInt("type");
		user = (YUser) getArguments().getParcelable("user");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Unbinds through the activity it was bound with; an unbind when not bound throws and
			// is ignored.
			getActivity().unbindService(connection);
		}catch (Exception e){ }
		service = null;
	}


	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		super.onItemClick(l, v, position, id);
		account = YApplication.getLocalAccount(getActivity());
		// Header rows are subtracted so the position indexes the adapter; e.g. with one header,
		// position 1 becomes item 0.
		position = position - getListView().getHeaderViewsCount();
		if (position < getAdapter().getCount()) {
			YUser ysuser = (YUser) getAdapter().getItem(position);
			// The friend's zensalorId is dialled as the call number.
			placeCallWithOption(null, ysuser.getZensalorId());
		}
	}

	@Override
	protected List onLoadData(Context context, Integer paged) throws JSONException {
		// The base class calls this with the page number, and JSON errors propagate back to it.
		return ComModel.user_footingList(context, type, paged, user);

	}

}
