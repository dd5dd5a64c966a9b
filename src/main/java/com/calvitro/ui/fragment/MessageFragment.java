/*
 * Hosts a messages screen with a calling row above a content container, and swaps a child fragment
 * into that container through the child fragment manager. onCreateView inflates the layout,
 * enables the options menu and cancels notification 1; onActivityCreated then installs a fresh
 * BoxFragment and shows the calling row. onCheckedChanged swaps between BoxFragment and
 * FriendsDynamicFragment, keeping the row visible only beside BoxFragment. Menu items start
 * CallingActivity or ContactMessageFragmentActivity, each given the cached user as the "user"
 * extra.
 */
package com.calvitro.ui.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.entity.YUser;
import com.calvitro.ui.activity.CallingActivity;
import com.calvitro.ui.activity.ContactMessageFragmentActivity;
import com.calvitro.ui.activity.chat.BoxFragment;
import com.calvitro.utils.YCache;

public class MessageFragment extends SherlockFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private TextView callingView;
	private LinearLayout callinglayout;
	private int boxOrFriendsDynamic = 1;

	public static Fragment newInstance() {
		MessageFragment messageFragement = new MessageFragment();
		return messageFragement;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragement_message, container,
				false);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected below are never called for
		// this fragment.
		setHasOptionsMenu(true);
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted with id 1 each time the view is built.
		notificationManager.cancel(1);
		callingView = (TextView) view.findViewById(R.id.calling);
		callinglayout = (LinearLayout) view.findViewById(R.id.callinglayout);
		// Taps on the calling row are routed to onClick in this class.
		callinglayout.setOnClickListener(this);
		// If no BoxFragment sits in the container at this point, the calling row is hidden; it
		// shows again once onActivityCreated installs the inbox.
		Fragment childFragment = getChildFragmentManager().findFragmentById(R.id.contentContainer);
		if(!(childFragment instanceof BoxFragment)){
			callinglayout.setVisibility(View.GONE);
		}
		return view;
	}

	public void onClick(View v) {
		v.getId();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FragmentManager manager = getChildFragmentManager();
		Fragment childFragment = manager
				.findFragmentById(R.id.contentContainer);
		// Whatever child was found, including one restored from saved state, is replaced by a new
		// BoxFragment; commitAllowingStateLoss lets this commit run even after the host's state
		// was saved.
		childFragment = BoxFragment.newInstance();
		manager.beginTransaction()
				.replace(R.id.contentContainer, childFragment)
				.commitAllowingStateLoss();
		// Matches the rule in onCheckedChanged: the row is visible whenever BoxFragment is the
		// child.
		callinglayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment = null;
		// Ids other than the two buttons leave fragment null, and the current child stays. The
		// host's action bar radio group forwards message_second_btn / message_recent_btn.
		switch (checkedId) {
		case R.id.message_second_btn:
		case R.id.button_contacts:
			fragment = FriendsDynamicFragment.newInstance();
			break;
		case R.id.message_recent_btn:
		case R.id.button_inbox:
			// No break here; control falls into default, which only breaks.
			fragment = BoxFragment.newInstance();
		default:
			break;
		}
		if (fragment != null) {
			getChildFragmentManager().beginTransaction()
					.replace(R.id.contentContainer, fragment)
					.commitAllowingStateLoss();
			// For example, checking button_contacts hides the row and checking button_inbox shows
			// it again.
			callinglayout.setVisibility(fragment instanceof BoxFragment ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for other ids lets the activity or other fragments handle them.
		switch (item.getItemId()) {
		case R.id.calling:
			Intent intent = new Intent(getActivity(), CallingActivity.class);
			YUser user = YCache.getCacheUser(getActivity());
			// The cast throws ClassCastException unless the cached user is Parcelable; a null user
			// passes the cast and is stored as a null extra.
			intent.putExtra("user", (Parcelable) user);
			getActivity().startActivity(intent);
			return true;
		// The same id is also handled as a radio button in onCheckedChanged.
		case R.id.button_contacts:
			Intent intent2 = new Intent(getActivity(),ContactMessageFragmentActivity.class);
			YUser user2 = YCache.getCacheUser(getActivity());
			intent2.putExtra("user", (Parcelable) user2);
			getActivity().startActivity(intent2);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.message_menu, menu);
	}
}
