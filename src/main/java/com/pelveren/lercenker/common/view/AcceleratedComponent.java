/*
 * Draws an acceleration gauge for one point of a GPS track: a background bitmap, a coloured arc
 * whose sweep follows the value, and the value as text. initData or setInfos must build
 * mAccelerateList from the track before any draw, because drawArc reads the entry at mPosition.
 * The drawing size comes from the preview fields or from mWidth/mHeight, depending on the mode
 * passed in. writeBitmapInit swaps in a different background for bitmap output. update only
 * invalidates, so each redraw shows whatever mPosition currently holds.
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
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.lercenker.common.util.SRUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import java.util.List;

public class AcceleratedComponent extends BaseSRComponent {

    /**
     * Stroke and text sizes scale as width / BASE_SIZE: width 200 gives a stroke of 200/50*3 = 12
     * and a text size of 200/50*7 = 28.
     */
    private final static int BASE_SIZE = 50;

    /**
     * Fraction of the parent width used for the square preview; a 1000px parent gives 140px.
     */
    private final static float WIDTH_PER = 0.14f;

    private Bitmap mAcceleratedDashBoardBitmap = null;

    private Paint mTextPaint;

    private Rect mBitmapRect;

    private Rect mBitmapDrawRect;

    private Paint mBitmapPaint;

    private Rect mTextRect;

    /**
     * drawArc rewrites this every frame before drawTextRect reads it, so the two calls must keep
     * that order.
     */
    private String mValueText = "0.00";

    /**
     * drawArc sets this to 270 every time, so the arc always starts at the top of the oval.
     */
    private float mStartAngle = 110;

    /**
     * Signed: a positive value sweeps clockwise and a negative one anticlockwise from the start
     * angle.
     */
    private float mSweepAngle;
    private Paint mArcPaint;
    private RectF mRect;

    /**
     * One value per track point, indexed by mPosition in drawArc.
     */
    private List<Float> mAccelerateList;

    /**
     * Passed to setId in init, so every instance carries the id 1.
     */
    public final static int ACCELERATED_ID = 1;

    public AcceleratedComponent(Context context) {
        super(context);
        init();
    }

    public AcceleratedComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AcceleratedComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires a RelativeLayout parent; any other parent type throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = UnitConverter.dp2px(getContext(), 10);
        layoutParams.rightMargin = UnitConverter.dp2px(getContext(), 5);
        if (mScreenWidth > 0) {
            // With a known screen width the gauge starts at 65% of it: a 1920px screen gives a
            // left margin of 1248px.
            layoutParams.leftMargin = (int) (mScreenWidth * 0.65);
        }else {
            // Otherwise the gauge is placed from the parent's right edge: 110dp + 20dp + mWidth in
            // from it.
            layoutParams.leftMargin = (int)(mParentWidth - UnitConverter.dp2px(getContext(), 80 + 30) - mWidth - UnitConverter.dp2px(getContext(), 20));
        }

        // The preview is square, and both sides come from the parent width.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int currentMode) {
        // A mode other than preview or bitmap leaves both sizes at 0, so everything draws into a
        // 0×0 area.
        int width = 0;
        int height = 0;
        if (currentMode == MODE_PREVIEW) {
            width = mPreviewWidth;
            height = mPreviewHeight;
        } else if (currentMode == MODE_BITMAP) {
            width = mWidth;
            height = mHeight;
        }
        // The order sets the layering, with text on top; drawArc must also come before
        // drawTextRect because it produces mValueText.
        drawBitmap(canvas, width, height);
        drawArc(canvas, width, height);
        drawTextRect(canvas, width, height);
    }

    private void init() {
        setId(ACCELERATED_ID);
        initTextPaint();
        mArcPaint = new Paint();
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mBitmapRect = new Rect();
        mBitmapDrawRect = new Rect();
        mRect = new RectF();
        mTextRect = new Rect();

        //设置画笔相关属性
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeJoin(Paint.Join.ROUND);
        mArcPaint.setStrokeCap(Paint.Cap.BUTT);
        mArcPaint.setStyle(Paint.Style.STROKE);
        // Every drawArc replaces this width with one scaled to the gauge size.
        mArcPaint.setStrokeWidth(15);

        // The on-screen background is chosen by language; writeBitmapInit later replaces it with
        // the bitmap-output variant.
        mAcceleratedDashBoardBitmap = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getAcceleratedBgID(getLanguage()));
    }

    @Override
    public void update() {
        invalidate();
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_aspeed_checked;
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_aspeed_unchecked;
    }

    @Override
    public void release() {
        // The draw methods dereference these rects and the bitmap, so no draw may follow release.
        super.release();
        mBitmapRect = null;
        mBitmapDrawRect = null;
        mTextRect = null;
        if (mAcceleratedDashBoardBitmap != null) {
            if (!mAcceleratedDashBoardBitmap.isRecycled())
                mAcceleratedDashBoardBitmap.recycle();
            mAcceleratedDashBoardBitmap = null;
        }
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

    /**
     * Scales the whole source bitmap into a square whose side is the given width, anchored at the
     * top-left.
     */
    private void drawBitmap(Canvas canvas, int width, int height) {
        mBitmapRect.left = 0;
        mBitmapRect.top = 0;
        mBitmapRect.right = mAcceleratedDashBoardBitmap.getWidth();
        mBitmapRect.bottom = mAcceleratedDashBoardBitmap.getHeight();
        mBitmapDrawRect.left = 0;
        mBitmapDrawRect.top = 0;
        mBitmapDrawRect.right = width;
        // the dashboard is drawn square
        mBitmapDrawRect.bottom = width;
        canvas.drawBitmap(mAcceleratedDashBoardBitmap, mBitmapRect, mBitmapDrawRect, mBitmapPaint);
    }

    private void drawArc(Canvas canvas, int width, int height) {
        // 计算弧形的坐标
        double r_rate = 0.62;
        // The arc's oval is centred and takes 62% of each side: width 200 gives rw 124, left
        // (200-124)/2 = 38 and right 162.
        float rw = (float)(width * r_rate);
        float rh = (float)(height * r_rate);
        mRect.left = (width * 1.0f - rw) / 2;
        mRect.right = mRect.left + rw;
        mRect.top = (height * 1.0f - rh) / 2;
        mRect.bottom = mRect.top + rh;

        mArcPaint.setStrokeWidth(width * 1.0f / BASE_SIZE * 3);
        // mPosition must index an existing entry of a list that has already been built.
        float rate = mAccelerateList.get(mPosition);


        Matrix matrix = new Matrix();
        int cx = width / 2;
        // Rotating the gradient 270 degrees about (cx, cx) moves its zero position from the right
        // to the top, where the arc starts. The vertical centre reuses cx, which matches the
        // square layout.
        matrix.setRotate(270, cx, cx);

        // The first colour sits at 0, the second at 0.37 of a full turn and the third at 1.
        float[] position = new float[] {0f, 0.37f, 1f};
        mStartAngle = 270;
        // Two decimals in the default locale: 1.234 becomes "1.23".
        mValueText = String.format("%.2f", rate);
        if (rate != 0) {
            // The sweep is proportional to the value: 0.5 gives 74 degrees clockwise and -0.5
            // gives -74 degrees anticlockwise.
            mSweepAngle = rate * 148;
            // Positive values get the sr_yellow/sr_mine_a/sr_red gradient, and negative values the
            // sr_blue/sr_mine_b/sr_cyan one.
            if (mSweepAngle > 0) {
                Shader shader = new SweepGradient(cx, cx, new int[]{getResources().getColor(R.color.sr_yellow), getResources().getColor(R.color.sr_mine_a), getResources().getColor(R.color.sr_red)}, position);
                shader.setLocalMatrix(matrix);
                mArcPaint.setShader(shader);
            } else {
                Shader shader = new SweepGradient(cx, cx, new int[]{getResources().getColor(R.color.sr_blue), getResources().getColor(R.color.sr_mine_b), getResources().getColor(R.color.sr_cyan)}, position);
                shader.setLocalMatrix(matrix);
                mArcPaint.setShader(shader);
            }
        } else {
            // A zero value draws an empty sweep; the shader from an earlier frame stays on the
            // paint.
            mSweepAngle = 0;
        }

        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mArcPaint);
    }

    private void drawTextRect(Canvas canvas, int width, int height) {
        float text_section_1_default_left = 0;
        float text_section_1_default_top = 0;

        mTextPaint.setTextSize(width * 1.0f / BASE_SIZE * 7);
        mTextPaint.getTextBounds(mValueText, 0 , mValueText.length(), mTextRect);
        // The text is centred horizontally with integer maths: width 200 and text 57px wide give a
        // left of 100 - 28 = 72. The baseline sits at mid-height, so the glyphs rise above the
        // centre.
        int textLen = mTextRect.right - mTextRect.left;
        text_section_1_default_left = (width / 2 - textLen / 2);
        text_section_1_default_top = (height / 2);




        canvas.drawText(mValueText, text_section_1_default_left, text_section_1_default_top, mTextPaint);

    }

    @Override
    public void initData() {
        super.initData();
        // Rebuilds the list from the infos the base class holds.
        mAccelerateList = SRUtil.getAcceleratedList(getInfos());
    }

    /**
     * The export gives the cut range and a resume the whole track again: the list follows.
     */
    @Override
    public void setInfos(List<ADSEGPSDataModel> infos) {
        super.setInfos(infos);
        // Rebuilt right after the base class stores the new infos, so mPosition indexes into the
        // matching track.
        mAccelerateList = SRUtil.getAcceleratedList(infos);
    }

    @Override
    public void writeBitmapInit() {
        super.writeBitmapInit();
        // Bitmap output uses the language's bitmap-mode background in place of the on-screen one.
        mAcceleratedDashBoardBitmap = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getAcceleratedBitMapBgID(getLanguage()));
    }
}
