/*
 * Converts plain String text into face images the same way as RichEditText. Its image getter is
 * built from the text size at construction, so the images scale to that size. Later text size
 * changes are not seen by the getter. append converts only the requested range.
 */
package com.calvitro.widget.rich;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvitro.utils.STextUtils;

import org.apache.commons.lang.StringUtils;

public class RichTextView extends TextView {
	private RichImageGetter imageGetter;
	private FaceData[] faceDatas;

	public RichTextView(Context context) {
		this(context, null);
	}

	public RichTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RichTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private CharSequence handleText(CharSequence text) {
		if (text instanceof String && faceDatas != null) {
			String mStr = (String) text;
			mStr = (String) STextUtils.escapeHtml(mStr);
			for (FaceData face : faceDatas) {
				mStr = StringUtils.replaceEach(mStr, face.original, face.replacement);
			}
			text = Html.fromHtml(mStr, imageGetter, null);
			return text;
		}
		return text;
	}

	private void init(Context context) {
		if (!isInEditMode()) {
			// getTextSize is in pixels, matching the pixel base RichImageGetter compares it with.
			imageGetter = new RichImageGetter(context, getTextSize());
			faceDatas = FaceFactory.initFace(context);
		}
	}

	@Deprecated
	@Override
	public void append(CharSequence text, int start, int end) {
		if (!isInEditMode()) {
			// Only the given range is converted; the converted text is then appended whole.
			text = handleText(text.subSequence(start, end));
			start = 0;
			// The range now covers all of the converted text, because the original indices no
			// longer apply to it.
			end = text.length();
		}
		super.append(text, start, end);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null and empty text skip conversion, so handleText never receives them from here.
		if (TextUtils.isEmpty(text)) {
			super.setText(text, type);
		} else {
			if (!isInEditMode()) {
				text = handleText(text);
			}
			super.setText(text, type);
		}
	}
}
