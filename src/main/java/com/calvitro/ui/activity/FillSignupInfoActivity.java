/*
 * Hosts FillInfoFragment in the content area and acts as its callback for signup completion and
 * photo picks. When the info is filled, this screen closes and SyncContactsActivity opens with
 * type 1 and the new user. Picked photo URIs are passed on to the fragment.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.calvitro.entity.YUser;
import com.calvitro.ui.fragment.FillInfoFragment;
import com.calvitro.ui.fragment.PickPhotoFragment;

public class FillSignupInfoActivity extends SherlockFragmentActivity implements
		FillInfoFragment.Callback, PickPhotoFragment.CallBack {
	private FillInfoFragment fillInfoFragment;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String phone = intent.getStringExtra("id");
		FragmentManager fm = getSupportFragmentManager();
		// The fragment is added only on first creation; after recreation the restored instance is
		// found again, so the reference below points at the one on screen.
		if (fm.findFragmentById(android.R.id.content) == null) {
			 fillInfoFragment = FillInfoFragment.newInstance(phone);
			fm.beginTransaction()
					.add(android.R.id.content, fillInfoFragment)
					.commitAllowingStateLoss();
		} else if (fm.findFragmentById(android.R.id.content) instanceof FillInfoFragment) {
			fillInfoFragment = (FillInfoFragment) fm.findFragmentById(android.R.id.content);
		}
	}

	@Override
	public void onFillDone(YUser user) {
		// finish() only marks this screen to close, so startActivity below still runs and signup
		// is not left on the back stack.
		finish();
		Intent intent = new Intent(this, SyncContactsActivity.class);
		intent.putExtra("extra_type", 1);
		intent.putExtra("user", (Parcelable) user);
		startActivity(intent);
	}

	@Override
	public void onPhotoPick(Uri uri) {
		// Any exception raised while forwarding the photo is printed and not passed on.
		try {
			fillInfoFragment.onPhotoPick(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
