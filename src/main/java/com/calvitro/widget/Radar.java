/*
 * Custom view that draws a radar chart: concentric circles, one spoke per label running clockwise
 * from the top, a main and a sub label beyond each spoke's end, and a filled polygon through the
 * values. init loads sample data and setValue replaces it. Both run calculate, which derives the
 * spoke count, the angle step and the widest text extent. onDraw lays everything out from those
 * values plus the size recorded in onSizeChanged.
 */
package com.calvitro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class Radar extends View {

	/**
	 * Gap of 5 dp, converted to pixels, between the outer circle and the labels.
	 */
	private final float TEXT_CIRCLE_SPACE = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	private Paint cPaint, lPaint, tPaint, stPaint, vPaint, vStrokePaint;

	private Rect tBounds, stBounds;
	private Path vPath;

	private RectF mBounds;

	private float maxRadius;
	private float spaceValue;

	private String[] textValue;
	private String[] subTextValue;

	private int maxTextBound;

	private int circleNum;
	private int pointerValue;
	private int pointerAngle;
	private int maxValue;

	private int[] mValue;
	private int[] angleBoundValue = { 0, 90, 180, 270, 360 };

	public Radar(Context context) {
		this(context, null);
	}

	public Radar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void calculate() {
		pointerValue = textValue.length;
		// Integer division: 8 labels give 45 degrees, 7 give 51 and leave a wider last gap, and no
		// labels divide by zero.
		pointerAngle = 360 / pointerValue;

		for (String text : textValue) {
			tPaint.getTextBounds(text, 0, text.length(), tBounds);
			// maxTextBound starts from its previous value and only grows, taking the larger of
			// width and height of every main and sub label, so shorter replacement text never
			// shrinks it.
			maxTextBound = Math.max(maxTextBound, tBounds.width());
			maxTextBound = Math.max(maxTextBound, tBounds.height());
		}

		for (String text : subTextValue) {
			stPaint.getTextBounds(text, 0, text.length(), stBounds);
			maxTextBound = Math.max(maxTextBound, stBounds.width());
			maxTextBound = Math.max(maxTextBound, stBounds.height());
		}
	}

	private void init() {
		maxValue = 100;
		circleNum = 5;
		mValue = new int[] { 50, 80, 60, 100, 40, 80, 60, 90 };
		textValue = new String[] { "primary1", "primary2", "primary3",
				"primary4", "primary5", "primary6", "primary7", "p8" };
		subTextValue = new String[] { "sub1", "sub2", "sub3", "sub4", "sub5",
				"sub6", "sub7", "subtext8" };

		cPaint = new Paint();
		cPaint.setStyle(Paint.Style.STROKE);
		cPaint.setAntiAlias(true);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		lPaint = new Paint();

		tPaint = new Paint();
		tPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));

		stPaint = new Paint();
		stPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, dm));
		stPaint.setColor(Color.RED);
		
		tBounds = new Rect();
		stBounds = new Rect();

		vPaint = new Paint();
		vPaint.setStyle(Paint.Style.FILL);
		vPaint.setColor(Color.parseColor("#e6e2e2e2"));
		
		vPath = new Path();
		vStrokePaint = new Paint();
		vStrokePaint.setStyle(Paint.Style.STROKE);
		vStrokePaint.setColor(Color.parseColor("#d5d5d5"));

		calculate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float cX = mBounds.centerX();
		float cY = mBounds.centerY();

		// The radius leaves room for the widest label and the gap: a 400 by 300 view with
		// maxTextBound 60 and a 10 px gap gives 150 − 60 − 10 = 80, so five circles sit 16 px
		// apart.
		maxRadius = Math.min(mBounds.height() / 2, mBounds.width() / 2)
				- maxTextBound - TEXT_CIRCLE_SPACE;

		spaceValue = maxRadius / circleNum;

		for (int i = 0; i < circleNum; i++)
			canvas.drawCircle(cX, cY, spaceValue * (i + 1), cPaint);

		vPath.reset();
		for (int i = 0; i < pointerValue; i++) {
			// Subtracting 90 puts spoke 0 at the top; with y growing downward, larger angles turn
			// clockwise.
			int angle = pointerAngle * i - 90;

			canvas.drawLine(cX, cY, (float) (cX + maxRadius
					* Math.cos(angle * Math.PI / 180)), (float) (cY + maxRadius
					* Math.sin(angle * Math.PI / 180)), lPaint);

			tPaint.getTextBounds(textValue[i], 0, textValue[i].length(),
					tBounds);
			int tWidth = tBounds.width() / 2;

			stPaint.getTextBounds(subTextValue[i], 0, subTextValue[i].length(),
					stBounds);
			int stWidth = stBounds.width() / 2;

			// Reduces the angle from the top to its offset within its quadrant, with a boundary
			// counting as the end of the lower quadrant: 135 becomes 45, 90 stays 90 and 0 stays
			// 0.
			int localAngle = angle + 90;
			for (int j = angleBoundValue.length - 1; j >= 0; j--) {
				if (localAngle > angleBoundValue[j]) {
					localAngle -= angleBoundValue[j];
					break;
				}
			}

			int judgeAngle = angle + 90;
			float max = Math.max(tWidth, stWidth);
			// The base is the wider half-width minus the sub label's height. For angles 0 to 90
			// and 181 to 270 the inward pull is full at the quadrant start and fades to none at
			// its end; in the other quadrants it grows instead.
			float offsetValue = max - stBounds.height();
			offsetValue = judgeAngle >= 0 && judgeAngle <= 90
					|| judgeAngle > 180 && judgeAngle <= 270 ? -((90 - localAngle) * offsetValue / 90)
					: -(localAngle * offsetValue / 90);
			// Adding 0.5 before the int cast rounds the positive distance to the nearest pixel.
			int finalOffset = (int) (offsetValue + (maxRadius + max) + TEXT_CIRCLE_SPACE + 0.5f);

			float cTextX = (float) ((cX - max) + finalOffset
					* Math.cos(angle * Math.PI / 180));
			float cTextY = (float) (cY + finalOffset
					* Math.sin(angle * Math.PI / 180));

			// The narrower of the two labels moves right by half the wider half-width, and the sub
			// label sits one main-label height lower.
			canvas.drawText(textValue[i], tWidth < stWidth ? cTextX + max / 2
					: cTextX, cTextY, tPaint);
			canvas.drawText(subTextValue[i], stWidth < tWidth ? cTextX + max
					/ 2 : cTextX, cTextY + tBounds.height(), stPaint);

			// Each value is scaled against maxValue along its spoke: 50 of 100 with radius 80
			// lands 40 px from the centre.
			float vX = (float) (cX + ((maxRadius * mValue[i] / maxValue) * Math
					.cos(angle * Math.PI / 180)));
			float vY = (float) (cY + ((maxRadius * mValue[i] / maxValue) * Math
					.sin(angle * Math.PI / 180)));

			if (i == 0)
				vPath.moveTo(vX, vY);
			else
				vPath.lineTo(vX, vY);
		}

		// Closing joins the last point back to the first; the same path is filled, then outlined.
		vPath.close();
		canvas.drawPath(vPath, vPaint);
		canvas.drawPath(vPath, vStrokePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// onDraw reads these bounds, so it depends on this having run first.
		mBounds = new RectF(0, 0, w, h);
	}

	public void setSubTextColor(int color) {
		stPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		tPaint.setColor(color);
		invalidate();
	}

	/**
	 * 
	 * @param maxValue
	 *            最大值
	 * @param circleNum
	 *            圆圈个数
	 * @param textValue
	 *            文本
	 * @param value
	 *            值
	 */
	public void setValue(int maxValue, int circleNum, String[] textValue,
			String[] subTextValue, int[] value) {

		// Only a negative maxValue or circleNum is rejected. The three arrays must have equal
		// length and are kept by reference.
		if (maxValue < 0)
			throw new IllegalArgumentException();

		if (circleNum < 0)
			throw new IllegalArgumentException();

		if (textValue.length != subTextValue.length
				|| subTextValue.length != value.length)
			throw new IllegalArgumentException();

		this.maxValue = maxValue;
		this.circleNum = circleNum;
		this.textValue = textValue;
		this.subTextValue = subTextValue;
		this.mValue = value;

		calculate();
		invalidate();
	}
}
