/*
 * Speedometer overlay component that draws a dashboard image scaled to its area, the speed in km/h
 * as centred text, a gradient arc whose sweep is proportional to the speed up to 270° at 240, and
 * a pointer image rotated by the same sweep. srDispatchDraw takes the preview size or the output
 * size depending on the mode. The arc rectangle is recomputed on measure, on resume and before
 * writing a bitmap, so it matches whichever size is drawn next. In preview the component is pinned
 * to the parent's bottom right as a square 17% of the parent's width.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

public class SpeedComponent extends BaseSRComponent {

    /**
     * Set as this view's id in init.
     */
    public static final int SPEED_ID = 4;
    private static final float WIDTH_PER = 0.17F;

    /**
     * Reference width for text scaling: size 50 at 300 px wide, so 25 at 150 px.
     */
    private final int BITMAP_SIZE = 300;

    private float mTextPositionX;
    private float mTextPositionY;

    /**
     * Kept between draws, so a frame with no info redraws the last value.
     */
    private int mSpeedValue;

    private Paint mBitmapPaint;
    private Paint mArcPaint;
    private Paint mTextPaint;

    private Rect mTextRect;
    private Rect mBitmapRect;
    private Rect mBitmapDrawRect;
    private RectF mRectArc;

    private Bitmap mSpeedDashBoardBitmap = null;
    private Bitmap mSpeedPointerBitmap = null;

    public SpeedComponent(Context context) {
        super(context);
        init();
    }

    public SpeedComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpeedComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * init
     */
    private void init() {
        Logger.t("Lercenker").i("init");
        setId(SPEED_ID);
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mArcPaint = new Paint();

        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(getResources().getColor(R.color.sr_aspeed_l));
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setStrokeCap(Paint.Cap.BUTT);
        mArcPaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        mSpeedDashBoardBitmap = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getSpeedBgID(getLanguage()));
        mSpeedPointerBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.ic_speed_pointer_sr);

        mTextRect = new Rect();
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();
        mRectArc = new RectF();
    }

    /**
     * init rectF, centred and scaled to 95% of the given size
     */
    private void initArcRect(int w, int h) {

        // A 200 px side gives a 190 px arc inset 5 px on each edge.
        float arcWidth = (float) (w * 0.95);
        float arcHeight = (float) (h * 0.95);

        mRectArc.left = (w - arcWidth) / 2;
        mRectArc.top = (h - arcHeight) / 2;
        mRectArc.right = mRectArc.left + arcWidth;
        mRectArc.bottom = mRectArc.top + arcHeight;
    }

    @Override
    protected void beforeWriteBitmap() {
        super.beforeWriteBitmap();
        initArcRect(mWidth, mHeight);
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_speed_checked;
    }

    /**
     * Both images and rects are released, so srDispatchDraw must not run afterwards.
     */
    @Override
    public void release() {
        super.release();

        mBitmapRect = null;
        mBitmapDrawRect = null;
        mTextRect = null;

        if (mSpeedDashBoardBitmap != null) {
            if (!mSpeedDashBoardBitmap.isRecycled()) {
                mSpeedDashBoardBitmap.recycle();
            }
            mSpeedDashBoardBitmap = null;
        }

        if (mSpeedPointerBitmap != null) {
            if (!mSpeedPointerBitmap.isRecycled()) {
                mSpeedPointerBitmap.recycle();
            }
            mSpeedPointerBitmap = null;
        }

    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {

        // Any other mode leaves the size at 0, so everything is drawn into an empty area.
        int width = 0, height = 0;
        if (mode == MODE_PREVIEW) {
            width = mPreviewWidth;
            height = mPreviewHeight;
        } else if (mode == MODE_BITMAP) {
            width = mWidth;
            height = mHeight;
        }

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mSpeedDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mSpeedDashBoardBitmap.getHeight();

        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = width;
        mBitmapDrawRect.bottom = height;

        canvas.drawBitmap(mSpeedDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);

        mTextPaint.setTextSize(50 * 1f * width / BITMAP_SIZE);

        // speed value, knots to km/h
        ADSEGPSDataModel info = getInfo();
        if (info != null) {
            // Knots to km/h: 50 knots gives 92.6, truncated to 92.
            mSpeedValue = (int) (info.getSpeed() * 1.852f);
        }

        // Clamps to 0..240; for example, 260 becomes 240 and −3 becomes 0.
        mSpeedValue = mSpeedValue > 0 ? Math.min(mSpeedValue, 240) : Math.max(mSpeedValue, 0);
        String speed = String.valueOf(mSpeedValue);
        mTextPaint.getTextBounds(speed, 0, speed.length(), mTextRect);

        // Centred horizontally from the text bounds, with the baseline raised from 87% of the
        // height by the bounds' bottom plus 2 px.
        mTextPositionX = width / 2 - 1f * mTextRect.right / 2;
        mTextPositionY = height * 0.87f - mTextRect.bottom - 2;
        canvas.drawText(speed, mTextPositionX, mTextPositionY, mTextPaint);

        // Stroke is 8 px at 200 px wide and scales linearly with width.
        mArcPaint.setStrokeWidth(8 * 1f * width / 200);
        Matrix matrix = new Matrix();
        float centX = width / 2;
        // Rotating the gradient by 135° makes its yellow start match the arc's start angle; the
        // sweep then runs clockwise up to 270°.
        matrix.setRotate(135, centX, centX);
        int colors[] = {getResources().getColor(R.color.sr_yellow), getResources().getColor(R.color.sr_mine_a), getResources().getColor(R.color.sr_red)};

        SweepGradient sweepGradient = new SweepGradient(centX, centX, colors, new float[]{0f, 0.37f, 1f});
        sweepGradient.setLocalMatrix(matrix);
        mArcPaint.setShader(sweepGradient);
        // For example, 120 km/h gives a sweep of 135°.
        float angle = 270 * mSpeedValue / 240F;
        canvas.drawArc(mRectArc, 135, angle, false, mArcPaint);

        canvas.save();

        // The net rotation is 225° plus the sweep around the centre, so the pointer turns exactly
        // as far as the arc reaches.
        canvas.translate(centX, height / 2);
        canvas.rotate(180);
        canvas.rotate(45 + angle);
        canvas.translate(-width / 2, -height / 2);

        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mSpeedPointerBitmap.getWidth();
        mBitmapRect.bottom = mSpeedPointerBitmap.getHeight();
        canvas.drawBitmap(mSpeedPointerBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);
        // Undoes the rotation so later components draw on an unrotated canvas.
        canvas.restore();

    }

    @Override
    protected void srDispatchMeasure(int width, int height) {
        // Margins
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.bottomMargin = UnitConverter.dp2px(getContext(), 10);
        layoutParams.rightMargin = UnitConverter.dp2px(getContext(), 10);
        // For example, a 1000 px wide parent gives a 170 px square.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
        initArcRect(mPreviewWidth, mPreviewHeight);
    }

    @Override
    protected void srOnResume() {
        super.srOnResume();
        initArcRect(mPreviewWidth, mPreviewHeight);
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_speed_unchecked;
    }

    @Override
    public void update() {
        invalidate();
    }
}
