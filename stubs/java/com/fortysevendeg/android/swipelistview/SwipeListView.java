/*
 * Stand-in for the SwipeListView library's list (com.fortysevendeg.android.swipelistview.SwipeListView),
 * which is not available here. A ListView whose rows have a front view lying over a back view:
 * dragging a row's front view sideways slides it away to reveal the back view (with
 * SWIPE_MODE_LEFT, to the left, leaving the front's first offsetLeft pixels on screen), and it
 * stays open until dragged back or, if so set, until the list is scrolled.
 *
 * A row layout marks its front view with android:tag="front"; what lies under it (the back view)
 * shows when it slides away. A row without that tag that is a ViewGroup of two or more children
 * uses its last child (drawn on top) as the front view. Adapters call
 * recycle(convertView, position) in getView so a reused row shows its own position's state and
 * passes taps on its front view to the listener.
 */
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	/** Rows open by sliding the front view to the left. */
	public static final int SWIPE_MODE_LEFT = 3;

	/**
	 * The animation time is fixed in this stub, whereas the library lets it be set and otherwise
	 * uses the platform's short animation time.
	 */
	private static final long ANIMATION_TIME = 200;

	private int mSwipeMode = SWIPE_MODE_LEFT;
	private int mOffsetLeft;
	private boolean mSwipeOpenOnLongPress;
	private boolean mSwipeCloseAllItemsWhenMoveList = true;
	private BaseSwipeListViewListener mSwipeListViewListener;

	/** Open rows, by adapter position (headers not counted). */
	private final SparseBooleanArray mOpened = new SparseBooleanArray();

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX;
	private float mDownY;
	private View mTouchedFront;
	private int mTouchedPosition = INVALID_POSITION;
	private boolean mSwiping;
	private boolean mScrollingList;

	private ListAdapter mObservedAdapter;
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Positions may now mean other items: every row starts closed again.
			mOpened.clear();
		}

		@Override
		public void onInvalidated() {
			mOpened.clear();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	/**
	 * Any mode other than SWIPE_MODE_LEFT is stored but turns off both swiping and long-press
	 * opening here, whereas the library can also swipe right or both ways.
	 */
	public void setSwipeMode(int swipeMode) {
		mSwipeMode = swipeMode;
	}

	/** Pixels of the front view that stay on screen when a row is open to the left. */
	public void setOffsetLeft(int offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		mSwipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		mSwipeCloseAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mSwipeListViewListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mObservedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataSetObserver);
		}
		mOpened.clear();
		super.setAdapter(adapter);
	}

	/**
	 * Prepares a row view for the given adapter position: the front view is put where that
	 * position's state says (open or closed) and taps on it reach the listener.
	 */
	public void recycle(View convertView, int position) {
		final View front = findFront(convertView);
		front.animate().cancel();
		front.setTranslationX(mOpened.get(position) ? openTranslation(convertView) : 0);
		front.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int listPosition = getPositionForView(v);
				if (listPosition != INVALID_POSITION && mSwipeListViewListener != null) {
					mSwipeListViewListener.onClickFrontView(listPosition);
				}
			}
		});
		if (mSwipeOpenOnLongPress) {
			front.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int listPosition = getPositionForView(v);
					if (listPosition == INVALID_POSITION || mSwipeMode != SWIPE_MODE_LEFT) {
						return false;
					}
					int adapterPosition = listPosition - getHeaderViewsCount();
					View row = rowOf(v);
					setOpened(row, v, adapterPosition, !mOpened.get(adapterPosition));
					return true;
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (trackSwipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a gesture; true while it is a swipe of a row (the list itself then ignores it). */
	private boolean trackSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTouchedFront == null) {
				return false;
			}
			mVelocityTracker.addMovement(ev);
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (!mSwiping && !mScrollingList) {
				if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
					mScrollingList = true;
					if (mSwipeCloseAllItemsWhenMoveList) {
						closeOpenedItems();
					}
				} else if (Math.abs(dx) > mTouchSlop && canSwipe(dx)) {
					mSwiping = true;
					mDownX = ev.getX();
					dx = 0;
					requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (mSwiping) {
				float start = mOpened.get(mTouchedPosition) ? openTranslation(rowOf(mTouchedFront)) : 0;
				float translation = Math.max(openTranslation(rowOf(mTouchedFront)),
						Math.min(0, start + dx));
				mTouchedFront.setTranslationX(translation);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasSwiping = mSwiping;
			if (mSwiping) {
				finishSwipe(ev);
			}
			endGesture();
			return wasSwiping;
		default:
			return mSwiping;
		}
	}

	private void startGesture(MotionEvent ev) {
		endGesture();
		mDownX = ev.getX();
		mDownY = ev.getY();
		if (mSwipeMode != SWIPE_MODE_LEFT) {
			return;
		}
		int listPosition = pointToPosition((int) mDownX, (int) mDownY);
		int adapterPosition = listPosition - getHeaderViewsCount();
		if (listPosition == INVALID_POSITION || adapterPosition < 0
				|| getAdapter() == null
				|| adapterPosition >= getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			return;
		}
		View row = getChildAt(listPosition - getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		mTouchedFront = findFront(row);
		mTouchedPosition = adapterPosition;
		mVelocityTracker = VelocityTracker.obtain();
		mVelocityTracker.addMovement(ev);
	}

	private void endGesture() {
		mSwiping = false;
		mScrollingList = false;
		mTouchedFront = null;
		mTouchedPosition = INVALID_POSITION;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/** A closed row opens to the left; an open row closes to the right. */
	private boolean canSwipe(float dx) {
		return mOpened.get(mTouchedPosition) ? dx > 0 : dx < 0;
	}

	private void finishSwipe(MotionEvent ev) {
		mVelocityTracker.addMovement(ev);
		mVelocityTracker.computeCurrentVelocity(1000);
		float velocity = mVelocityTracker.getXVelocity();
		View row = rowOf(mTouchedFront);
		float open = openTranslation(row);
		float moved = mTouchedFront.getTranslationX();
		boolean wasOpen = mOpened.get(mTouchedPosition);
		boolean nowOpen;
		if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			nowOpen = wasOpen;
		} else if (Math.abs(velocity) > mMinFlingVelocity) {
			nowOpen = velocity < 0;
		} else {
			// Past halfway opens, short of halfway closes.
			nowOpen = open != 0 && moved < open / 2;
		}
		setOpened(row, mTouchedFront, mTouchedPosition, nowOpen);
	}

	private void setOpened(View row, View front, int adapterPosition, boolean open) {
		if (open) {
			mOpened.put(adapterPosition, true);
		} else {
			mOpened.delete(adapterPosition);
		}
		front.animate().translationX(open ? openTranslation(row) : 0).setDuration(ANIMATION_TIME);
	}

	private void closeOpenedItems() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			int adapterPosition = first + i - getHeaderViewsCount();
			if (mOpened.get(adapterPosition)) {
				View row = getChildAt(i);
				setOpened(row, findFront(row), adapterPosition, false);
			}
		}
		mOpened.clear();
	}

	/** Translation of an open row's front view: the row's width less offsetLeft, leftwards. */
	private float openTranslation(View row) {
		int width = row != null && row.getWidth() > 0 ? row.getWidth()
				: getWidth() - getPaddingLeft() - getPaddingRight();
		return -Math.max(0, width - mOffsetLeft);
	}

	private View rowOf(View front) {
		View view = front;
		while (view.getParent() instanceof View && view.getParent() != this) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * The library finds the front and back views by the ids given in its swipeFrontView and
	 * swipeBackView attributes; this stub reads neither and never looks at the back view.
	 */
	private static View findFront(View row) {
		View front = row.findViewWithTag("front");
		if (front != null) {
			return front;
		}
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return row;
	}
}
