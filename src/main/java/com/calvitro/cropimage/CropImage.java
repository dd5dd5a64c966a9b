/*
 * An activity that crops a picture. onCreate reads the output settings from the intent extras and
 * decodes the source image, shrunk by powers of two until both sides are at most MAX_DECODE_SIZE.
 * It then places a CropView over the image. CropView draws the bitmap fitted to the view and
 * shades it outside a fixed-size frame of the requested aspect, and a drag moves the frame within
 * the image. Save cuts the frame's pixels out of the decoded bitmap, optionally scales them,
 * writes them to the output Uri and returns them; Discard returns RESULT_CANCELED.
 */
package com.calvitro.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calvitro.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen. It shows the image at "image-path" (or the intent's data) with a crop frame of
 * the aspect aspectX:aspectY that can be dragged over it. Save writes the framed part, scaled to
 * outputX x outputY when both are given, to the EXTRA_OUTPUT Uri as "outputFormat" (JPEG by
 * default), adds the bitmap as "data" when "return-data" is set, and ends with RESULT_OK.
 */
public class CropImage extends Activity implements View.OnClickListener {

	/** Larger images are decoded at a reduced size. */
	private static final int MAX_DECODE_SIZE = 1024;

	/**
	 * The decoded, possibly shrunk image; the crop rectangle is measured in its pixels, not in
	 * those of the file.
	 */
	private Bitmap mBitmap;
	private CropView mCropView;
	private int mOutputX, mOutputY;
	private Uri mSaveUri;
	private boolean mReturnData;
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		Intent intent = getIntent();
		// An intent without extras is read as an empty bundle, so every setting falls back to its
		// default.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		mOutputX = extras.getInt("outputX");
		mOutputY = extras.getInt("outputY");
		mSaveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
		mReturnData = extras.getBoolean("return-data");
		String format = extras.getString("outputFormat");
		if (!TextUtils.isEmpty(format)) {
			// The name must match a Bitmap.CompressFormat constant, for example "PNG".
			mOutputFormat = Bitmap.CompressFormat.valueOf(format);
		}
		String path = extras.getString("image-path");
		// The "image-path" extra takes precedence; the intent's data Uri is used only when no path
		// is given.
		if (path == null && intent.getData() != null) {
			mBitmap = decode(intent.getData());
		} else {
			mBitmap = path == null ? null : decode(path);
		}
		if (mBitmap == null) {
			Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// An aspect of 0 in either direction makes the frame cover the whole image.
		mCropView = new CropView(this, mBitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));
		((FrameLayout) findViewById(R.id.crop_image)).addView(mCropView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.crop_save).setOnClickListener(this);
		findViewById(R.id.crop_discard).setOnClickListener(this);
	}

	/**
	 * Example: a 3000 × 2000 file needs sample 4, because 3000 / 2 = 1500 is still above 1024
	 * while 3000 / 4 = 750 is not, so it decodes at about 750 × 500.
	 */
	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_DECODE_SIZE
				|| options.outHeight / sample > MAX_DECODE_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first stream is used up by the bounds pass, so the Uri is opened a second time
			// for the actual decode.
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
			int sample = 1;
			while (options.outWidth / sample > MAX_DECODE_SIZE
					|| options.outHeight / sample > MAX_DECODE_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_save:
			onSave();
			break;
		case R.id.crop_discard:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private void onSave() {
		// The frame is in bitmap pixels, so it cuts directly from mBitmap, and getCropRect has
		// already clipped it to the bitmap's edges.
		Rect r = mCropView.getCropRect();
		Bitmap cropped = Bitmap.createBitmap(mBitmap, r.left, r.top, r.width(), r.height());
		// Scaling happens only when both outputX and outputY are positive, and it may change the
		// aspect to outputX:outputY.
		if (mOutputX > 0 && mOutputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, mOutputX, mOutputY, true);
		}
		Intent result = new Intent();
		// With no output Uri nothing is written and the result intent carries no data Uri.
		if (mSaveUri != null) {
			try {
				OutputStream out = getContentResolver().openOutputStream(mSaveUri);
				try {
					cropped.compress(mOutputFormat, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			result.setData(mSaveUri);
		}
		// The "data" extra holds the bitmap itself, so a large outputX × outputY makes the result
		// intent correspondingly large.
		if (mReturnData) {
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Draws the image fitted into the view, darkens it outside the crop frame, and moves the frame
	 * with the finger.
	 */
	static class CropView extends View {
		private final Bitmap mBitmap;
		/** The frame in bitmap pixels. */
		private final RectF mCrop = new RectF();
		private final Matrix mMatrix = new Matrix();
		private final Paint mShade = new Paint();
		private final Paint mFrame = new Paint();
		private float mLastX, mLastY;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			mBitmap = bitmap;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Without an aspect the frame is the whole image; else the largest frame of that
			// aspect, centred.
			float cw = w, ch = h;
			if (aspectX > 0 && aspectY > 0) {
				if ((float) w / h > (float) aspectX / aspectY) {
					cw = h * aspectX / (float) aspectY;
				} else {
					ch = w * aspectY / (float) aspectX;
				}
			}
			mCrop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
			mShade.setColor(0x99000000);
			mFrame.setColor(Color.WHITE);
			mFrame.setStyle(Paint.Style.STROKE);
			mFrame.setStrokeWidth(3);
		}

		Rect getCropRect() {
			Rect r = new Rect();
			mCrop.round(r);
			// Rounding may push the frame one pixel past an edge; the intersection keeps
			// createBitmap's bounds valid.
			r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			return r;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// ScaleToFit.CENTER scales evenly in both directions and centres the result, so
			// onTouchEvent can read a single scale from MSCALE_X.
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mMatrix, null);
			RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(image);
			RectF frame = new RectF(mCrop);
			mMatrix.mapRect(frame);
			// Four bands cover the fitted image outside the frame: above, below, left and right of
			// it, with the side bands only as tall as the frame.
			canvas.drawRect(image.left, image.top, image.right, frame.top, mShade);
			canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mShade);
			canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mShade);
			canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mShade);
			canvas.drawRect(frame, mFrame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float[] values = new float[9];
				mMatrix.getValues(values);
				// Dividing by the fit scale turns finger movement in view pixels into bitmap
				// pixels; for example, at scale 0.5 a 10 px drag moves the frame 20 bitmap pixels.
				float scale = values[Matrix.MSCALE_X];
				float dx = (event.getX() - mLastX) / scale;
				float dy = (event.getY() - mLastY) / scale;
				// The frame stays inside the image.
				dx = Math.max(-mCrop.left, Math.min(dx, mBitmap.getWidth() - mCrop.right));
				dy = Math.max(-mCrop.top, Math.min(dy, mBitmap.getHeight() - mCrop.bottom));
				mCrop.offset(dx, dy);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
				return true;
			}
			return super.onTouchEvent(event);
		}
	}
}
