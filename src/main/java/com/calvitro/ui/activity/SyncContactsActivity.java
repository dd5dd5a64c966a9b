/*
 * Lets the user turn contact syncing on or off. onCreate shows a loading fragment, asks the server
 * for the sync state in the background, and then shows OpenContactsFragment for state 0 or
 * StopContactsFragment for state 1. Each of those fragments sets a static flag (isOpen or isStop)
 * and shows an SDialogFragment to confirm. This activity, as the dialog callback, reads the flag
 * on a btn_yes click, calls the matching ComModel request, and swaps in the opposite fragment. The
 * type extra decides whether the up arrow or the skip menu appears.
 */
package com.calvitro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calvitro.R;
import com.calvitro.app.SAsyncTask;
import com.calvitro.entity.YUser;
import com.calvitro.model.ComModel;
import com.calvitro.ui.fragment.LoadingFragment;
import com.calvitro.ui.fragment.SDialogFragment;
import com.calvitro.utils.YCache;
import com.calvitro.widget.SToast;

import org.json.JSONException;

public class SyncContactsActivity extends SherlockFragmentActivity implements
		SDialogFragment.Callback {

	/**
	 * Taken from the "extra_type" extra; compared with OpenContactsFragment.TYPE_SIGNUP and passed
	 * on to the fragments.
	 */
	int type;
	YUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// A non-null fragment means the fragment manager restored an earlier screen, so the state
		// is not fetched again.
		Fragment contentFragment = fm.findFragmentById(android.R.id.content);
		type = getIntent().getIntExtra("extra_type", 0);
		user = getIntent().getParcelableExtra("user");
		ActionBar bar = getSupportActionBar();
		// The up arrow appears for every type except signup.
		if (type != OpenContactsFragment.TYPE_SIGNUP) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
		if (contentFragment == null) {
			LoadingFragment loadingFragment = new LoadingFragment();
			// commitAllowingStateLoss lets the swap go ahead even if the activity state has
			// already been saved.
			fm.beginTransaction()
					.add(android.R.id.content, loadingFragment)
					.commitAllowingStateLoss();
			new SAsyncTask<Void, Void, Integer>(this) {

				@Override
				protected Integer doInBackground(FragmentActivity activity,
						Void... params) throws JSONException {
					return ComModel.getSyncContactsState(activity);
				}
				
				@Override
				protected void onPostExecute(FragmentActivity activity,
						Integer result) {
					
					// Any result other than 0 or 1 leaves the loading fragment showing.
					switch (result) {
					case 0:
						getSupportFragmentManager()
								.beginTransaction()
								.setTransition(
										FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.replace(android.R.id.content,OpenContactsFragment.newInstance(type,user)).commitAllowingStateLoss();
						break;
					case 1:
						getSupportFragmentManager()
								.beginTransaction()
								.setTransition(
										FragmentTransaction.TRANSIT_FRAGMENT_FADE)
								.replace(android.R.id.content,StopContactsFragment.newInstance(type, user)).commitAllowingStateLoss();
						break;
					}
				}

			}.execute((Void[]) null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip menu is inflated only during signup; other types get the default menu.
		if (type == OpenContactsFragment.TYPE_SIGNUP) {
			new MenuInflater(this).inflate(R.menu.sync_contact, menu);
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Starts MainActivity only in the signup flow and leaves this activity on the stack; the
		// item counts as handled either way.
		case R.id.menu_sync_comtacts_jump:
			if (type == OpenContactsFragment.TYPE_SIGNUP) {
				startActivity(new Intent(this, MainActivity.class));
			}
			break;
		case android.R.id.home:
			onBackPressed();
			return true;
		// Unhandled items return false so they can be handled elsewhere.
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onClickListener(final Fragment fragment, View view) {
		switch (view.getId()) {
		case R.id.btn_yes:
			// Each flag is reset before its task starts, so a repeated callback does not send the
			// request twice; the fragments set one flag and clear the other, so one branch runs
			// per confirmation.
			if (StopContactsFragment.isStop) {
				StopContactsFragment.isStop = false;
				new SAsyncTask<Void, Void, Void>(fragment.getActivity(),view,R.string.doing) {

					@Override
					protected Void doInBackground(FragmentActivity activity,
							Void... params) {
						ComModel.stopSyncContacts(fragment.getActivity());
						return null;
					}
					@Override
					protected void onPostExecute(FragmentActivity activity,
							Void result) {
						SToast.makeText(activity, "停用成功！", Toast.LENGTH_SHORT).show();
						// After stopping, shows OpenContactsFragment with the same type and user
						// so the user can turn syncing back on.
						getSupportFragmentManager()
						.beginTransaction()
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.replace(android.R.id.content,OpenContactsFragment.newInstance(type, user)).commitAllowingStateLoss();
					};
				}.execute((Void[]) null);

			}
			if (OpenContactsFragment.isOpen) {
				OpenContactsFragment.isOpen = false;
				new SAsyncTask<Void, Void, Void>(fragment.getActivity(),view,R.string.doing) {

					@Override
					protected Void doInBackground(FragmentActivity activity,
							Void... params) {
						ComModel.openSyncContactsWhenSignup(activity);
						return null;
					}
					
					@Override
					protected void onPostExecute(FragmentActivity activity,
							Void result) {
						SToast.makeText(activity, "启用成功！", Toast.LENGTH_SHORT).show();
						// The StopContactsFragment shown here has no arguments, so its type stays
						// 0 and its user stays null.
						getSupportFragmentManager()
						.beginTransaction()
						.setTransition(
								FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.replace(android.R.id.content,
								new StopContactsFragment()).commitAllowingStateLoss();
					}
				}.execute((Void[]) null);
			}
			break;

		}
	}

	public static class OpenContactsFragment extends Fragment implements View.OnClickListener {

		/**
		 * Request code checked in onActivityResult; an OK result for it switches to
		 * StopContactsFragment.
		 */
		private static final int REQUEST_VERIFY = 1;

		/**
		 * Type codes carried in the "extra_type" and "type" extras; the activity compares against
		 * TYPE_SIGNUP (1).
		 */
		public static final int TYPE_DEFAULT = 0;
		public static final int TYPE_SIGNUP = 1;
		public static final int TYPE_SYNC = 2;

		private int type = TYPE_DEFAULT;
		private YUser user;

		// Set when the confirm dialog is shown, so the dialog callback knows to enable syncing
		static boolean isOpen;

		public OpenContactsFragment() {
		}

		public static OpenContactsFragment newInstance(int type, YUser user) {
			OpenContactsFragment fragment = new OpenContactsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putParcelable("user", user);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			// Arguments are null when the no-argument constructor is used directly, and the fields
			// then keep their defaults.
			if (bundle != null) {
				type = bundle.getInt("type");
				user = bundle.getParcelable("user");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_open_contacts_sync,
					container, false);
			v.findViewById(R.id.btn_open).setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_open:
				// Sets isOpen and clears isStop so the confirmation callback runs only the enable
				// branch.
				isOpen = true;
				StopContactsFragment.isStop = false;
				new SDialogFragment.Builder(getActivity())
						.setMessage(getString(R.string.open_contacts_open))
						.setPositiveButton(
								getString(R.string.open_contacts_open_report))
						.setNegativeButton(
								getString(R.string.open_contacts_open_pup))
						.show(getFragmentManager(), null);
				break;

			default:
				break;
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_VERIFY && resultCode == Activity.RESULT_OK) {
				getFragmentManager()
						.beginTransaction()
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
						.replace(android.R.id.content, new StopContactsFragment())
						.commitAllowingStateLoss();
			}
		}
	}

	public static class StopContactsFragment extends Fragment implements View.OnClickListener {

		// Set when the confirm dialog is shown, so the dialog callback knows to stop syncing
		public static boolean isStop;

		private TextView phone;
		private YUser user;
		private int type;

		public static StopContactsFragment newInstance(int type, YUser user) {
			StopContactsFragment fragment = new StopContactsFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			bundle.putParcelable("user", user);
			fragment.setArguments(bundle);
			return fragment;
		}

		public StopContactsFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			if (bundle != null) {
				type = bundle.getInt("type");
				user = bundle.getParcelable("user");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_stop_contacts_sync,
					container, false);
			phone = (TextView) v.findViewById(R.id.tv_sync_stop_phone);
			// The phone number comes from the cached user, not the user argument; this local hides
			// the field of the same name.
			YUser user = YCache.getCacheUser(getActivity());
			phone.setText(user.getPhone());
			v.findViewById(R.id.btn_stop_contacts).setOnClickListener(this);
			v.findViewById(R.id.btn_sync_contacts).setOnClickListener(this);
			return v;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_sync_contacts:
				// The phone-contacts screen (first named ZensalorContacts) shows which contacts are
				// registered.
				startActivity(new Intent(getActivity(), PhoneContactsActivity.class));
				break;
			case R.id.btn_stop_contacts:
				// Sets isStop and clears isOpen so the confirmation callback runs only the stop
				// branch.
				isStop = true;
				OpenContactsFragment.isOpen = false;
				new SDialogFragment.Builder(getActivity())
						.setTitle(getString(R.string.stop_contacts))
						.setMessage(getString(R.string.stop_contacts_contited))
						.setPositiveButton(getString(R.string.sure))
						.setNegativeButton(getString(R.string.cancel))
						.show(getFragmentManager(),null);
				break;
			}
		}
	}

}
