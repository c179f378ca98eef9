/*
 * A radio button that, while its tip flag is on, draws a red dot near its top edge, to the right
 * of centre.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A tab button that can show a red dot at its top right (a new app version).
 */
public class TipRadioButton extends AppCompatRadioButton {
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mTipOn;

    public TipRadioButton(Context context) {
        this(context, null);
    }

    public TipRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTipPaint.setColor(Color.RED);
    }

    public void setTipOn(boolean tipOn) {
        mTipOn = tipOn;
        invalidate();
    }

    public boolean isTipOn() {
        return mTipOn;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTipOn) {
            // The radius is 4 dp in pixels; with density 2 it is 8, and the centre is 32 px right
            // of the middle and 16 px from the top.
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() / 2f + radius * 4, radius * 2, radius, mTipPaint);
        }
    }
}
