/*
 * Resolves an image source name to a drawable resource in the app's package, sized to follow a
 * given text size. Unknown names and load errors fall back to a fixed drawable.
 * wrapLocalPictureSource builds the img tag whose src Html.fromHtml later hands to getDrawable.
 */
package com.calvitro.widget.rich;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import com.calvitro.R;

public class RichImageGetter implements Html.ImageGetter {
	
	@SuppressWarnings("unused")
	private static final String TAG = RichImageGetter.class.getName();
	
	private Context context;
	private Resources resources;
	private float textSize;
	private static final int DEFAULT_TEXT_SIZE = -1;
	
	public RichImageGetter(Context context) {
		this(context, DEFAULT_TEXT_SIZE);
	}
	
	public RichImageGetter(Context context, float textSize) {
		// The value -1 means no scaling; anything lower is rejected, while zero is accepted.
		if(textSize < DEFAULT_TEXT_SIZE){
			throw new IllegalArgumentException("text size is wrong! "+textSize);
		}
		this.textSize = textSize;
		this.context = context;
		this.resources = context.getResources();
	}
	
	public static String wrapLocalPictureSource(String source){
		if (!TextUtils.isEmpty(source)) {
			return "<img src=\"" + source + "\">";
		}
		// Null or empty input is returned as is.
		return source;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable;
		float ratio = 1;
		try {
			int drawableId = resources.getIdentifier(source, "drawable", context.getPackageName());
			if(drawableId != 0){
				drawable = resources.getDrawable(drawableId);
				// scale relative to a 16dp base text size
				if(drawable != null && textSize != DEFAULT_TEXT_SIZE){
					float originTextSize = 16F * resources.getDisplayMetrics().density;
					// Example: with density 2 the base is 32px, so a text size of 48 gives ratio
					// 1.5 and a 40x40 drawable gets 60x60 bounds.
					ratio = textSize * 1F/originTextSize;
				}
				drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth()*ratio), 
						(int)(drawable.getIntrinsicHeight()*ratio));
				return drawable;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached when getIdentifier returns 0 or loading throws.
		drawable = resources.getDrawable(R.drawable.f_static_000);
		return drawable;
	}
}
