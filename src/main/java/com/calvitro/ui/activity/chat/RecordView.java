/*
 * A voice-recording overlay that shows either a loudness icon with the elapsed seconds or a cancel
 * prompt, depending on where the finger is. The caller feeds it touch events through traceMotion,
 * which flips touchState, and the elapsed time through setSeconds. setRecord starts a
 * VoiceLevelUpdater, which writes level and calls refresh on each poll. refresh draws whatever the
 * current touchState, level and sec say, so every path ends there. level, handler and record are
 * package-visible because the updater reads and writes them directly.
 */
package com.calvitro.ui.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvitro.R;
import com.calvitro.utils.Recorder;

public class RecordView extends FrameLayout {
	private static final boolean DEBUG = false;
	private static final int STATE_INSIDE = 1;
	private static final int STATE_OUTSIDE = 0;
	private static final String TAG = RecordView.class.getSimpleName();

	private Activity activity;
	/**
	 * Loudness bucket written by VoiceLevelUpdater as ceil(amplitude * 4 / 32768). An amplitude of
	 * 0 gives 0, 10000 gives ceil(1.22) = 2, and 32767 gives 4.
	 */
	int level;
	private LayoutInflater inflater;
	private ImageView img;
	Handler handler;
	// text view
	private TextView text;
	// text view
	private TextView seconds;

	/**
	 * current touch state
	 */
	private int touchState = STATE_OUTSIDE;

	/**
	 * Top of the window's visible frame. traceMotion adds it to getTop() so that the view's box is
	 * in the same screen coordinates as getRawX/getRawY.
	 */
	private int statusBarHeight;

	private int sec;

	// current Record
	Recorder record;

	public RecordView(Context context) {
		super(context);
		init();
	}

	private void init() {
		Context context = getContext();
		// The child views and statusBarHeight are set only when the context is an Activity, and
		// refresh relies on those views.
		if (context instanceof Activity) {
			activity = (Activity) context;
			inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.yc_record_view, null);
			seconds = ((TextView) view.findViewById(R.id.seconds));
			text = (TextView) view.findViewById(R.id.tip_text);
			img = (ImageView) view.findViewById(R.id.topRightImg);
			addView(view);
			Rect rect = new Rect();
			activity.getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(rect);
			statusBarHeight = rect.top;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * refresh UI to current state
	 */
	public void refresh() {
		switch (touchState) {
		case STATE_OUTSIDE:
			text.setText(R.string.release_outside);
			// Levels 1 to 4 pick a matching bell icon. Level 0 and any other value fall to the l0
			// icon.
			switch (level) {
			case 1:
				img.setImageResource(R.drawable.ic_recording_bell_l1);
				break;
			case 2:
				img.setImageResource(R.drawable.ic_recording_bell_l2);
				break;
			case 3:
				img.setImageResource(R.drawable.ic_recording_bell_l3);
				break;
			case 4:
				img.setImageResource(R.drawable.ic_recording_bell_l4);
				break;
			default:
				img.setImageResource(R.drawable.ic_recording_bell_l0);
				break;
			}
			seconds.setText("正在说话 " + sec + "''");
			// Visibility is only touched when it actually differs, which skips a needless layout
			// pass on each poll.
			if (seconds.getVisibility() != VISIBLE)
				seconds.setVisibility(VISIBLE);
			break;
		case STATE_INSIDE:
			if (seconds.getVisibility() != GONE)
				seconds.setVisibility(GONE);
			text.setText(R.string.release_inside);
			img.setImageResource(R.drawable.ic_recording_cancle);
			break;
		}
	}

	/**
	 * set the record of the recordView
	 * 
	 * @param record
	 *            the record set
	 */
	public void setRecord(Recorder record) {
		this.record = record;
		// The Handler binds to the calling thread's looper, so the updater's refresh calls run on
		// that thread. The first post starts a loop that re-posts itself every 70 ms while
		// record.state() returns 1.
		handler = new Handler();
		handler.post(new VoiceLevelUpdater(this));
	}

	/**
	 * set the duration of the record
	 * 
	 * @param sec
	 *            the time of record in second
	 */
	public void setSeconds(int sec) {
		this.sec = sec;
		// The new seconds show up straight away in the outside state; in the inside state the
		// seconds label stays hidden.
		refresh();
	}

	/**
	 * trace motion against the bounds of this view
	 * 
	 * @param event
	 *            the motion event
	 * @return true if the motion is inside this view
	 */
	public boolean traceMotion(MotionEvent event) {
		// Worked example: with statusBarHeight 50, getTop() 200 and height 300, the box spans y
		// 250 to 550. A raw y of 260 is inside, and the edges count as inside too.
		int top = getTop() + statusBarHeight;
		int left = getLeft();
		int bottom = top + getHeight();
		int right = left + getWidth();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		boolean traced = x >= left && x <= right && y >= top && y <= bottom;
		int touchState = traced ? STATE_INSIDE : STATE_OUTSIDE;
		// refresh runs only on an actual state change, not on every move event.
		if (this.touchState != touchState) {
			this.touchState = touchState;
			refresh();
		}
		return traced;
	}
}
