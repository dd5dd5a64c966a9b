/*
 * Stand-in for the Renren SDK's client (com.renn.rennsdk.RennClient), which is not available here.
 * No Renren service exists, so signing in is a local dialog: the user names the Renren account to
 * link and allows access; the client then holds that account (its id follows from the name) and a
 * fresh access token until the process ends. Requests go through getRennService().
 */
package com.renn.rennsdk;

import java.util.UUID;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

public class RennClient {

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	private static RennClient sInstance;

	private final RennExecutor mExecutor = new RennExecutor(this);
	private String mAppId;
	private String mApiKey;
	private String mSecretKey;
	private String mScope;
	private String mTokenType;
	private LoginListener mLoginListener;
	private AccessToken mAccessToken;
	private String mUid;
	private String mUserName;

	private RennClient() {
	}

	public static synchronized RennClient getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new RennClient();
		}
		return sInstance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		mAppId = appId;
		mApiKey = apiKey;
		mSecretKey = secretKey;
	}

	public void setScope(String scope) {
		mScope = scope;
	}

	public void setTokenType(String tokenType) {
		mTokenType = tokenType;
	}

	public void setLoginListener(LoginListener listener) {
		mLoginListener = listener;
	}

	/** The signed-in account's id, or null before anyone signed in. */
	public String getUid() {
		return mUid;
	}

	public boolean isLogin() {
		return mAccessToken != null;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public RennExecutor getRennService() {
		return mExecutor;
	}

	/**
	 * Shows the sign-in page. The listener set at the time the user answers hears the outcome; an
	 * empty account name counts as cancelled.
	 */
	public void login(Activity activity) {
		final EditText account = new EditText(activity);
		account.setHint("Renren account name");
		account.setSingleLine(true);
		new AlertDialog.Builder(activity)
				.setTitle("Renren")
				.setMessage("Sign in to allow app " + mAppId + " (" + mScope + ")")
				.setView(account)
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = account.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							loginCanceled();
						} else {
							mUserName = name;
							mUid = String.valueOf(name.hashCode() & 0x7fffffff);
							mAccessToken = new AccessToken(UUID.randomUUID().toString());
							if (mLoginListener != null) {
								mLoginListener.onLoginSuccess();
							}
						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginCanceled();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						loginCanceled();
					}
				})
				.show();
	}

	private void loginCanceled() {
		if (mLoginListener != null) {
			mLoginListener.onLoginCanceled();
		}
	}

	String getUserName() {
		return mUserName;
	}

	/** Requests are signed with the app's secret key, so one must be set. */
	boolean hasCredentials() {
		return mApiKey != null && mSecretKey != null;
	}
}
