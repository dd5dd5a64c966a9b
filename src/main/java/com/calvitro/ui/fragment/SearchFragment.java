/*
 * Holds a search text field whose text-change and editor-action listeners come from the host
 * activity, when the activity implements those interfaces. onAttach picks up each listener on its
 * own, and onCreateView attaches them to the inflated EditText. The field therefore calls the
 * activity, not this fragment's own TextWatcher and editor-action methods.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitro.R;

public class SearchFragment extends Fragment implements TextWatcher,
		TextView.OnEditorActionListener {
	public static Fragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}

	private FragmentManager fm;

	private PhoneContactListFragment listFragment;

	private TextWatcher watcher;
	private EditText ed;

	@Override
	public void afterTextChanged(Editable s) {
		listFragment.filter(s.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	private TextView.OnEditorActionListener onEditorAction;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the interface, the cast fails, the exception is
		// swallowed and the field stays null.
		try {
			this.watcher = ((TextWatcher) activity);
		} catch (Exception e) {
		}

		try {
			this.onEditorAction = ((TextView.OnEditorActionListener) activity);
		} catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_p_contact_list_search,
				container, false);
		this.ed = ((EditText) v.findViewById(R.id.editText1));
		// Registers the activity's watcher, taken in onAttach, which runs before onCreateView.
		this.ed.addTextChangedListener(this.watcher);
		this.ed.setOnEditorActionListener(this.onEditorAction);
		return v;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Returning false tells the framework the action was not consumed, so the default handling
		// runs.
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
