/*
 * Footer view for a paged list that shows one of three states: a spinner with a loading text, a
 * "more" text, or a "no more" text. The constructor inflates its children and starts in the
 * loading state. After that, callers drive it only through setState and read the stored value back
 * with getState.
 */
package com.calvitro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvitro.R;

/**
 * The footer of a paged list. It shows whether more can be loaded, is loading, or there is no
 * more; LoadMoreExecuter sets the state.
 */
public class LoadMoreView extends LinearLayout {

	/**
	 * These are the three values setState understands. Any other value is stored and returned by
	 * getState, but is shown like STATE_MORE.
	 */
	public static final int STATE_MORE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_NO_MORE = 2;

	private View mDivider;
	private ProgressBar mProgress;
	private TextView mText;
	private int mState;

	public LoadMoreView(Context context) {
		this(context, null);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and the
		// findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.load_more_view, this, true);
		mDivider = findViewById(R.id.load_more_divider);
		mProgress = (ProgressBar) findViewById(R.id.load_more_progress);
		mText = (TextView) findViewById(R.id.load_more_text);
		// A footer created in code gets R.id.load_more so it can be looked up. A footer declared
		// in XML with an id keeps that id.
		if (getId() == NO_ID) {
			setId(R.id.load_more);
		}
		// A new footer belongs to a list whose first page is loading.
		setState(STATE_LOADING);
	}

	public void isShowDivider(boolean show) {
		// GONE rather than INVISIBLE, so a hidden divider takes no space in the vertical layout.
		mDivider.setVisibility(show ? VISIBLE : GONE);
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mState = state;
		// The spinner is visible only in STATE_LOADING; every other state hides it.
		mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		switch (state) {
		case STATE_LOADING:
			mText.setText(R.string.load_more_loading);
			break;
		case STATE_NO_MORE:
			mText.setText(R.string.load_more_no_more);
			break;
		default:
			mText.setText(R.string.load_more_more);
			break;
		}
	}
}
