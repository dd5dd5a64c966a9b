/*
 * Chat input bar that switches between a text editor with a send button and a hold-to-talk button,
 * plus a collapsible options panel below them. The panel holds either a ViewPager of option grids
 * built by OptionsAdapter or a face-picker fragment placed into the same container, and
 * optionState tracks which one. RecordTouchListener drives recording on the talk button and shows
 * a RecordView overlay that CancelRecordListener can dismiss. Sent text, stored recordings and
 * playback completion go to the hosting activity through CallBack. Views are looked up in
 * onCreateView, so the state methods need it to have run first.
 */
package com.calvitro.ui.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.calvitro.R;
import com.calvitro.app.RecordFragment;
import com.calvitro.entity.Group;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.GiftsShopActivity;
import com.calvitro.ui.fragment.FaceListFragment;
import com.calvitro.ui.fragment.FaceListFragment.FaceCallback;
import com.calvitro.ui.fragment.PickPhotoFragment;
import com.calvitro.utils.BMapManagerCompat;
import com.calvitro.utils.StorageUtils;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;
import com.calvitro.widget.rich.FaceEntry;
import com.calvitro.widget.rich.RichEditText;

import java.util.ArrayList;
import java.util.List;

public class ChatInputFragment extends RecordFragment implements View.OnClickListener,
		FaceCallback {

	/**
	 * Input modes for updateUIState; type starts at -1, so the first call always applies a mode.
	 */
	private static final int TYPE_TEXT = 0;

	private static final int TYPE_RECORD = 1;

	/**
	 * Panel states for updateOptionsView; optionState starts at OPTIONS_HIDE, so the first OPTIONS
	 * request in onCreateView does run.
	 */
	private static final int OPTIONS = 0;

	private static final int OPTIONS_FACES = 1;

	private static final int OPTIONS_HIDE = 2;

	private static final int REQUESTCODE = 3;

	/**
	 * Hosting activity, cast in onAttach; receives sent text, stored recordings and playback
	 * completion.
	 */
	CallBack callback;

	private ViewGroup optionsView;

	private View plusView;

	private View recordView;

	private View textView;

	Button clickToSay;

	private View textEditLayout;

	private RichEditText editText;

	private View sendButton;

	private int type = -1;

	private int optionState = OPTIONS_HIDE;

	/**
	 * Default icons and labels, index-aligned; OptionsFragment maps grid positions 0 to 3 to
	 * photo, faces, location and gift in this order.
	 */
	private static int[] mDrawables = { R.drawable.ic_options_photo,
			R.drawable.ic_options_faces, R.drawable.ic_options_location,
			R.drawable.ic_options_gift };

	private static String[] mTexts = { "图片", "表情", "位置", "礼物" };

	/**
	 * Static list of OptionsPage shared by every instance of this fragment, so the in-place
	 * rewrite of page 0 in updateOptionsView affects all of them.
	 */
	private static List mArrays;

	private OptionsAdapter optionsAdapter;

	// Split the options into pages of 7 entries each
	static {
		// Each page gets 8-slot arrays; with the 4 defaults, p = 4 / 7 = 0, plus 1 for the
		// remainder, giving one page whose first 4 slots are filled while the rest stay 0 or null.
		int[] tmpDrawables = new int[8];
		String[] tmpTexts = new String[8];
		int p = mDrawables.length / 7;
		if (mDrawables.length % 7 > 0) {
			++p;
		}
		mArrays = new ArrayList(p);
		for (int i = 0; i < p; i++) {

			if (i == p - 1) {
				System.arraycopy(mDrawables, i * 7, tmpDrawables, 0,
						mDrawables.length);
				System.arraycopy(mTexts, i * 7, tmpTexts, 0, mTexts.length);
			} else {
				System.arraycopy(mDrawables, i * 7, tmpDrawables, 0,
						(i + 1) * 7);
				System.arraycopy(mTexts, i * 7, tmpTexts, 0, (i + 1) * 7);
			}
			// Page 0's arrays are replaced by exact-length ones in updateOptionsView before the
			// adapter is built there, so the adapter reads those arrays rather than the 8-slot
			// ones made here.
			mArrays.add(new OptionsPage(tmpDrawables, tmpTexts));
		}
	}

	YUser otherUser;

	Group group;

	/**
	 * 声音录制界面
	 */
	RecordView recordWidget;
	/**
	 * First RelativeLayout found in the window's view tree; it is looked up once and reused as the
	 * host of the recording overlay.
	 */
	private RelativeLayout relativeLayout;

	private ViewPager viewpager;

	/**
	 * Face picker created in onCreateView and swapped into the options container by
	 * updateOptionsView.
	 */
	private Fragment facelist;

	/**
	 * Depth-first search returning the first RelativeLayout at or under v, searching each child's
	 * whole subtree before the next child; returns null when v is not a ViewGroup or none is
	 * found.
	 */
	private RelativeLayout findRelativeLayout(View v) {

		if (v instanceof ViewGroup) {
			if (v instanceof RelativeLayout) {
				return (RelativeLayout) v;
			}
			int child_count = ((ViewGroup) v).getChildCount();
			for (int i = 0; i < child_count; i++) {
				RelativeLayout layout = findRelativeLayout(((ViewGroup) v)
						.getChildAt(i));
				if (layout != null) {
					return layout;
				}
			}
		}
		return null;
	}

	/**
	 * Clearing the field tells the touch listener and the timer callbacks that no recording
	 * overlay is active; does nothing if the overlay was never shown.
	 */
	final void hideRecordWidget() {
		if (relativeLayout != null && recordWidget != null) {
			relativeLayout.removeView(recordWidget);
			recordWidget = null;
		}
	}

	/**
	 * Needs editText's window token, so it can only run after onCreateView.
	 */
	private void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Arguments carry the chat partner and the group under the keys onCreate reads back; a null
	 * group makes isGroup false, marking a one-to-one chat.
	 */
	public static ChatInputFragment newInstance(YUser otherUser, Group group) {
		ChatInputFragment fragment = new ChatInputFragment();
		Bundle args = new Bundle();
		args.putParcelable("user", otherUser);
		args.putParcelable("group", group);
		fragment.setArguments(args);
		return fragment;
	}

	private View.OnTouchListener onClickToSayTouch = new RecordTouchListener(this);

	private void onEditClick(View v) {
		if (isOptionsViewShow()) {
			hideOptionsView();
		}
	}

	/**
	 * Forces text mode, then toggles the panel; when opening it, the keyboard is hidden first and
	 * the panel is reset to the options pager, even if the face picker was shown last.
	 */
	private void onPlusClick(View v) {
		updateUIState(TYPE_TEXT);
		if (isOptionsViewShow()) {
			optionsView.setVisibility(View.GONE);
		} else {
			hideSoftInput();
			updateOptionsView(OPTIONS);
			optionsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the panel content before switching to the hold-to-talk button.
	 */
	private void onRecordClick(View v) {
		updateOptionsView(OPTIONS_HIDE);

		if (isOptionsViewShow()) {
			optionsView.setVisibility(View.GONE);
		}

		updateUIState(TYPE_RECORD);
	}

	/**
	 * Sends the editor's original text as kept by RichEditText, and passes the editor along with
	 * it.
	 */
	private void onSendClick(View v) {
		callback.onSendText(editText, editText.getOriginalText());
	}

	private void onTextClick(View v) {
		updateUIState(TYPE_TEXT);
	}

	private void setOnClickListener(View... views) {
		for (View v : views) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * Finds the host layout on first use, creates the overlay once per recording with this
	 * fragment's recorder and a click-to-cancel listener, and adds it to the host.
	 */
	final void showRecordWidget() {

		if (relativeLayout == null) {
			relativeLayout = findRelativeLayout(getActivity().getWindow()
					.getDecorView().getRootView());
		}

		if (relativeLayout != null) {
			if (recordWidget == null) {
				recordWidget = new RecordView(getActivity());
				recordWidget.setRecord(getRecorder());
				recordWidget.setOnClickListener(new CancelRecordListener(this));
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which turns on the centering rule.
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			recordWidget.setLayoutParams(lp);
		}

		if (relativeLayout != null && recordWidget != null) {
			relativeLayout.addView(recordWidget);
		}

		recordWidget.invalidate();
	}

	/**
	 * Acts only when the state changes, so repeated requests for the same panel neither re-add
	 * views nor re-run fragment transactions.
	 */
	final void updateOptionsView(int state) {
		if (optionState != state) {
			switch (optionState = state) {
			// Takes the face picker out, puts the pager back into the container and rebuilds the
			// adapter, cutting page 0 to three entries with no gift in group chats and keeping
			// four otherwise.
			case OPTIONS:
				getFragmentManager().beginTransaction().remove(facelist)
						.commitAllowingStateLoss();
				optionsView.addView(viewpager);

				if (isGroup()) {
					String[] groups = { "图片", "表情", "位置" };
					((OptionsPage) mArrays.get(0)).drawables = new int[] {
							R.drawable.ic_options_photo,
							R.drawable.ic_options_faces,
							R.drawable.ic_options_location };
					((OptionsPage) mArrays.get(0)).texts = groups;
					optionsAdapter = new OptionsAdapter(this, getFragmentManager(), mArrays);
				} else {
					String[] groups = { "图片", "表情", "位置", "礼物" };
					((OptionsPage) mArrays.get(0)).drawables = new int[] {
							R.drawable.ic_options_photo,
							R.drawable.ic_options_faces,
							R.drawable.ic_options_location,
							R.drawable.ic_options_gift };
					((OptionsPage) mArrays.get(0)).texts = groups;
					optionsAdapter = new OptionsAdapter(this, getFragmentManager(), mArrays);
				}

				viewpager.setAdapter(optionsAdapter);

				break;
			// Empties the container, then puts the face picker into the same container id through
			// a fragment transaction.
			case OPTIONS_FACES:
				if (optionsView.getChildCount() > 0) {
					optionsView.removeAllViews();
				}

				getFragmentManager().beginTransaction()
						.replace(R.id.options_view, facelist)
						.commitAllowingStateLoss();
				break;

			// Removes the container's child views if it has any; otherwise removes the face-picker
			// fragment.
			case OPTIONS_HIDE:
				if (optionsView.getChildCount() > 0) {
					optionsView.removeAllViews();
				} else {
					getFragmentManager().beginTransaction().remove(facelist)
							.commitAllowingStateLoss();
				}
				break;
			}
		}
	}

	/**
	 * Text mode shows the editor and the button for switching to recording; record mode shows the
	 * hold-to-talk button and the button for switching back to text.
	 */
	private void updateUIState(int state) {
		if (type != state) {
			switch (type = state) {
			case TYPE_TEXT:
				textView.setVisibility(View.GONE);
				recordView.setVisibility(View.VISIBLE);

				clickToSay.setVisibility(View.GONE);
				textEditLayout.setVisibility(View.VISIBLE);
				break;

			case TYPE_RECORD:
				recordView.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);

				textEditLayout.setVisibility(View.GONE);
				clickToSay.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void hideOptionsView() {
		optionsView.setVisibility(View.GONE);
	}

	/**
	 * Picks the three-option page in updateOptionsView and decides whether a location goes to the
	 * group or to the user.
	 */
	public boolean isGroup() {
		return group != null;
	}

	public boolean isOptionsViewShow() {
		return optionsView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The hosting activity must implement CallBack, otherwise the cast throws ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callback = (CallBack) activity;
	}

	@Override
	public void onClick(View v) {
		// Routes clicks by view id from the five views wired in onCreateView; after a send the
		// keyboard is also hidden.
		switch (v.getId()) {
		case R.id.iv_option_text:
			onTextClick(v);
			break;
		case R.id.iv_option_record:
			onRecordClick(v);
			break;
		case R.id.iv_option_plus:
			onPlusClick(v);
			break;
		case R.id.et_sendmessage:
			onEditClick(v);
			break;
		case R.id.chat_detail_input_send:
			onSendClick(v);
			hideSoftInput();
			break;
		}
	}

	/**
	 * The base class handles playback completion first, then the activity is told.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		callback.onCompletion(mp);
	}

	/**
	 * Saved state is read first; the arguments are used only when it gave no user, and in that
	 * case they also supply the group.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			otherUser = (YUser) savedInstanceState.getParcelable("user");
			group = (Group) savedInstanceState.getParcelable("group");
		}

		Bundle args = getArguments();

		if (otherUser == null && args != null) {
			otherUser = (YUser) args.getParcelable("user");
			group = (Group) args.getParcelable("group");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedBundle) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_chat_input, container, false);

		plusView = root.findViewById(R.id.iv_option_plus);
		recordView = root.findViewById(R.id.iv_option_record);
		textView = root.findViewById(R.id.iv_option_text);
		clickToSay = (Button) root.findViewById(R.id.clickToSay_button);
		textEditLayout = root.findViewById(R.id.text_edit_layout);
		editText = (RichEditText) root.findViewById(R.id.et_sendmessage);
		sendButton = root.findViewById(R.id.chat_detail_input_send);

		// A touch listener rather than a click listener, so both the press and the release are
		// seen.
		clickToSay.setOnTouchListener(onClickToSayTouch);

		setOnClickListener(plusView, recordView, textView, sendButton, editText);

		optionsView = (ViewGroup) root.findViewById(R.id.options_view);

		// Inflated without attaching; updateOptionsView(OPTIONS) is what adds it to optionsView.
		viewpager = (ViewPager) inflater.inflate(R.layout.pager, root, false);

		facelist = FaceListFragment.newInstance();

		// Builds the options pager, sets text mode, then keeps the panel hidden until the plus
		// button opens it.
		updateOptionsView(OPTIONS);
		updateUIState(TYPE_TEXT);

		hideOptionsView();
		return root;
	}

	/**
	 * Removes one character from the end of the text; empty text is left unchanged.
	 */
	@Override
	public void onDelete(View deleteBtn) {
		Editable editable = editText.getText();
		int len = editable.length();
		if (!TextUtils.isEmpty(editable.toString())) {
			editable.delete(len - 1, len);
		}
	}

	/**
	 * Entries whose text starts with '[' go through appendOriginalText; other entries are appended
	 * as plain text.
	 */
	@Override
	public void onFaceItemClick(FaceEntry item) {
		String text = item.getText();
		if (text.startsWith("[")) {
			editText.appendOriginalText(text);
		} else {
			editText.append(text);
		}
	}

	/**
	 * Ends a recording that reached the maximum length the same way a finger release does in
	 * RecordTouchListener: a length of 1 or less is deleted with a toast, otherwise the sample is
	 * stored through StorageUtils and its Uri is sent to the activity. Runs only while the overlay
	 * is showing.
	 */
	@Override
	protected void onMaxDurationReached() {
		super.onMaxDurationReached();
		if (recordWidget != null) {
			Uri samples = saveSample();
			int len = sampleLength();
			if (len <= 1) {
				delete();
				SToast.makeText(getActivity(), R.string.record_length_short, Toast.LENGTH_SHORT)
						.show();
			} else if (samples != null) {

				Uri uri = StorageUtils
						.saveRecord(getActivity(), samples);
				callback.onSendRecord(uri);
			}

			clickToSay.setBackgroundResource(R.drawable.input_detail_speak_normal);
			hideRecordWidget();
		}
	}

	/**
	 * Pushes the elapsed seconds to the overlay while it is showing.
	 */
	@Override
	protected void onUpdateTimer(long seconds, String duration) {
		super.onUpdateTimer(seconds, duration);
		if (recordWidget != null) {
			recordWidget.setSeconds((int) seconds);
		}
	}

	public void setUser(YUser user) {
		this.otherUser = user;
	}

	/**
	 * Implemented by the hosting activity; receives the text together with its editor, the Uri of
	 * a stored recording, and playback completion.
	 */
	public interface CallBack {
		public void onCompletion(MediaPlayer player);

		public void onSendText(RichEditText richEditText,String orginalText);

		public void onSendRecord(Uri samples);
	}

	/**
	 * One pager page: a four-column grid of option icons whose click actions reach the
	 * ChatInputFragment that OptionsAdapter sets as its target fragment.
	 */
	public static class OptionsFragment extends Fragment implements AdapterView.OnItemClickListener {

		int[] drawables;

		String[] texts;

		private OptionsGridAdapter adapter;

		/**
		 * Reverse geocoder created once per fragment, reporting to LocationSearchListener.
		 */
		private MKSearch mkSearch;

		/**
		 * Set while a reverse-geocode request is pending, so repeated taps on location start no
		 * new request; LocationSearchListener clears it.
		 */
		boolean isSearch;

		/**
		 * Tag of the headless photo-picker fragment, used to find and replace the previous picker.
		 */
		private static final String TAG=OptionsFragment.class.getSimpleName();

		public static OptionsFragment newInstance(OptionsPage opt) {

			OptionsFragment fragment = new OptionsFragment();

			Bundle args = new Bundle();

			args.putIntArray("drawables", opt.drawables);

			args.putStringArray("texts", opt.texts);

			fragment.setArguments(args);

			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Reads the arrays put in by newInstance, so the fragment must be created through it.
			drawables = getArguments().getIntArray("drawables");

			texts = getArguments().getStringArray("texts");

			if (mkSearch == null) {
				mkSearch = new MKSearch();
				mkSearch.init(BMapManagerCompat.getInstance(getActivity()),
						new LocationSearchListener(this));
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			GridView gridView = new GridView(getActivity());

			adapter = new OptionsGridAdapter(this);

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(this);

			gridView.setNumColumns(4);

			// 5dp rounded to pixels: at density 2.0 this is 10 + 0.5 = 10.5, cast to 10.
			int dp5 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					5, getResources().getDisplayMetrics()) + 0.5f);

			gridView.setVerticalSpacing(dp5);

			gridView.setSelector(android.R.color.transparent);

			return gridView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

			// Positions follow the order of the page arrays: photo, faces, location, gift.
			switch (position) {
			case 0:

				FragmentManager fm=getFragmentManager();

				FragmentTransaction ft=fm.beginTransaction();

				Fragment pick=fm.findFragmentByTag(TAG);

				if(pick!=null){
					ft.remove(pick);
				}

				pick=PickPhotoFragment.newInstance(600, 0, false, true);

				ft.add(pick, TAG);

				ft.commitAllowingStateLoss();
				break;

			case 1:

				((ChatInputFragment) getTargetFragment())
						.updateOptionsView(ChatInputFragment.OPTIONS_FACES);

				break;

			case 2:
				if (!isSearch) {

					// Converts the cached user's degrees to the integer micro-degrees GeoPoint
					// takes, for example 39.9 becomes 39900000, and starts the reverse lookup.
					YUser user = YCache.getCacheUser(getActivity());

					double latitude = user.getLatitude();

					double longitude = user.getLongitude();

					GeoPoint ll = new GeoPoint((int) (latitude * 1E6),
							(int) (longitude * 1E6));

					mkSearch.reverseGeocode(ll);

					isSearch = true;
				}
				break;

			case 3:

				// Opens the gift shop for the chat partner; only the four-entry page of one-to-one
				// chats has this position.
				ChatInputFragment target = (ChatInputFragment) getTargetFragment();

				Intent i = new Intent(getActivity(), GiftsShopActivity.class);

				i.putExtra("user", (Parcelable) target.otherUser);

				startActivity(i);

				break;
			}
		}
	}
}
