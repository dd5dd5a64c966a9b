/*
 * Gathers a photo, a text, a remark flag and an optional voice clip, then sends them on a
 * background task. onClick dispatches the taps: the photo tap starts PickPhotoFragment, whose
 * onPhotoPick copies the result into the cache. The voice tap toggles RecordActivity's recording,
 * and the send tap calls send. send checks for a photo, optionally checks in, picks the upload
 * call and, on success, returns the result to the caller.
 */
package com.calvitro.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.RecordActivity;
import com.calvitro.app.SAsyncTask;
import com.calvitro.model.ComModel;
import com.calvitro.model.StatusModel;
import com.calvitro.network.YException;
import com.calvitro.ui.fragment.PickPhotoFragment;
import com.calvitro.utils.FileUtils;
import com.calvitro.widget.SToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Posts a status: a photo (picked with PickPhotoFragment), a text and an optional voice clip.
 * Extras: "ww" (0 a post, 1 a check-in post), "club_id" (a club's status), "sign" (from the
 * check-in screen, with its "xiaofei" and "pianqu"). A "sign" post first checks the user in as
 * ComModel.registration does (a refusal posts nothing). A club id without a check-in, or with
 * "sign", goes to StatusModel.publish, the rest to StatusModel.issue. On success it returns
 * RESULT_OK with "SingState" 1 and "xiaofei".
 */
public class IssueActivity extends RecordActivity implements
		PickPhotoFragment.CallBack {

	private EditText descView;
	private ImageView photoView;
	private Button voiceButton;
	private TextView voiceTime;
	private CheckBox remarkBox;
	private PickPhotoFragment pickPhotoFragment;

	/**
	 * Set only after a pick has been copied; send refuses to run while it is null.
	 */
	private File photoFile;
	private File voiceFile;
	/**
	 * Taken from sampleLength when a recording ends, and sent with the clip.
	 */
	private int voiceLength;
	/**
	 * Read once in onCreate; together with clubId it decides in send which upload call is used.
	 */
	private int ww;
	private String clubId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.issue_title);
		ww = getIntent().getIntExtra("ww", 0);
		clubId = getIntent().getStringExtra("club_id");

		descView = (EditText) findViewById(R.id.issue_desc);
		photoView = (ImageView) findViewById(R.id.issue_photo);
		voiceButton = (Button) findViewById(R.id.issue_voice);
		voiceTime = (TextView) findViewById(R.id.issue_voice_time);
		remarkBox = (CheckBox) findViewById(R.id.issue_remark);
		photoView.setOnClickListener(this);
		voiceButton.setOnClickListener(this);
		findViewById(R.id.issue_video).setOnClickListener(this);
		findViewById(R.id.issue_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.issue_photo:
			if (pickPhotoFragment == null)
				pickPhotoFragment = PickPhotoFragment.newInstance(640, 640, false, false);
			// Removing before adding lets the kept instance be added again on a later tap; adding
			// a fragment that is already added would throw.
			getSupportFragmentManager().beginTransaction()
					.remove(pickPhotoFragment).add(pickPhotoFragment, null)
					.commitAllowingStateLoss();
			break;
		case R.id.issue_voice:
			// State 1 is recording: the second tap ends the clip and keeps it.
			if (state() == 1) {
				Uri sample = saveSample();
				voiceLength = sampleLength();
				voiceFile = sample == null ? null : new File(sample.getPath());
				voiceButton.setText(R.string.issue_voice);
				// A kept clip shows its length, e.g. 7 as 7", and a failed save clears the label.
				voiceTime.setText(voiceFile == null ? "" : voiceLength + "\"");
			} else {
				startRecord();
				voiceButton.setText(R.string.issue_voice_stop);
			}
			break;
		case R.id.issue_video:
			startActivity(new Intent(this, VideoActivity.class));
			break;
		case R.id.issue_send:
			send(v);
			break;
		}
	}

	@Override
	public void onPhotoPick(Uri photoUri) {
		if (photoUri == null) {
			return;
		}
		// The picker reuses one temp file for every pick, so the photo is copied out of it.
		try {
			// Falls back to the internal cache when external storage has no cache dir.
			File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
			FileUtils.createNoMediaFile(dir);
			// The time in the name gives each pick its own file, so an earlier copy is never
			// overwritten.
			File file = new File(dir, "issue_" + System.currentTimeMillis() + ".jpg");
			copy(new File(photoUri.getPath()), file);
			photoFile = file;
			photoView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed copy photoFile keeps its earlier value, so a previous pick can still be
			// sent.
			Toast.makeText(this, R.string.choice_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private static void copy(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read reports the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			// Both streams are closed in finally, also when a read or write fails.
			in.close();
			out.close();
		}
	}

	private void send(View v) {
		// The backend takes every status with a photo.
		if (photoFile == null) {
			SToast.makeText(this, R.string.issue_no_photo, Toast.LENGTH_SHORT).show();
			return;
		}
		// Values are read here on the main thread; the task uses only these finals and the fields.
		final String desc = descView.getText().toString();
		final boolean isRemark = remarkBox.isChecked();
		final boolean sign = getIntent().hasExtra("sign");
		// Without their extras, xiaofei and pianqu both fall back to 1.
		final int xiaofei = getIntent().getIntExtra("xiaofei", 1);
		new SAsyncTask<Void, Void, Void>(this, v, R.string.doing) {

			@Override
			protected Void doInBackground(FragmentActivity activity, Void... params)
					throws Exception {
				if (sign) {
					// as SignInActivity's own check-in: a refusal shows its message, and nothing is posted
					JSONObject checkIn = new JSONObject(ComModel.registration(activity,
							getIntent().getIntExtra("pianqu", 1), xiaofei, clubId));
					if (checkIn.optInt("status") != 1)
						throw new YException(checkIn.optInt("status"), checkIn.optString("message"));
				}
				// For example, ww 0 with a club id publishes to the club, while ww 1 with a club
				// id but no sign goes to issue with ww 1. Any post without a club id goes to
				// issue.
				if ((ww == 0 || sign) && !TextUtils.isEmpty(clubId)) {
					StatusModel.publish(activity, desc, photoFile, voiceFile, voiceLength, isRemark, clubId);
				} else {
					StatusModel.issue(activity, desc, photoFile, voiceFile, voiceLength, isRemark, ww);
				}
				return null;
			}

			@Override
			protected void onPostExecute(FragmentActivity activity, Void result) {
				super.onPostExecute(activity, result);
				SToast.makeText(activity, R.string.issue_success, Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("SingState", 1);
				data.putExtra("xiaofei", xiaofei);
				setResult(RESULT_OK, data);
				finish();
			}

		}.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the screen without sending.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
