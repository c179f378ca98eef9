/*
 * Draws a translucent band with the current record's date and time at the top centre of the
 * overlay. Both the width (36%) and the height (5%) come from mParentWidth, so the band keeps one
 * aspect ratio. Text size and baseline follow the height of whichever mode is drawing.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.RelativeLayout;

import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time of the current record (the GPS clock, shown in the phone's time zone). Always
 * on, top centre.
 */
public class DateComponent extends BaseSRComponent {
    public static final int DATE_ID = 6;
    private static final float WIDTH_PER = 0.36f;
    private static final float HEIGHT_PER = 0.05f;

    /**
     * The pattern is formatted with the phone's default locale and time zone.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /**
     * The last formatted text is kept, so a draw without a record repeats the previous text;
     * before any record the band is empty.
     */
    private String mText = "";

    public DateComponent(Context context) {
        super(context);
        setId(DATE_ID);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mShadePaint.setColor(0x66000000);
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = UnitConverter.dp2px(getContext(), 6);
        mPreviewWidth = (int) (mParentWidth * WIDTH_PER);
        // Example: an mParentWidth of 1920 gives a 691×96 band.
        mPreviewHeight = (int) (mParentWidth * HEIGHT_PER);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        int width = mode == MODE_BITMAP ? mWidth : mPreviewWidth;
        int height = mode == MODE_BITMAP ? mHeight : mPreviewHeight;
        ADSEGPSDataModel info = getInfo();
        if (info != null) {
            // The value goes straight to Date, which reads it as milliseconds since the epoch.
            mText = mFormat.format(new Date(info.getTimestamp()));
        }
        canvas.drawRect(0, 0, width, height, mShadePaint);
        mTextPaint.setTextSize(height * 0.7f);
        // The text is 70% of the band's height, with its baseline at 75%: for a 96 px band, that
        // is a size of 67 and a baseline at 72.
        canvas.drawText(mText, width / 2f, height * 0.75f, mTextPaint);
    }

    @Override
    protected int checkedRes() {
        return 0;
    }

    @Override
    protected int uncheckedRes() {
        return 0;
    }
}
