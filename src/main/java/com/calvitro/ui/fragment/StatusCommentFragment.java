/*
 * Hosts a comment input box with an emoticon panel that the emoticon button toggles. The panel
 * holds a FaceListFragment whose picks append to the box and whose delete key trims the last
 * character. The host wires the send button through setOnSendClick and then reads getText and
 * getReplyComment. setReplyComment switches the box into reply mode with the target's nickname as
 * hint, and a long press on the box leaves that mode. The public methods touch views bound in
 * onCreateView, so they must run after the view exists.
 */
package com.calvitro.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.calvitro.R;
import com.calvitro.entity.Comment;
import com.calvitro.widget.rich.FaceEntry;
import com.calvitro.widget.rich.RichEditText;

public class StatusCommentFragment extends Fragment implements OnClickListener, OnLongClickListener,
		FaceListFragment.FaceCallback {
	private RichEditText edit;
	private View emotion;
	private FaceListFragment facelist;
	private View optionView;
	private View send;
	/**
	 * Comment being replied to, with null meaning a plain comment; its change from null to
	 * non-null decides whether the reply toast appears.
	 */
	private Comment replayComment;

	/**
	 * 清除编辑框文本
	 */
	public void clearText() {
		edit.setText("");
	}

	public Comment getReplyComment() {
		return replayComment;
	}

	public String getText() {
		return edit.getText().toString();
	}

	/**
	 * 隐藏键盘
	 */
	public void hideSoftInput() {
		if (edit.getText() != null) {
			((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					edit.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.status_send_emotion:
			hideSoftInput();
			// The keyboard is hidden first so it does not cover the panel; the panel then flips
			// between VISIBLE and GONE.
			optionView.setVisibility(optionView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_status_send, null);
		edit = (RichEditText) view.findViewById(R.id.status_send_edit);
		emotion = view.findViewById(R.id.status_send_emotion);
		emotion.setOnClickListener(this);
		send = view.findViewById(R.id.status_send_do);
		optionView = view.findViewById(R.id.status_send_option);
		optionView.setVisibility(View.GONE);
		facelist = FaceListFragment.newInstance(false);
		FragmentManager fragment = getFragmentManager();
		// The face list is added only when the container holds no fragment, so recreating the view
		// does not stack a second copy.
		if (fragment.findFragmentById(R.id.status_send_option) == null) {
			fragment.beginTransaction().replace(R.id.status_send_option, facelist).commitAllowingStateLoss();
		}
		return view;
	}

	@Override
	public void onDelete(View v) {
		Editable oriEditable = edit.getText();
		// Always removes the final character rather than the one at the cursor, e.g. "ab" becomes
		// "a"; an empty box is left unchanged.
		int curindex = oriEditable.length();
		if (!TextUtils.isEmpty(oriEditable.toString())) {
			oriEditable.delete(curindex - 1, curindex);
		}
	}

	@Override
	public void onFaceItemClick(FaceEntry emotiontype) {
		String facename = emotiontype.getText();
		// Names starting with "[" go through appendOriginalText, all others through plain append.
		if (facename.startsWith("[")) {
			edit.appendOriginalText(facename);
		} else {
			edit.append(facename);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.status_send_edit:
			replayComment = null;
			edit.setHint(null);
			edit.setOnLongClickListener(null);
			break;
		}
		return true;
	}

	public void setOnSendClick(OnClickListener listener) {
		send.setOnClickListener(listener);
	}

	public void setReplyComment(Comment replayComment) {
		if (replayComment == null) {
			this.replayComment = null;
			edit.setHint("");
		} else {
			if (this.replayComment == null) {// 首次点回复的时候，显示提示
				Toast.makeText(getActivity(), R.string.txt_status_comment_replay_hint, Toast.LENGTH_LONG).show();
				// The long-press listener is attached only when entering reply mode; onLongClick
				// detaches it and clears the reply, so the next reply shows the toast again.
				edit.setOnLongClickListener(this);
			}
			this.replayComment = replayComment;
			edit.setHint(getString(R.string.txt_status_comment_replay, replayComment.getYUser().getNickName()));
		}
	}
}
