/*
 * Hosts the login form fragment and acts on its callbacks. Login runs in a background task, and
 * its outcome picks the next screen: phone verification for error code 4, the signup-details
 * screen for an incomplete profile, or, for a complete user, caching, a private file write, an
 * optional SIP start and the main screen. Signup opens its own screen with the typed account.
 */
package com.calvitro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.network.YConn;
import com.calvitro.network.YException;
import com.calvitro.ui.fragment.LoginFragment;
import com.calvitro.utils.PreferenceUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;

public class LoginActivity extends SherlockFragmentActivity implements LoginFragment.Callback {
	private static final int REQUEST_VERIFY = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only a RESULT_OK reply from phone verification is acted on, and its intent must carry a
		// parcelable user under "user"; a cancelled verification leaves the login form showing.
		case REQUEST_VERIFY:
			if (resultCode == RESULT_OK) {
				YCache.setCacheUser(this, (YUser)data.getParcelableExtra("user"));
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// When the activity is recreated the fragment manager restores the existing fragment, so
		// adding only when the content slot is empty avoids stacking a second login form.
		if (fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, new LoginFragment()).commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen and closes login instead of leaving the app; the event is
		// still passed on to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLoginClick(Fragment fragment, View btnLogin, String account, String password) {
		new SAsyncTask<String, Void, YUser>(this, btnLogin, R.string.logining) {
			@Override
			protected YUser doInBackground(FragmentActivity context, String... params) throws JSONException {
				return ComModel.login(context, params[0], params[1]);
			}

			@Override
			protected void onPostExecute(FragmentActivity context, YUser result, Exception e) {
				if (e != null) {
					// Error code 4 opens phone verification with the exception message as the id,
					// code 2 is dropped with no toast, and any other error shows the standard
					// error toast.
					if (e instanceof YException && ((YException) e).getErrorCode() == 4) {
						Intent it = new Intent(context, PhoneVerifyActivity.class);
						it.putExtra("extra_type", 1);
						it.putExtra("id", e.getMessage());
						startActivityForResult(it, REQUEST_VERIFY);
					} else if (!(e instanceof YException && ((YException) e).getErrorCode() == 2)) {
						YConn.showErrorToast(context, e);
					}

				} else if (TextUtils.isEmpty(result.getNickName()) || result.getGender() == 0) {
					Intent it = new Intent(context, FillSignupInfoActivity.class);
					it.putExtra("id", result.getUid());
					startActivity(it);
					finish();
				} else {
					SToast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
					// 登录成功写文件
					try {
						FileOutputStream outputStream = context.openFileOutput("user.txt", Context.MODE_PRIVATE);
						outputStream.write(result.getZensalorId().getBytes());
						YCache.setCacheUser(context, result);
						// SIP setup and service start run only while the stored SIP profile id is
						// -1.
						if (PreferenceUtils.getInstance(getApplicationContext()).getSipProfileId() == -1) {
							YApplication.setupSip(getApplicationContext());
							YApplication.startSipService(getApplicationContext());
						}
						startActivity(new Intent(context, MainActivity.class));
						finish();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			@Override
			protected boolean isHandleException() {
				return true;
			}
		}.execute(account, password);
	}

	@Override
	public void onSignupClick(Fragment fragment, View btnSignIn, String account) {
		Intent it = new Intent(this, SignupActivity.class);
		it.putExtra("extra_account", account);
		startActivity(it);
	}

	private long exitTime = 0;
}
