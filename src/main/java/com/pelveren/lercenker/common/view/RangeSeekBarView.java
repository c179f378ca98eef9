/*
 * A two-thumb range selector: touch positions become fractions in [0, 1] of the space between the
 * thumbs, the fractions are stored, and each read or write turns them into ms values between the
 * two bounds given at construction. A drag goes from onTouchEvent to thumbAt, which picks the
 * thumb, then to move, which clamps that thumb against the other by minGap, then to notifyChange,
 * which reports both values to the listener. The pressed thumb is kept from the down event until
 * the up or cancel event.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelveren.lercenker.common.util.UnitConverter;

/**
 * Two-thumb range bar over the thumbnail strip. Values are ms relative to the visible window
 * [absoluteMin, absoluteMax]; the two thumbs stay at least minShootTime apart.
 */
public class RangeSeekBarView extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeSeekBarValuesChanged(RangeSeekBarView bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    /**
     * Bounds of the values, fixed at construction; every fraction maps linearly between them.
     */
    private final long mAbsoluteMin;
    private final long mAbsoluteMax;
    /**
     * Thumb positions as fractions of the usable width; move keeps min at or below max, at least
     * minGap apart where the range allows.
     */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    private long mMinShootTime;
    private boolean mNotifyWhileDragging;
    private Thumb mPressedThumb;
    private OnRangeSeekBarChangeListener mListener;

    private final Paint mShadowPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final Paint mThumbPaint = new Paint();
    /**
     * Each thumb is drawn outside the selection, so the usable width leaves one thumb width at
     * each side.
     */
    private final int mThumbWidth;

    public RangeSeekBarView(Context context, long absoluteMinValueMs, long absoluteMaxValueMs) {
        super(context);
        mAbsoluteMin = absoluteMinValueMs;
        mAbsoluteMax = absoluteMaxValueMs;
        mThumbWidth = UnitConverter.dp2px(context, 10);
        mShadowPaint.setColor(0x99000000);
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(UnitConverter.dp2px(context, 2));
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setAntiAlias(true);
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Without a height from the parent, the view asks for the value dp2px gives for 56.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? UnitConverter.dp2px(getContext(), 56) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float usableWidth() {
        // At least 1, so the divisions below stay finite before layout or on a very narrow view.
        return Math.max(1, getWidth() - 2 * mThumbWidth);
    }

    /**
     * Example: width 300, thumb width 20: usable 260, and a fraction of 0.5 gives 20 + 130 = 150.
     */
    private float normalizedToX(double n) {
        return (float) (mThumbWidth + n * usableWidth());
    }

    private double xToNormalized(float x) {
        // Inverse of normalizedToX, clamped, so a finger past either end pins the thumb there.
        return Math.min(1d, Math.max(0d, (x - mThumbWidth) / usableWidth()));
    }

    private long normalizedToValue(double n) {
        // Example: bounds 0 and 10000, fraction 0.5 gives 5000.
        return Math.round(mAbsoluteMin + n * (mAbsoluteMax - mAbsoluteMin));
    }

    private double valueToNormalized(long v) {
        // A zero-length range would divide by zero; every value then maps to 0.
        if (mAbsoluteMax == mAbsoluteMin) {
            return 0d;
        }
        return Math.min(1d, Math.max(0d, (double) (v - mAbsoluteMin) / (mAbsoluteMax - mAbsoluteMin)));
    }

    private double minGap() {
        if (mAbsoluteMax == mAbsoluteMin) {
            return 0d;
        }
        // The minimum length in ms as a fraction, at most 1. Example: 3000 over a 10000 range
        // gives 0.3.
        return Math.min(1d, (double) mMinShootTime / (mAbsoluteMax - mAbsoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = normalizedToX(mNormalizedMin);
        float maxX = normalizedToX(mNormalizedMax);
        int h = getHeight();
        // Shades what lies outside the selection, then draws white lines along the top and bottom
        // edges of the selected part.
        canvas.drawRect(0, 0, minX, h, mShadowPaint);
        canvas.drawRect(maxX, 0, getWidth(), h, mShadowPaint);
        canvas.drawLine(minX, 0, maxX, 0, mLinePaint);
        canvas.drawLine(minX, h, maxX, h, mLinePaint);
        // The min thumb sits left of minX and the max thumb right of maxX, so the two never
        // overlap the selection.
        canvas.drawRect(minX - mThumbWidth, 0, minX, h, mThumbPaint);
        canvas.drawRect(maxX, 0, maxX + mThumbWidth, h, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = thumbAt(x);
                if (mPressedThumb == null) {
                    // A touch away from both thumbs is left to the default View handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                // Keeps ancestors from intercepting the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyChange(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    move(x);
                    if (mNotifyWhileDragging) {
                        notifyChange(MotionEvent.ACTION_MOVE);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up: the last position is applied and reported as ACTION_UP.
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != null) {
                    move(x);
                    notifyChange(MotionEvent.ACTION_UP);
                    // Cleared only after notifying, so the listener still sees which thumb was
                    // released.
                    mPressedThumb = null;
                    setPressed(false);
                }
                return true;
            default:
                return true;
        }
    }

    private Thumb thumbAt(float x) {
        float minX = normalizedToX(mNormalizedMin);
        float maxX = normalizedToX(mNormalizedMax);
        // A touch counts as hitting a thumb within two thumb widths of its inner edge.
        float slop = mThumbWidth * 2;
        boolean nearMin = Math.abs(x - minX) <= slop;
        boolean nearMax = Math.abs(x - maxX) <= slop;
        if (nearMin && nearMax) {
            // When both thumbs are in reach, the closer side of their midpoint decides.
            return x < (minX + maxX) / 2 ? Thumb.MIN : Thumb.MAX;
        }
        return nearMin ? Thumb.MIN : nearMax ? Thumb.MAX : null;
    }

    private void move(float x) {
        double n = xToNormalized(x);
        if (mPressedThumb == Thumb.MIN) {
            // Example: minGap 0.3, max at 0.5, finger at 0.4: the min thumb goes to 0.2, then is
            // raised to at least 0.
            mNormalizedMin = Math.min(n, mNormalizedMax - minGap());
            mNormalizedMin = Math.max(0d, mNormalizedMin);
        } else if (mPressedThumb == Thumb.MAX) {
            // The same rule mirrored for the max thumb, then capped at 1.
            mNormalizedMax = Math.max(n, mNormalizedMin + minGap());
            mNormalizedMax = Math.min(1d, mNormalizedMax);
        }
        invalidate();
    }

    private void notifyChange(int action) {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(), action,
                    mPressedThumb == Thumb.MIN, mPressedThumb);
        }
    }

    public long getSelectedMinValue() {
        return normalizedToValue(mNormalizedMin);
    }

    public void setSelectedMinValue(long value) {
        // Clamped only against the current max; minGap is not applied here.
        mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
        invalidate();
    }

    public long getSelectedMaxValue() {
        return normalizedToValue(mNormalizedMax);
    }

    public void setSelectedMaxValue(long value) {
        mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
        invalidate();
    }

    /**
     * The absolute times of the selection (scroll offset included), for content descriptions.
     */
    public void setStartEndTime(long start, long end) {
        // Formats with MediaController.format and joins the two times with a dash.
        setContentDescription(MediaController.format(start) + " - " + MediaController.format(end));
    }

    public void setMinShootTime(long minShootTimeMs) {
        mMinShootTime = minShootTimeMs;
    }

    public void setNotifyWhileDragging(boolean notify) {
        mNotifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }
}
