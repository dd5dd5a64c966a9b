/*
 * Shows an alert-style dialog with an optional title, an optional message and up to three buttons,
 * hiding each part whose text is empty. The Builder gathers the texts, resolving resource ids
 * through its Context, and newInstance packs them into the argument Bundle. onCreateView reads
 * that Bundle back to fill the inflated layout. Any button click goes to the host activity, which
 * must implement Callback because onAttach casts it, and then the dialog dismisses itself.
 */
package com.calvitro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.calvitro.R;

public class SDialogFragment extends DialogFragment implements OnClickListener {
	/**
	 * Implemented by the host activity; it receives the fragment and the clicked button, so the
	 * three buttons can be told apart by view id.
	 */
	public static interface Callback {
		void onClickListener(android.support.v4.app.Fragment d, View v);
	}

	public static class Builder {
		CharSequence title;
		CharSequence message;
		CharSequence positiveString;
		CharSequence negativeString;
		CharSequence neutralString;

		/**
		 * Used only by the int setter overloads to turn string resource ids into text.
		 */
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * A text that was never set stays null in the Bundle, and onCreateView treats null like
		 * empty and hides that view.
		 */
		public SDialogFragment create() {
			return newInstance(title, message, positiveString, negativeString,
					neutralString);
		}

		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(int negativeString) {
			this.negativeString = context.getString(negativeString);
			return this;
		}

		public Builder setNegativeButton(CharSequence negativeString) {
			this.negativeString = negativeString;
			return this;
		}

		public Builder setNeutralButton(int neutralString) {
			this.neutralString = context.getString(neutralString);
			return this;
		}

		public Builder setNeutralButton(CharSequence neutralString) {
			this.neutralString = neutralString;
			return this;
		}

		public Builder setPositiveButton(int positiveString) {
			this.positiveString = context.getString(positiveString);
			return this;
		}

		public Builder setPositiveButton(CharSequence positiveString) {
			this.positiveString = positiveString;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = context.getString(title);
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * Each call builds a new fragment from the current texts, so calling show twice puts up
		 * two dialogs.
		 */
		public void show(FragmentManager fm, String tag) {
			create().show(fm, tag);
		}

		public void show(FragmentTransaction fm, String tag) {
			create().show(fm, tag);
		}
	}

	private TextView titleView;
	private TextView messageView;
	private Button positiveButton;
	private Button neutralButton;
	private Button negativeButton;
	private Callback callback;

	/**
	 * These keys must match the ones read in onCreateView; if one side is renamed, that view is
	 * hidden.
	 */
	public static Bundle createBundle(CharSequence title, CharSequence message,
			CharSequence positiveString, CharSequence negativeString,
			CharSequence neutralString) {
		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", title);
		bundle.putCharSequence("message", message);
		bundle.putCharSequence("positiveString", positiveString);
		bundle.putCharSequence("negativeString", negativeString);
		bundle.putCharSequence("neutralString", neutralString);
		return bundle;
	}

	/**
	 * The texts go into setArguments rather than fields, so they are still there when the
	 * framework recreates the fragment through the empty constructor.
	 */
	public static SDialogFragment newInstance(CharSequence title,
			CharSequence message, CharSequence positiveString,
			CharSequence negativeString, CharSequence neutralString) {
		SDialogFragment ins = new SDialogFragment();
		ins.setArguments(createBundle(title, message, positiveString,
				negativeString, neutralString));
		return ins;
	}

	/**
	 * The framework needs this public empty constructor to recreate the fragment after a
	 * configuration change.
	 */
	public SDialogFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when the host activity does not implement Callback.
		callback = (Callback) activity;
	}

	@Override
	public void onClick(View v) {
		// The callback runs before dismissal; dismissAllowingStateLoss avoids the exception a
		// normal dismiss throws if the click arrives after the activity has saved its state.
		callback.onClickListener(this, v);
		dismissAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before the dialog is created, for R.style.Dialog to take
		// effect.
		setStyle(STYLE_NORMAL, R.style.Dialog);
		setShowsDialog(true);
	}

	// Returns a view that replaces the message area, or null to show the message text.
	protected View onCreateCoustomView() {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fragments built with newInstance always have these arguments; without them, the reads
		// below fail on a null Bundle.
		Bundle bundle = getArguments();
		View view = inflater.inflate(R.layout.layout_s_dialog_alert, container,
				false);
		titleView = (TextView) view.findViewById(R.id.title_tw);
		CharSequence text = bundle.getCharSequence("title");
		if (!TextUtils.isEmpty(text))
			titleView.setText(text);
		else
			titleView.setVisibility(View.GONE);
		// When a subclass supplies a view, every child of contentPanel is removed and the view is
		// added in their place; messageView then stays null and the message text is ignored.
		View coustomView = onCreateCoustomView();
		if (coustomView == null) {
			messageView = (TextView) view.findViewById(R.id.text_message);
			text = bundle.getCharSequence("message");
			if (!TextUtils.isEmpty(text))
				messageView.setText(text);
			else
				messageView.setVisibility(View.GONE);
		} else {
			ViewGroup contentView = (ViewGroup) view
					.findViewById(R.id.contentPanel);
			contentView.removeAllViews();
			contentView.addView(coustomView, new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
		}
		positiveButton = (Button) view.findViewById(R.id.btn_yes);
		text = bundle.getCharSequence("positiveString");
		if (!TextUtils.isEmpty(text))
			positiveButton.setText(text);
		else
			positiveButton.setVisibility(View.GONE);
		// The neutral text is shown on the view with id btn_cancel.
		neutralButton = (Button) view.findViewById(R.id.btn_cancel);
		text = bundle.getCharSequence("neutralString");
		if (!TextUtils.isEmpty(text))
			neutralButton.setText(text);
		else
			neutralButton.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btn_no);
		text = bundle.getCharSequence("negativeString");
		if (!TextUtils.isEmpty(text))
			negativeButton.setText(text);
		else
			negativeButton.setVisibility(View.GONE);
		// Hidden buttons get the listener as well, but a GONE view cannot be clicked.
		positiveButton.setOnClickListener(this);
		neutralButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		return view;
	}
}
