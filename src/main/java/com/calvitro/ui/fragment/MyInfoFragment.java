/*
 * Profile editing screen that loads a user from its arguments, shows every field and submits the
 * edited profile. init fills each view's text for display and its tag with the value to submit,
 * and the dialogs, picker activities and focus handler keep both in step. onClick routes taps to
 * those editors, and confirm validates the fields, builds a YUser from the tags on a background
 * task, updates the cached user and reports the result through the host's Callback. The host
 * activity must implement Callback, and onCreateView must run init before any handler reads the
 * views.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.calvitro.R;
import com.calvitro.YApplication;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.UserModel;
import com.calvitro.ui.activity.PickTagsActivity;
import com.calvitro.ui.activity.SelectLocationActivity;
import com.calvitro.utils.TypeUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class MyInfoFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Implemented by the host activity, which onAttach casts to this type; it receives the user
	 * returned by a successful update.
	 */
	public interface Callback {
		void onMyDone(YUser user);
	}

	/**
	 * Its tag holds the local file path of a newly picked avatar, or null, and confirm uploads the
	 * image only when that path is non-empty.
	 */
	ImageView avatarView;
	ImageLoader imageLoader;
	private TextView idView;
	EditText nickNameView;
	TextView birthdayView, constellationView, heightView;
	TextView weightView, locationView, homeView;
	EditText introduceView;
	/**
	 * Request codes that onActivityResult uses to tell which picker activity returned.
	 */
	private static final int PICK_LOCATION = 1;
	private static final int PICK_HOME = 2;
	private static final int PICK_TAG = 3;
	CheckBox maleCheck;
	CheckBox femaleCheck;
	Callback callback;

	TextView bloodTypeView;
	TextView tagView;
	TextView professionView;
	TextView educationalView;
	TextView maritalStatusView;
	TextView salaryMonthView;

	TextView consumptionView;
	TextView houseView;
	TextView carView;
	TextView petView;
	TextView familyView;
	TextView targetView;

	TextView introductionText;
	TextView hobbyText;
	EditText hobbyView;

	private PickPhotoFragment pickPhotoFragment;
	private Button buttonView;
	private View divider;

	private View row;
	private DisplayImageOptions options;

	/**
	 * Validates the form and submits it. Any focused height or weight field is first run through
	 * onFocusChange so its tag holds the number just typed; without that, a value still being
	 * edited would be sent as the old one.
	 */
	private void confirm(View v) {
		if (heightView.hasFocus()) {
			onFocusChange(heightView, true);
		}
		if (weightView.hasFocus()) {
			onFocusChange(weightView, true);
		}
		// Checks run in order and only the first failure is reported: empty nickname, unset
		// birthday (tag 0), introduction over 60 characters, hobby over 60 characters.
		if (TextUtils.isEmpty(nickNameView.getText().toString())) {
			nickNameView.setError(getString(R.string.please_fill_in));
		} else if ((Long) birthdayView.getTag() == 0) {
			SToast.makeText(getActivity(), R.string.hint_select_birthday, Toast.LENGTH_SHORT).show();
		}else if (introduceView.getText().length()>60){
			SToast.makeText(getActivity(), "个人说明不能超过60个字！", Toast.LENGTH_SHORT).show();
		}
		else if(hobbyView.getText().length()>60){
			SToast.makeText(getActivity(), "爱好不能超过60个字！", Toast.LENGTH_SHORT).show();
		} else {
			// The task shows the updating message and takes the tapped view v; the user object is
			// built from view tags rather than view text, except nickname, introduction, hobby and
			// purpose.
			new SAsyncTask<Void, Void, YUser>(getActivity(), v, R.string.updating_my_info) {

				@Override
				protected YUser doInBackground(FragmentActivity context, Void... params) throws UnsupportedEncodingException, JSONException {
					YUser user = new YUser();
					user.setNickName(nickNameView.getText().toString().trim());
					user.setBirthday((Long) birthdayView.getTag());
					// Location tags are always two-element arrays of {province id, city id}, set
					// either in init or by onActivityResult.
					final int[] cityCode = (int[]) locationView.getTag();
					user.setProvinceId(cityCode[0]);
					user.setCityId(cityCode[1]);
					final int[] homeCityCode = (int[]) homeView.getTag();
					user.setHomeProvinceId(homeCityCode[0]);
					user.setHomeCityId(homeCityCode[1]);
					user.setHeight((Integer) heightView.getTag());
					user.setWeight((Integer) weightView.getTag());
					user.setIntroduce(introduceView.getText().toString().trim());
					user.setInterest(hobbyView.getText().toString());
					user.setBloodType((Integer) bloodTypeView.getTag());
					user.setTag((int[]) tagView.getTag());

					user.setProfession((Integer) professionView.getTag());
					user.setEducationalBackground((Integer) educationalView.getTag());
					user.setMaritalStatus((Integer) maritalStatusView.getTag());
					user.setSalary((Integer) salaryMonthView.getTag());

					user.setConsumptionView((Integer) consumptionView.getTag());
					user.setHouse((Integer) houseView.getTag());
					user.setCar((Integer) carView.getTag());
					user.setPet((Integer) petView.getTag());
					user.setFamily((Integer) familyView.getTag());

					user.setPurposes(targetView.getText().toString());

					// Each checkbox's tag starts as the loaded gender and is changed to 1 or 2
					// only when that box is tapped, so the checked box's tag is the gender sent.
					user.setGender(maleCheck.isChecked() ? (Integer) maleCheck.getTag() : (Integer) femaleCheck.getTag());
					String avatarPath = (String) avatarView.getTag();
					if (!TextUtils.isEmpty(avatarPath)) {
						return UserModel.updateUserInfo(MyInfoFragment.this.getActivity(), user, avatarPath);
					}
					return UserModel.updateUserInfo(MyInfoFragment.this.getActivity(), user, null);
				}

				@Override
				protected void onPostExecute(FragmentActivity context, YUser user) {
					super.onPostExecute(MyInfoFragment.this.getActivity(), user);
					if (user != null) {
						// The nickname is written onto the cached user before the whole cached
						// user is replaced with the returned one.
						YCache.getCacheUser(context).setNickName(user.getNickName());
						YCache.setCacheUser(context, user);
						SToast.makeText(MyInfoFragment.this.getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
						callback.onMyDone(user);
					}
				}
			}.execute((Void[]) null);
		}
	}

	/**
	 * Binds all views from the inflated layout and fills them from the "user" argument. Order
	 * matters: the text watchers are attached before the introduction text is set, so the counter
	 * shows the loaded length straight away.
	 */
	public void init(View v) {
		final YUser user = getArguments().getParcelable("user");
		avatarView = (ImageView) v.findViewById(R.id.avatarView);
		imageLoader = ImageLoader.getInstance();
		// Counts calls and clears the image loader's memory cache once the counter passes its
		// maximum, resetting it to 0; the disk counter only advances on those clears. Example with
		// a maximum of 3: counters 0 to 3 each increment, and the fifth call, seeing 4, clears the
		// cache.
		if (YApplication.getimagelimit() > YApplication.getimagemax()) {
			ImageLoader.getInstance().clearMemoryCache();
			YApplication.setimagelimit(0);
			if (YApplication.getsdimage() > YApplication.getsdimagemax()) {
				ImageLoader.getInstance().clearDiscCache();
				YApplication.setsdimage(0);
			} else {
				YApplication.setsdimage(YApplication.getsdimage() + 1);
			}
		} else {
			YApplication.setimagelimit(YApplication.getimagelimit() + 1);
		}
		imageLoader.displayImage(user.getAvatarUrl(100), avatarView, options, new ImageLoadingListener() {

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// A decode error or out-of-memory failure frees the memory cache so later loads
				// have room; other failures are ignored.
				switch (failReason.getType()) {
				case DECODING_ERROR:
					imageLoader.clearMemoryCache();
					break;
				case OUT_OF_MEMORY:
					imageLoader.clearMemoryCache();
					break;
				default:
					break;
				}
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
		});
		avatarView.setOnClickListener(this);
		buttonView = (Button) v.findViewById(R.id.button);
		buttonView.setOnClickListener(this);

		idView = (TextView) v.findViewById(R.id.idView);
		idView.setText(user.getZensalorId());
		idView.setTag(user.getZensalorId());
		nickNameView = (EditText) v.findViewById(R.id.nickNameView);
		nickNameView.setTag(user.getNickName());
		nickNameView.setText(user.getNickName());
		birthdayView = (TextView) v.findViewById(R.id.birthdayView);
		// The loaded birthday is shown without zero padding (e.g. 1990-3-7), while a date picked
		// in showDateDialog is shown padded (1990-03-07).
		String text = new SimpleDateFormat("yyyy-M-d").format(user.getBirthday());
		birthdayView.setText(text);
		birthdayView.setOnClickListener(this);
		birthdayView.setTag(user.getBirthday());
		heightView = (TextView) v.findViewById(R.id.heightView);
		// Height and weight show formatted text, but their tags hold the plain integer that
		// confirm submits and onFocusChange updates.
		heightView.setText(getString(R.string.format_height, user.getHeight()));
		heightView.setTag(user.getHeight());
		heightView.setOnFocusChangeListener(this);
		weightView = (TextView) v.findViewById(R.id.weightView);
		weightView.setText(getString(R.string.format_weight, user.getWeight()));
		weightView.setTag(user.getWeight());
		weightView.setOnFocusChangeListener(this);
		locationView = (TextView) v.findViewById(R.id.locationView);
		locationView.setOnClickListener(this);
		locationView.setTag(new int[]{user.getProvinceId(), user.getCityId()});
		String location = TypeUtils.city(getActivity(), user.getProvinceId(), user.getCityId());
		locationView.setText(location);
		homeView = (TextView) v.findViewById(R.id.homeView);
		homeView.setOnClickListener(this);
		homeView.setTag(new int[]{user.getHomeProvinceId(), user.getHomeCityId()});
		String home = TypeUtils.city(getActivity(), user.getHomeProvinceId(), user.getHomeCityId());
		homeView.setText(home);
		introduceView = (EditText) v.findViewById(R.id.introductionView);

		introductionText = (TextView) v.findViewById(R.id.introductionText);
		hobbyView = (EditText) v.findViewById(R.id.hobbyView);
		hobbyText = (TextView) v.findViewById(R.id.hobbyText);
		introduceView.addTextChangedListener(new IntroductionTextWatcher(this));
		hobbyView.addTextChangedListener(new HobbyTextWatcher(this));
		introduceView.setTag(user.getIntroduce());
		introduceView.setText(user.getIntroduce());

		constellationView = (TextView) v.findViewById(R.id.constellationView);
		constellationView.setTag(user.getConsumptionView());
		constellationView.setText(TypeUtils.constellation(getActivity(), user.getBirthday()));

		bloodTypeView = (TextView) v.findViewById(R.id.bloodTypeView);
		bloodTypeView.setOnClickListener(this);
		bloodTypeView.setText(TypeUtils.bloodType(getActivity(), user.getBloodType()));
		bloodTypeView.setTag(user.getBloodType());

		// A null interest shows a default label while the tag stays null.
		if (user.getInterest() == null) {
			hobbyView.setText(R.string.other);
		} else {
			hobbyView.setText(user.getInterest());
		}
		hobbyView.setTag(user.getInterest());
		tagView = (TextView) v.findViewById(R.id.tagView);
		tagView.setOnClickListener(this);
		int[] tags = user.getTag();
		tagView.setTag(tags);
		// Each tag label is followed by the "、" separator, so the text ends with one; an empty or
		// null tag array shows the no-tags message.
		if (tags != null && tags.length > 0) {
			final String[] rawTags = TypeUtils.tags(getActivity(), tags);
			final StringBuilder sb = new StringBuilder();
			for (String t : rawTags) {
				sb.append(t).append("、");
			}
			tagView.setText(sb.toString());
		} else {
			tagView.setText(R.string.none_tags);
		}

		professionView = (TextView) v.findViewById(R.id.professionView);
		professionView.setOnClickListener(this);
		professionView.setText(TypeUtils.profession(getActivity(), user.getProfession()));
		professionView.setTag(user.getProfession());

		educationalView = (TextView) v.findViewById(R.id.educationalView);
		educationalView.setOnClickListener(this);
		educationalView.setText(TypeUtils.educationalBackground(getActivity(), user.getEducationalBackground()));
		educationalView.setTag(user.getEducationalBackground());

		maritalStatusView = (TextView) v.findViewById(R.id.maritalStatusView);
		maritalStatusView.setOnClickListener(this);
		maritalStatusView.setText(TypeUtils.maritalStatus(getActivity(), user.getMaritalStatus()));
		maritalStatusView.setTag(user.getMaritalStatus());

		salaryMonthView = (TextView) v.findViewById(R.id.salaryView);
		salaryMonthView.setOnClickListener(this);
		salaryMonthView.setText(TypeUtils.salary(getActivity(), user.getSalary()));
		salaryMonthView.setTag(user.getSalary());

		consumptionView = (TextView) v.findViewById(R.id.consumptionView);
		consumptionView.setOnClickListener(this);
		consumptionView.setText(TypeUtils.consumptionView(getActivity(), user.getConsumptionView()));
		consumptionView.setTag(user.getConsumptionView());

		houseView = (TextView) v.findViewById(R.id.houseView);
		houseView.setOnClickListener(this);
		houseView.setText(TypeUtils.house(getActivity(), user.getHouse()));
		houseView.setTag(user.getHouse());

		carView = (TextView) v.findViewById(R.id.carView);
		carView.setOnClickListener(this);
		carView.setText(TypeUtils.car(getActivity(), user.getCar()));
		carView.setTag(user.getCar());

		petView = (TextView) v.findViewById(R.id.petView);
		petView.setOnClickListener(this);
		petView.setText(TypeUtils.pet(getActivity(), user.getPet()));
		petView.setTag(user.getPet());

		familyView = (TextView) v.findViewById(R.id.familyView);
		familyView.setOnClickListener(this);
		familyView.setText(TypeUtils.family(getActivity(), user.getFamily()));
		familyView.setTag(user.getFamily());

		targetView = (TextView) v.findViewById(R.id.targetView);
		// A null purpose shows a default label, and because confirm sends this view's text, that
		// label is what gets submitted if left unchanged.
		if (user.getPurposes() == null) {
			targetView.setText(R.string.find_friend);
		} else {
			targetView.setText(user.getPurposes());
		}
		targetView.setTag(user.getPurposes());

		maleCheck = (CheckBox) v.findViewById(R.id.maleCheck);
		maleCheck.setTag(user.getGender());
		femaleCheck = (CheckBox) v.findViewById(R.id.femaleCheck);
		femaleCheck.setTag(user.getGender());
		// Any gender other than 1 checks the female box.
		if (user.getGender() == 1) {
			maleCheck.setChecked(true);
			femaleCheck.setChecked(false);
		} else {
			maleCheck.setChecked(false);
			femaleCheck.setChecked(true);
		}
		maleCheck.setOnClickListener(this);
		femaleCheck.setOnClickListener(this);

		row = v.findViewById(R.id.row);
		divider = v.findViewById(R.id.divider);

		// When the user may no longer change gender, the gender row and its divider are hidden.
		if (!user.isUpdateGender()) {
			row.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}

		v.findViewById(R.id.rightView).setOnClickListener(this);
	}

	/**
	 * Stores the user under "user", the key that init and onClick read back.
	 */
	public MyInfoFragment newInstance(YUser user) {
		MyInfoFragment f = new MyInfoFragment();
		Bundle args = new Bundle();
		args.putParcelable("user", user);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picker result only updates the view when the result is OK. Missing province or city
		// ids default to 0, and the tag is replaced with a fresh {province, city} array.
		switch (requestCode) {
		case PICK_LOCATION:
			if (resultCode == Activity.RESULT_OK) {
				final int provinceId = data.getIntExtra("extra_province_id", 0);
				final int cityId = data.getIntExtra("extra_city_id", 0);
				String location = data.getStringExtra("city");
				locationView.setText(location);
				locationView.setTag(new int[]{provinceId, cityId});
			}
			break;
		case PICK_HOME:
			if (resultCode == Activity.RESULT_OK) {
				final int provinceId = data.getIntExtra("extra_province_id", 0);
				final int cityId = data.getIntExtra("extra_city_id", 0);
				String location = data.getStringExtra("city");
				homeView.setText(location);
				homeView.setTag(new int[]{provinceId, cityId});
			}
			break;
		case PICK_TAG:
			if (resultCode == Activity.RESULT_OK) {
				// The chosen tag codes are turned into labels, joined with "、" as in init, and
				// stored as the tag so the next open of the picker starts from them.
				final int[] types = data.getIntArrayExtra("extra_type");
				final String[] rawTags = TypeUtils.tags(getActivity(), types);
				final StringBuilder sb = new StringBuilder();
				for (String t : rawTags) {
					sb.append(t).append("、");
				}
				tagView.setText(sb.toString());
				tagView.setTag(types);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement Callback.
		callback = (Callback) activity;
	}

	/**
	 * This and the list dialogs below store the tapped position as the view's tag and map it to a
	 * label through TypeUtils, so an item's array position is the code that confirm submits.
	 */
	private void showBloodTypeDialog() {
		String[] bloodTypes = getResources().getStringArray(R.array.blood);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(bloodTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bloodTypeView.setText(TypeUtils.bloodType(getActivity(), which));
				bloodTypeView.setTag(which);
			}
		});
		dialog.show();
	}

	/**
	 * Opens on the stored birthday, or on today when the tag is 0.
	 */
	private void showDateDialog() {
		final Calendar cal = Calendar.getInstance();
		final long time = (Long) birthdayView.getTag();
		if (time != 0) {
			cal.setTimeInMillis(time);
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// clear() zeroes the time fields, so the stored value is local midnight of the
				// chosen day. A day after now is refused with a hint and nothing changes.
				cal.clear();
				cal.set(year, monthOfYear, dayOfMonth);
				if (cal.after(Calendar.getInstance())) {
					SToast.makeText(getActivity(), R.string.hint_select_birthday_1, Toast.LENGTH_SHORT).show();
				} else {
					Date date = cal.getTime();
					String text = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
					birthdayView.setText(text);
					birthdayView.setTag(date.getTime());

					// The star sign is recomputed from the new birthday so it stays consistent
					// with it.
					String xingzuo = TypeUtils.constellation(getActivity(), date.getTime());
					constellationView.setText(xingzuo);
				}
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

	private void showProfessionDialog() {
		String[] data = getResources().getStringArray(R.array.profession);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				professionView.setText(TypeUtils.profession(getActivity(), which));
				professionView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showEducationalDialog() {
		String[] data = getResources().getStringArray(R.array.educational);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				educationalView.setText(TypeUtils.educationalBackground(getActivity(), which));
				educationalView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showMaritalStatusDialog() {
		String[] data = getResources().getStringArray(R.array.marital);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				maritalStatusView.setText(TypeUtils.maritalStatus(getActivity(), which));
				maritalStatusView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showSalaryMonthDialog() {
		String[] data = getResources().getStringArray(R.array.salary);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				salaryMonthView.setText(TypeUtils.salary(getActivity(), which));
				salaryMonthView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showPetdialog() {
		String[] data = getResources().getStringArray(R.array.pet);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				petView.setText(TypeUtils.pet(getActivity(), which));
				petView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showHouseDialog() {
		String[] data = getResources().getStringArray(R.array.house_type);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				houseView.setText(TypeUtils.house(getActivity(), which));
				houseView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showCarDialog() {
		String[] data = getResources().getStringArray(R.array.car);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				carView.setText(TypeUtils.car(getActivity(), which));
				carView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showFamilyDialog() {
		String[] data = getResources().getStringArray(R.array.family);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				familyView.setText(TypeUtils.family(getActivity(), which));
				familyView.setTag(which);
			}
		});
		dialog.show();
	}

	private void showConsumptionDialog() {
		String[] data = getResources().getStringArray(R.array.consumptionView);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setItems(data, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				consumptionView.setText(TypeUtils.consumptionView(getActivity(), which));
				consumptionView.setTag(which);
			}
		});
		dialog.show();
	}

	/**
	 * Routes taps from every listener-bearing view to its editor; the avatar and the button both
	 * open the photo picker, and rightView submits the form.
	 */
	@Override
	public void onClick(View v) {
		final YUser user = getArguments().getParcelable("user");
		switch (v.getId()) {
		case R.id.avatarView:
		case R.id.button:
			showPickPhotoDialog();
			break;
		case R.id.rightView:
			confirm(v);
			break;
		case R.id.birthdayView:
			showDateDialog();
			break;
		// Location and home use the same picker activity and differ only in request code, which
		// decides which view onActivityResult updates.
		case R.id.locationView:
			startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class), PICK_LOCATION);
			break;
		case R.id.homeView:
			startActivityForResult(new Intent(getActivity(), SelectLocationActivity.class), PICK_HOME);
			break;
		case R.id.professionView:
			showProfessionDialog();
			break;
		case R.id.educationalView:
			showEducationalDialog();
			break;
		case R.id.maritalStatusView:
			showMaritalStatusDialog();
			break;
		case R.id.salaryView:
			showSalaryMonthDialog();
			break;
		case R.id.bloodTypeView:
			showBloodTypeDialog();
			break;
		// Tapping a box checks it, unchecks the other and sets its tag to 1 (male) or 2 (female),
		// which confirm reads from whichever box is checked.
		case R.id.maleCheck:
			maleCheck.setChecked(true);
			femaleCheck.setChecked(false);
			maleCheck.setTag(1);
			break;
		case R.id.femaleCheck:
			maleCheck.setChecked(false);
			femaleCheck.setChecked(true);
			femaleCheck.setTag(2);
			break;
		case R.id.houseView:
			showHouseDialog();
			break;
		case R.id.carView:
			showCarDialog();
			break;
		case R.id.tagView:
			Intent i = new Intent(getActivity(), PickTagsActivity.class);
			// The current tag codes are passed so the picker can preselect them.
			i.putExtra("extra_type", (int[]) tagView.getTag());
			startActivityForResult(i, PICK_TAG);
			break;
		case R.id.familyView:
			showFamilyDialog();
			break;
		case R.id.petView:
			showPetdialog();
			break;
		case R.id.consumptionView:
			showConsumptionDialog();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is not attached here because the container adds the returned view.
		View v = inflater.inflate(R.layout.fragment_my_info, container, false);
		init(v);
		return v;
	}

	@Override
	public void onDestroy() {
		// imageLoader is null if init never ran, so the check avoids stopping a loader that was
		// never obtained.
		if (imageLoader != null) {
			imageLoader.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.heightView: {
			TextView tv = (TextView) v;
			final String raw = tv.getText().toString().trim().replace("cm", "");

			int height = 0;
			try {
				// Empty text gives 0; unparsable text shows a hint and also leaves 0, which
				// becomes the tag.
				height = TextUtils.isEmpty(raw) ? 0 : Integer.valueOf(raw);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), R.string.hint_enter_height_1, Toast.LENGTH_SHORT).show();
			}
			if (hasFocus) {
				try {
					// On focus a zero shows as empty text so the user types into a blank field.
					if (height != 0) {
						tv.setText(height + "");
					} else {
						tv.setText("");
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.hint_enter_height_1, Toast.LENGTH_SHORT).show();
				}
			} else {
				tv.setText(getString(R.string.format_height, height));
			}
			tv.setTag(height);
		}
			break;
		case R.id.weightView: {
			TextView tv = (TextView) v;
			// Same flow as height, with a "kg" suffix stripped before parsing.
			final String raw = tv.getText().toString().trim().replace("kg", "");
			int weight = 0;
			try {
				weight = TextUtils.isEmpty(raw) ? 0 : Integer.valueOf(raw);
			} catch (NumberFormatException e) {
				Toast.makeText(getActivity(), R.string.hint_enter_weight_1, Toast.LENGTH_SHORT).show();
			}
			if (hasFocus) {
				try {
					if (weight != 0) {
						tv.setText(weight + "");
					} else {
						tv.setText("");
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.hint_enter_weight_1, Toast.LENGTH_SHORT).show();
				}
			} else {
				tv.setText(getString(R.string.format_weight, weight));
			}
			tv.setTag(weight);
		}
			break;
		}
	}

	/**
	 * The picker fragment is created once and reused. Removing and re-adding it in one transaction
	 * re-shows the same instance, and commitAllowingStateLoss lets this run even after state is
	 * saved.
	 */
	private void showPickPhotoDialog() {
		if (pickPhotoFragment == null) {
			pickPhotoFragment = PickPhotoFragment.newInstance(640, 640, true, false);
		}
		getFragmentManager().beginTransaction().remove(pickPhotoFragment).add(pickPhotoFragment, null).commitAllowingStateLoss();
	}

	public void onPhotoPick(Uri uri) {
		if (uri != null) {
			// Setting null first makes the ImageView reload even when the new URI equals the
			// current one.
			avatarView.setImageURI(null);
			avatarView.setImageURI(uri);
			avatarView.setTag(null);
			// This path is what confirm passes to the update call as the new avatar.
			avatarView.setTag(uri.getPath());
		}
	}

	@Override
	public void onStop() {

		super.onStop();
	}
}
