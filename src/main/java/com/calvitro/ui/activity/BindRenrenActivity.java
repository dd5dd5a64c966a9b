/*
 * Lets the cached user link or unlink a Renren account, using the Renren SDK for login and profile
 * data and ComModel for the server-side binding. onCreate wires the buttons, configures the shared
 * static RennClient through initRenParam, and starts CheckBindRenren, whose type/name/token answer
 * decides whether bind or unbind is shown. Tapping bind either runs BindRenRen at once or first
 * starts an SDK login whose callbacks fill the token and name fields that BindRenRen later sends.
 * The three AsyncTasks read and write the activity's type, name and token fields and change views
 * only in onPostExecute.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renn.rennsdk.AccessToken;
import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.exception.RennSignatureException;
import com.renn.rennsdk.param.GetStatusParam;
import com.renn.rennsdk.param.GetUserParam;
import com.renn.rennsdk.param.ListUserFriendAppParam;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.YCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindRenrenActivity extends ChatBehaviorActivity implements
		OnClickListener {

	/**
	 * App credentials handed to RennClient.init in initRenParam, assigned once in the static
	 * initializer below.
	 */
	public static String rAppId;
	public static String rAppKey;
	public static String rSecretKey;
	public Button bind, unbind;
	public TextView renren_uid;
	/**
	 * Static so the static methods share it; initRenParam must run before any request method or
	 * onClick uses it.
	 */
	static RennClient renClient;
	/**
	 * Assigned only in the login success callback, so on a new activity instance it is null until
	 * a login finishes here.
	 */
	AccessToken accessToken;
	/**
	 * CheckBindRenren sets all three from the server, login sets token and name, and BindRenRen
	 * sends name and token; "1" in type means bound and "2" means unbound.
	 */
	String token, name, type;
	/**
	 * Its uid keys every ComModel call; if it is null, the task's NullPointerException is caught
	 * and the task returns null.
	 */
	YUser user;

	private SharedPreferences pref;

	static {
		rAppId = "YOUR_RENREN_APP_ID";
		rAppKey = "YOUR_RENREN_APP_KEY";
		rSecretKey = "YOUR_RENREN_SECRET_KEY";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_renren);
		// Read before any task starts, because every task reads user.getUid().
		user = YCache.getCacheUser(getBaseContext());
		bind = (Button) findViewById(R.id.bind);
		bind.setOnClickListener(this);
		unbind = (Button) findViewById(R.id.unbind);
		unbind.setOnClickListener(this);
		renren_uid = (TextView) findViewById(R.id.renren);
		// Done before the first click can reach onClick, which calls renClient without a null
		// check.
		initRenParam(this);
		new CheckBindRenren(this).execute();
	}

	/**
	 * Asks Renren for the user's friends who use the app and only logs each name; a failure shows
	 * the SDK message as a toast on the given context.
	 */
	public static void getRenrenUserFriend(final Context context)
			throws RennSignatureException {

		ListUserFriendAppParam param = new ListUserFriendAppParam();
		renClient.getRennService().sendAsynRequest(param,
				new RennExecutor.CallBack() {

					@Override
					public void onSuccess(RennResponse response) {
						try {
							JSONArray jsonArray = response.getResponseArray();
							// An empty array logs nothing, and a malformed entry stops the loop at
							// the JSONException.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.getJSONObject(i);
								String test = json.optString("name");
								Log.e("getRenrenUserFriend >>>>> onSuccess", ""
										+ test);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String errorCode, String message) {
						Toast.makeText(context, "" + message, Toast.LENGTH_SHORT)
								.show();
					}

				});
	}

	/**
	 * Fetches the SDK singleton and configures it with the app credentials, two read scopes and a
	 * bearer token type.
	 */
	public static void initRenParam(Context context) {
		renClient = RennClient.getInstance(context);
		renClient.init(rAppId, rAppKey, rSecretKey);
		renClient.setScope("read_user_album read_user_status");
		renClient.setTokenType("bearer");
		Log.e("initRenParam >>>>>", "" + renClient.getUid());
	}

	/**
	 * Fetches the profile of the uid the SDK reports and stores its "name" field; the request is
	 * asynchronous, so name may still hold an older value when BindRenRen reads it.
	 */
	public void getRenUserName() {
		GetUserParam param = new GetUserParam();
		String id = renClient.getUid();
		param.setUserId(id);
		try {

			renClient.getRennService().sendAsynRequest(param,
					new RennExecutor.CallBack() {

						// 处理成功返回的数据
						@Override
						public void onSuccess(RennResponse response) {
							Log.e("onSuccess >>>>>", "" + response.toString());
							JSONObject jsonObj;
							try {
								jsonObj = response.getResponseObject();
								// getString throws when "name" is missing; the catch below leaves
								// name unchanged.
								name = jsonObj.getString("name");
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// 处理返回的错误信息
						@Override
						public void onFailed(String errorCode, String message) {
							Toast.makeText(getBaseContext(), "" + message,
									Toast.LENGTH_SHORT).show();
						}

					});
		} catch (RennException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the user's statuses and only logs the array; the failure callback does nothing.
	 */
	public void getUserStatus() throws RennSignatureException {

		GetStatusParam param = new GetStatusParam();
		renClient.getRennService().sendAsynRequest(param,
				new RennExecutor.CallBack() {

					@Override
					public void onSuccess(RennResponse response) {
						try {
							JSONArray array = response.getResponseArray();
							Log.e("", "" + array.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(String errorCode, String message) {

					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind:
			// Both checks are needed: the SDK session alone is not enough, because the token to
			// send comes from accessToken, which only this activity's login callback sets.
			if (renClient.isLogin() && accessToken != null) {
				new BindRenRen(this).execute();
			} else {
				renClient.login(this);
				renClient.setLoginListener(new RennClient.LoginListener() {

					@Override
					public void onLoginSuccess() {
						// Login success does not bind; the next tap on bind finds isLogin and
						// accessToken set and runs BindRenRen with the token stored here.
						getRenUserName();
						accessToken = renClient.getAccessToken();
						token = accessToken.accessToken;
					}

					@Override
					public void onLoginCanceled() {
						Toast.makeText(getBaseContext(), "取消绑定",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		case R.id.unbind:
			new UnBindRenRen(this).execute();
			break;
		}

	}

	/**
	 * Asks the server whether the cached user already has a Renren account bound.
	 */
	class CheckBindRenren extends AsyncTask<Void, Void, String[]> {

		final BindRenrenActivity activity;

		CheckBindRenren(BindRenrenActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			String[] result = null;
			try {
				result = ComModel.checkBindRenren(activity.getBaseContext(),
						activity.user.getUid());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (result == null) // checkBindRenren answers null when nothing is bound
				result = new String[] { "2", null, null };
			activity.type = result[0];
			activity.name = result[1];
			activity.token = result[2];
			// Example: a null answer becomes {"2", null, null}, so bind is shown and unbind and
			// the name are hidden; type "1" with a token shows unbind and the bound name. Any
			// other pairing leaves the views as inflated.
			if (activity.token == null && activity.type.equals("2")) {
				activity.bind.setVisibility(View.VISIBLE);
				activity.unbind.setVisibility(View.GONE);
				activity.renren_uid.setVisibility(View.GONE);
			} else if (activity.token != null && activity.type.equals("1")) {
				activity.bind.setVisibility(View.GONE);
				activity.unbind.setVisibility(View.VISIBLE);
				activity.renren_uid.setText("您绑定的人人网帐号："
						+ activity.name);
			}
		}

	}

	/**
	 * Sends the uid plus the name and token gathered at login to the server; only a "1" reply
	 * updates the views.
	 */
	class BindRenRen extends AsyncTask<Void, Void, String> {

		final BindRenrenActivity activity;

		BindRenRen(BindRenrenActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Log.e("BindRenRen >>>>>", activity.user.getUid() + "\n"
						+ activity.name);
				result = ComModel.bindRenAccount(activity.getBaseContext(),
						activity.user.getUid(), activity.name, activity.token);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("doInBackground >>>>>", "" + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground returns null on any exception, so a failed request changes nothing
			// here. Replies other than "1" change nothing.
			if (result == null) {
				return;
			} else if (result.equals("1")) {
				activity.bind.setVisibility(View.GONE);
				activity.unbind.setVisibility(View.VISIBLE);
				activity.renren_uid.setText("您绑定的人人网帐号："
						+ activity.name);
				activity.renren_uid.setVisibility(View.VISIBLE);
				Toast.makeText(activity.getBaseContext(), "成功绑定人人网帐号",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Removes the server-side binding; a "1" reply restores the bind button and clears the name
	 * text, while null or other replies change nothing.
	 */
	class UnBindRenRen extends AsyncTask<Void, Void, String> {

		final BindRenrenActivity activity;

		UnBindRenRen(BindRenrenActivity activity) {
			this.activity = activity;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				result = ComModel.unbindRenRenAccount(activity.getBaseContext(),
						activity.user.getUid());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("doInBackground >>>>>", "" + e.toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				return;
			} else if (result.equals("1")) {
				activity.bind.setVisibility(View.VISIBLE);
				activity.unbind.setVisibility(View.GONE);
				activity.renren_uid.setText("");
				Toast.makeText(activity.getBaseContext(), "成功解绑人人网帐号",
						Toast.LENGTH_SHORT).show();
			}
		}

	}
}
