/*
 * Loads the face tables from FaceFactory and an unscaled RichImageGetter at construction, except
 * in the layout editor. setText and append pass text through handleText, which HTML-escapes it,
 * swaps each face code for its replacement markup and parses the result with Html.fromHtml, so
 * images come from the getter. getOriginalText runs the mapping backwards, and appendOriginalText
 * skips conversion.
 */
package com.calvitro.widget.rich;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.calvitro.utils.STextUtils;

import org.apache.commons.lang.StringUtils;

/**
 * EditText that shows face codes in its text as images.
 */
public class RichEditText extends EditText{

	private static final boolean DEBUG = false;
	private static final String TAG = "RichEditText";
	private Context context;
	private FaceData[] faceDatas;
	private RichImageGetter imageGetter;
	
	public RichEditText(Context context) {
		super(context);
		initRichEditText(context);
	}
	
	public RichEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		initRichEditText(context);
	}
	
	private CharSequence handleText(CharSequence text) {
		// Only String input is converted; Spanned text, empty text and any text while faceDatas is
		// null pass through unchanged.
		if (faceDatas != null && !TextUtils.isEmpty(text) && text instanceof String) {
			String mStr = (String) text;
			// Escaping comes first so characters typed by the user are not parsed as markup, while
			// the replacement markup added afterwards still is.
			mStr = (String) STextUtils.escapeHtml(mStr);
			
			for (FaceData face : faceDatas) {
				mStr = StringUtils.replaceEach(mStr, face.original, face.replacement);
			}
			CharSequence mText = Html.fromHtml(mStr,imageGetter,null);
			return mText;
		}
		return text;
	}
	
	private void initRichEditText(Context context) {
		if (!isInEditMode()) {
			this.context = context;
			this.faceDatas = FaceFactory.initFace(this.context);
			imageGetter = new RichImageGetter(this.context);
		}
	}

	@Override
	public void append(CharSequence text, int start, int end) {
		 CharSequence mText = handleText(text);
		 // The start and end arguments are ignored; the whole converted text is appended.
		 super.append(mText, 0, mText.length());
	}

	public void appendOriginalText(CharSequence text){
		super.append(text,0,text.length());
	}
	
	/**
	 * Returns the text with face images turned back into their original codes.
	 */
	public String getOriginalText() {
		String text = Html.toHtml(getText());
		for (FaceData face : faceDatas) {
			// A code is restored only where the Html.toHtml output contains its replacement string
			// verbatim.
			text = StringUtils.replaceEach(text, face.replacement, face.original);
		}
		Spanned spanned = Html.fromHtml(text);
		// Parsing again drops leftover markup, and trim removes the line breaks added by paragraph
		// wrapping.
		return spanned.toString().trim();
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		CharSequence mText = handleText(text); 
		super.setText(mText, type);
	}
	
}
