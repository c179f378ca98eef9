/*
 * Draws an altitude badge for the current track point: a background bitmap stretched over the draw
 * area and the altitude as text. The text is clamped, suffixed with M and centred horizontally
 * near the top. The drawing size comes from the preview fields or from mWidth/mHeight, depending
 * on the mode. Each frame reads the model at mPosition straight from getInfos(), so update only
 * needs to invalidate. writeBitmapInit swaps in the background used for bitmap output.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

public class AltitudeComponent extends BaseSRComponent {
    /**
     * The text size is width / BASE_SIZE * 5, so width 200 gives 20.
     */
    private final static int BASE_SIZE = 50;

    /**
     * Fraction of the parent width used for the square preview; a 1000px parent gives 140px.
     */
    private final static float WIDTH_PER = 0.14f;

    private Bitmap mAltitudeDashBoardBitmap = null;

    private Rect mBitmapRect = null;

    private Rect mBitmapRectDraw = null;

    private Paint mTextPain;
    private Paint mBitmapPaint;

    private Paint mTextPaint;
    private Rect mTextRect;
    /**
     * Passed to setId in init, so every instance carries the id 2.
     */
    public final static int ALTITUDE_ID = 2;


    public AltitudeComponent(Context context) {
        super(context);
        init();
    }

    public AltitudeComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AltitudeComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setId(ALTITUDE_ID);
        // Loaded at construction as the language's on-screen variant.
        mAltitudeDashBoardBitmap = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getAltitudeBgID(getLanguage()));
        mBitmapRect = new Rect();
        mBitmapRectDraw = new Rect();
        mTextRect = new Rect();
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mTextPain = new Paint();
        mTextPain.setColor(Color.WHITE);
        initTextPaint();
    }

    private void initTextPaint() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    private void drawTextRect(Canvas canvas, int width, int height) {
        mTextPaint.setTextSize(width * 1.0f / BASE_SIZE * 5);
        // mPosition must be a valid index into the track.
        ADSEGPSDataModel model = getInfos().get(mPosition);
        float altitude = model.getAltitude();
        // Clamps the value to ±9999: 12345.6 becomes 9999.00M and -20000 becomes -9999.00M, while
        // 0 takes the else branch unchanged.
        if (altitude > 0) {
            altitude = Math.min(altitude, 9999);
        } else {
            altitude = Math.max(altitude, -9999);
        }
        // Two decimals followed by M: 123.456 becomes "123.46M".
        String text = String.format("%.2f%s", altitude, "M");
        mTextPaint.getTextBounds(text, 0, text.length(), mTextRect);
        // Centred horizontally from the measured bounds; the baseline sits at 30% of the height,
        // so height 140 gives 42.
        float text_section_default_left = (width * 0.5f - (mTextRect.right - mTextRect.left) * 0.5f);
        float text_section_default_top = (height * 0.3f);
        canvas.drawText(text, text_section_default_left, text_section_default_top, mTextPaint);
    }

    private void initDate() {

    }

    @Override
    protected void srOnResume() {
        super.srOnResume();
        initDate();
    }

    @Override
    public void update() {
        invalidate();
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_atitude_checked;
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_atitude_unchecked;
    }

    @Override
    public void release() {
        super.release();
        mBitmapRectDraw = null;
        mBitmapRect = null;
        // The rects are nulled and the bitmap recycled, so no draw may follow release.
        if (mAltitudeDashBoardBitmap != null && !mAltitudeDashBoardBitmap.isRecycled()) {
            mAltitudeDashBoardBitmap.recycle();
        }
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires a RelativeLayout parent; the margins place the badge 10dp from the
        // left and 6dp from the top.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = UnitConverter.dp2px(getContext(), 10);
        layoutParams.topMargin = UnitConverter.dp2px(getContext(), 6);
        // The preview is square, and both sides come from the parent width.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
        initDate();
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int currentMode) {
        // A mode other than preview or bitmap leaves both sizes at 0, so nothing visible is drawn.
        int width = 0;
        int height = 0;
        if (currentMode == MODE_PREVIEW) {
            width = mPreviewWidth;
            height = mPreviewHeight;
        } else if (currentMode == MODE_BITMAP) {
            width = mWidth;
            height = mHeight;
        }
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mAltitudeDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mAltitudeDashBoardBitmap.getHeight();

        mBitmapRectDraw.left = 0;
        mBitmapRectDraw.top = 0;
        mBitmapRectDraw.right = width;
        // Unlike the acceleration gauge, this background fills the full width × height rather than
        // a square.
        mBitmapRectDraw.bottom = height;


        canvas.drawBitmap(mAltitudeDashBoardBitmap, mBitmapRect, mBitmapRectDraw, mBitmapPaint);

        // The text is drawn after the background so it sits on top.
        drawTextRect(canvas, width, height);
    }

    @Override
    public void writeBitmapInit() {
        super.writeBitmapInit();
        // Bitmap output uses the language's bitmap-mode background in place of the on-screen one.
        mAltitudeDashBoardBitmap = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getAltitudeBitMapBgID(getLanguage()));
        initDate();
    }
}
