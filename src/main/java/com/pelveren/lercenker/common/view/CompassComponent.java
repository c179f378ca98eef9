/*
 * Draws a square compass gauge for the overlay. Measuring places it top right with small margins
 * and a side of 14% of mParentWidth. Drawing takes mWidth in export or mPreviewWidth in preview as
 * the side, so both modes share one routine scaled by that size. The heading lives in mHeading
 * between draws, so a record without a heading shows the previous one. The red needle is fixed
 * pointing up, and only the lettered points turn.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

/**
 * Compass: a dial with the cardinal points turned so the heading of the current record is up,
 * and the heading in degrees. Top right.
 */
public class CompassComponent extends BaseSRComponent {
    public static final int COMPASS_ID = 3;
    private static final float WIDTH_PER = 0.14f;
    private static final String[] POINTS = {"N", "E", "S", "W"};

    private final Paint mDialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mNeedle = new Path();
    private float mHeading;

    public CompassComponent(Context context) {
        super(context);
        setId(COMPASS_ID);
        mDialPaint.setColor(0x88000000);
        mRingPaint.setColor(Color.WHITE);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mNeedlePaint.setColor(getResources().getColor(R.color.sr_red));
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = UnitConverter.dp2px(getContext(), 6);
        lp.rightMargin = UnitConverter.dp2px(getContext(), 10);
        // Example: an mParentWidth of 1920 gives a 268 px square.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        // Only the width is read because the gauge is square; createSRBitmap scales the width and
        // height by the same factor.
        int size = mode == MODE_BITMAP ? mWidth : mPreviewWidth;
        if (size <= 0) {
            return;
        }
        ADSEGPSDataModel info = getInfo();
        if (info != null && info.getAngle() != 0) {
            // 0 = no heading: the last one stays
            mHeading = info.getAngle();
        }
        float c = size / 2f;
        float r = c * 0.95f;
        canvas.drawCircle(c, c, r, mDialPaint);
        // The ring's stroke grows with the gauge, at 1/40 of its side.
        mRingPaint.setStrokeWidth(size / 40f);
        canvas.drawCircle(c, c, r, mRingPaint);

        // the dial turns against the heading, so the direction of travel is up
        mTextPaint.setTextSize(size / 6f);
        for (int i = 0; i < POINTS.length; i++) {
            // Point i sits at i×90 degrees clockwise from up, minus the heading: with a heading of
            // 90, E is at 0 (top) and N is at -90 (left).
            double a = Math.toRadians(i * 90 - mHeading);
            float x = (float) (c + Math.sin(a) * r * 0.72f);
            // Sine gives x and negative cosine gives y for a clockwise-from-up angle; drawText
            // places the baseline at y, so adding a third of the text size roughly centres each
            // letter on its spot.
            float y = (float) (c - Math.cos(a) * r * 0.72f) + mTextPaint.getTextSize() / 3;
            canvas.drawText(POINTS[i], x, y, mTextPaint);
        }
        mNeedle.reset();
        mNeedle.moveTo(c, c - r * 0.5f);
        mNeedle.lineTo(c - r * 0.12f, c);
        mNeedle.lineTo(c + r * 0.12f, c);
        mNeedle.close();
        canvas.drawPath(mNeedle, mNeedlePaint);
        mTextPaint.setTextSize(size / 8f);
        // Rounding before the modulo makes 359.6 display as 0° rather than 360°.
        canvas.drawText(Math.round(mHeading) % 360 + "°", c, c + r * 0.4f, mTextPaint);
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_compass_checked;
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_compass_unchecked;
    }
}
