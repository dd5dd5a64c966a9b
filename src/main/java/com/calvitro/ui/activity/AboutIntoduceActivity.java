/*
 * Shows the about screen, whose text is built from two string resources with the app's version
 * name placed between them. Two clickable rows open SettingAboutActivity and GuideActivity; the
 * guide is started with an "IsAbout" extra of 99, and the action bar home item goes back.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.utils.VersionUtils;

public class AboutIntoduceActivity extends ChatBehaviorActivity implements
		View.OnClickListener {

	private LinearLayout fucctionL,guideL;
	private TextView text;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.introduce_function:
			Intent intent = new Intent();
			intent.setClass(this, SettingAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.introduce_guide:
			Intent guideIntent = new Intent();
			// The value 99 goes out unchanged under the key "IsAbout"; the function row starts its
			// screen with no extras at all.
			guideIntent.putExtra("IsAbout", 99);
			guideIntent.setClass(this, GuideActivity.class);
			startActivity(guideIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			// Returning false leaves every other menu item unhandled here, so the framework can
			// offer it to other handlers.
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_introduce);
		
		fucctionL = (LinearLayout) findViewById(R.id.introduce_function);
		guideL = (LinearLayout) findViewById(R.id.introduce_guide);
		text = (TextView) findViewById(R.id.about_text);
		
		fucctionL.setOnClickListener(this);
		guideL.setOnClickListener(this);
		
		// The version name comes from VersionUtils with false as its second argument and is joined
		// between the two string parts with no added spacing.
		text.setText(getString(R.string.about_introduce_one)
				+ VersionUtils.getZensalorVersionName(this,false)
				+ getString(R.string.about_introduce_two));
	}
	
}
