/*
 * Collects an avatar, nick name, gender and birthday for a signup profile and uploads them. Form
 * values live in view tags: the avatar tag holds the picked file path, the gender tag an Integer
 * starting at 1, and the birthday tag a Long of epoch milliseconds where 0 means unset.
 * onCreateView seeds the gender and birthday tags, so it must run before confirm or the dialogs
 * read them. confirm checks the fields in order and then runs an SAsyncTask that sends the profile
 * through ComModel. The result is cached with YCache and handed to the host's Callback.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class FillInfoFragment extends Fragment implements View.OnClickListener {

	public static FillInfoFragment newInstance(String id) {
		FillInfoFragment f = new FillInfoFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		f.setArguments(b);
		return f;
	}

	private static final int PICK_LOCATION = 1, PICK_HOME = 2;

	ImageView avatarView;
	EditText nickNameView;
	TextView genderView, birthdayView;
	Callback callback;

	private PickPhotoFragment pickPhotoFragment;

	/**
	 * Validation stops at the first failure: no avatar path shows a toast, an empty nick name sets
	 * an error on the field, and a birthday tag of 0 shows a toast; only when all pass does the
	 * upload start.
	 */
	private void confirm(View v) {
		if (avatarView.getTag() == null) {
			SToast.makeText(getActivity(), R.string.user_avatar, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(nickNameView.getText().toString())) {
			nickNameView.setError(getString(R.string.user_nick_name));
		} else if ((Long) birthdayView.getTag() == 0) {
			SToast.makeText(getActivity(), R.string.sel_birth, Toast.LENGTH_SHORT)
					.show();
		} else {
			new SAsyncTask<Void, Void, YUser>(getActivity(), v, R.string.uploading) {

				@Override
				protected YUser doInBackground(FragmentActivity context,
						Void... params) throws UnsupportedEncodingException,
						JSONException {
					YUser user = new YUser();
					user.setNickName(nickNameView.getText().toString());
					user.setGender((Integer) genderView.getTag());
					user.setBirthday((Long) birthdayView.getTag());

					// The tag was non-null when confirm checked it; an empty path sends null to
					// ComModel instead of a file.
					String filePath = (String) avatarView.getTag();
					if (!TextUtils.isEmpty(filePath)) {
						return ComModel.fillSignupUserInfo(context, user,
								filePath);
					}
					return ComModel.fillSignupUserInfo(context, user, null);
				}

				@Override
				protected void onPostExecute(FragmentActivity context,
						YUser result) {
					super.onPostExecute(context, result);
					// The returned user is cached before the host is told the fill is done.
					YCache.setCacheUser(context, result);
					callback.onFillDone(result);
				}

			}.execute((Void[]) null);
		}
	}

	private void showDateDialog() {
		// The dialog opens on today unless a birthday was already chosen, in which case it opens
		// on that date.
		final Calendar calendar = Calendar.getInstance();
		long time = (Long) birthdayView.getTag();
		if (time != 0) {
			calendar.setTimeInMillis(time);
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// clear() resets every field, so the stored time is midnight of the chosen
						// day in the default time zone; picking today is therefore earlier than
						// now and is accepted.
						calendar.clear();
						calendar.set(year, monthOfYear, dayOfMonth);

						// A birthday in the future is rejected
						if (calendar.after(Calendar.getInstance())) {
							SToast.makeText(getActivity(),
									R.string.ret_date_error,
									Toast.LENGTH_SHORT).show();
						} else {
							Date date = calendar.getTime();
							// monthOfYear is zero-based in both DatePicker and Calendar, so year
							// 1990, month 4, day 9 formats as "1990-05-09".
							String dateStr = new SimpleDateFormat("yyyy-MM-dd",
									Locale.getDefault()).format(date);
							birthdayView.setText(dateStr);
							// The milliseconds stored here are read back by confirm and by the
							// next showDateDialog.
							birthdayView.setTag(date.getTime());
						}
					}
				}, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	private void showGenderDialog() {
		final String[] genders = getResources().getStringArray(
				R.array.mdi__genders);
		new AlertDialog.Builder(getActivity()).setItems(genders,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gender values start at 1
						genderView.setTag(which + 1);
						genderView.setText(genders[which]);
					}
				}).show();
	}

	private void showPickPhotoDialog() {
		// Created once and reused; removing and re-adding the same instance in one transaction
		// adds it again on each tap, and commitAllowingStateLoss commits even after the activity
		// has saved its state.
		if (pickPhotoFragment == null) {
			pickPhotoFragment = PickPhotoFragment.newInstance(200, 200, true,
					false);
		}
		getFragmentManager().beginTransaction()
				.remove(pickPhotoFragment).add(pickPhotoFragment, null)
				.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement Callback.
		callback = (Callback) activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The avatar image and its edit button both open the photo picker.
		case R.id.avatar_edit:
		case R.id.avatar:
			showPickPhotoDialog();
			break;
		case R.id.gender:
			showGenderDialog();
			break;
		case R.id.birthday:
			showDateDialog();
			break;
		case R.id.ok:
			confirm(v);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.m__fill_info, container, false);

		avatarView = (ImageView) v.findViewById(R.id.avatar);
		avatarView.setOnClickListener(this);

		nickNameView = (EditText) v.findViewById(R.id.nick_name);

		genderView = (TextView) v.findViewById(R.id.gender);
		// Tag 1 maps to the first entry of mdi__genders under the dialog's which + 1 mapping.
		genderView.setTag(1);
		genderView.setOnClickListener(this);

		birthdayView = (TextView) v.findViewById(R.id.birthday);
		// A tag of 0L means no birthday has been chosen, which confirm rejects.
		birthdayView.setTag(0l);
		birthdayView.setOnClickListener(this);
		v.findViewById(R.id.ok).setOnClickListener(this);

		v.findViewById(R.id.avatar_edit).setOnClickListener(this);
		return v;
	}
	
	/**
	 * A null uri is ignored. Clearing the image first matters because ImageView skips reloading
	 * when given a URI equal to its current one, so a new photo saved to the same path would not
	 * show.
	 */
	public void onPhotoPick(Uri uri) {
		if(uri != null){
			avatarView.setImageURI(null);
			avatarView.setImageURI(uri);
			avatarView.setTag(null);
			avatarView.setTag(uri.getPath());
		}
	}

	public interface Callback {

		void onFillDone(YUser result);
	}
}
