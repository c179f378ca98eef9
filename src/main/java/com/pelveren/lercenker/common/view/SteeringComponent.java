/*
 * Draws a square turn gauge in the bottom-left corner: the dial background, then either the icon
 * for the turn that holds mPosition or a drawn straight-ahead arrow. srDispatchMeasure sizes the
 * preview as a fraction of the parent width, and srDispatchDraw draws at mWidth in bitmap mode and
 * at the preview size otherwise. Turn icons are decoded the first time they are needed and held
 * until release.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.lercenker.common.util.UnitConverter;

/**
 * Turn indicator: on its dial, the arrow of the turn the current record is in (left/right, 45,
 * 90 or 180 degrees), or a straight arrow. Bottom left.
 */
public class SteeringComponent extends BaseSRComponent {
    public static final int STEERING_ID = 7;
    private static final float WIDTH_PER = 0.14f;
    /**
     * Indexed by turn mode; index 0 holds no icon and stands for driving straight, so the modes
     * used are 1 to 6.
     */
    private static final int[] TURN_ICONS = {0, R.mipmap.ic_turn_left_45, R.mipmap.ic_turn_left_90,
            R.mipmap.ic_turn_left_180, R.mipmap.ic_turn_right_45, R.mipmap.ic_turn_right_90, R.mipmap.ic_turn_right_180};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mArrow = new Path();
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    /**
     * One cached bitmap per mode, filled lazily by srDispatchDraw and cleared by release.
     */
    private final Bitmap[] mTurnBitmaps = new Bitmap[TURN_ICONS.length];
    private Bitmap mBg;

    public SteeringComponent(Context context) {
        super(context);
        setId(STEERING_ID);
        mArrowPaint.setColor(Color.WHITE);
        mBg = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getSteeringBgID(getLanguage()));
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = UnitConverter.dp2px(getContext(), 10);
        lp.bottomMargin = UnitConverter.dp2px(getContext(), 10);
        // Square preview. Example: a parent width of 1000 gives 140.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
    }

    /**
     * The mode of the turn the current record is in, 0 when none.
     */
    private int currentTurn() {
        if (turns == null) {
            return 0;
        }
        // Bounds are inclusive and the first matching turn wins if turns overlap.
        for (TurnEntity turn : turns) {
            if (mPosition >= turn.getStartPosition() && mPosition <= turn.getEndPosition()) {
                return turn.getTURN_MODE();
            }
        }
        return 0;
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        // A size of 0 or less, as before measuring, draws nothing.
        int size = mode == MODE_BITMAP ? mWidth : mPreviewWidth;
        if (size <= 0) {
            return;
        }
        mDst.set(0, 0, size, size);
        if (mBg != null) {
            mSrc.set(0, 0, mBg.getWidth(), mBg.getHeight());
            canvas.drawBitmap(mBg, mSrc, mDst, mPaint);
        }
        int turn = currentTurn();
        // Modes outside 1 to 6 fall back to the straight arrow instead of indexing past the array.
        if (turn > 0 && turn < TURN_ICONS.length) {
            if (mTurnBitmaps[turn] == null) {
                mTurnBitmaps[turn] = BitmapFactory.decodeResource(getResources(), TURN_ICONS[turn]);
            }
            Bitmap b = mTurnBitmaps[turn];
            mSrc.set(0, 0, b.getWidth(), b.getHeight());
            // The icon keeps a margin of a fifth on each side. Example: size 100 draws it from 20
            // to 80.
            int inset = size / 5;
            mDst.set(inset, inset, size - inset, size - inset);
            canvas.drawBitmap(b, mSrc, mDst, mPaint);
        } else {
            // A straight arrow sized to the gauge: its tip at 22% of the height, its head 32% wide
            // at 45%, and a shaft 12% wide down to 78%.
            float c = size / 2f;
            mArrow.reset();
            mArrow.moveTo(c, size * 0.22f);
            mArrow.lineTo(c + size * 0.16f, size * 0.45f);
            mArrow.lineTo(c + size * 0.06f, size * 0.45f);
            mArrow.lineTo(c + size * 0.06f, size * 0.78f);
            mArrow.lineTo(c - size * 0.06f, size * 0.78f);
            mArrow.lineTo(c - size * 0.06f, size * 0.45f);
            mArrow.lineTo(c - size * 0.16f, size * 0.45f);
            mArrow.close();
            canvas.drawPath(mArrow, mArrowPaint);
        }
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_turn_checked;
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_turn_unchecked;
    }

    @Override
    public void release() {
        super.release();
        // Recycles only the cached turn icons and nulls them, so a later draw would decode them
        // again.
        for (int i = 0; i < mTurnBitmaps.length; i++) {
            if (mTurnBitmaps[i] != null) {
                mTurnBitmaps[i].recycle();
                mTurnBitmaps[i] = null;
            }
        }
    }
}
