/*
 * Draws a navigation overlay that shows either a turn arrow or a guide-line image, chosen from the
 * inherited GPS info, turn list and position. Live preview goes through update(), which runs
 * filterGuideLineType in MODE_PREVIEW and may start a timed RxJava animation. Video export goes
 * through writeBitmapInit() once and then beforeWriteBitmap() per frame, which steps the same
 * logic in MODE_BITMAP by frame index. filterGuideLineType only sets the two bitmap fields, and
 * srDispatchDraw later paints whichever one is set through drawBitmapGuideLine. The type field and
 * both bitmaps are shared between the selection step, the animation callback and drawing.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 计算预览和生成视频的转弯图片
 *  预览需要实时 生成视频需要刷完跑一遍
 */
public class GuideLineComponent extends BaseSRComponent {

    /**
     * Source rectangle covering the whole guide-line bitmap, reused on each draw instead of
     * allocating a new one.
     */
    private Rect mBitMapRect;

    /**
     * Destination rectangle that stretches the guide-line bitmap over the full drawing size.
     */
    private Rect mDrawBitMapRect;
    private Bitmap mGuideLineBgBitMap;
    /**
     * Blink state for export: flipped on every eighth frame while a turn is active, and the turn
     * image is dropped while it is true.
     */
    private boolean mHid;
    private Paint mPaint;

    /**
     * Current turn mode from the turn list, 0 when no turn covers the position; the preview
     * animation callback reads it to stop changing the guide image during a turn.
     */
    int type = 0;

    /**
     * 转弯图
     */
    private Bitmap mTurningBgBitMap;

    private Rect mTurningBitMapRect;
    private Rect mTurningDrawRect;
    private Disposable mDisposable = null;
    private static final float WIDTH_PER = 0.35f;
    private static final float HEIGHT_PER = 0.16f;

  
    /**
     * Frame index where the current turn-on cycle began; it is set on every turn frame and reset
     * when the eight-image cycle wraps, so the export animation restarts right after a turn ends.
     */
    private int mStartFrame;

    public GuideLineComponent(Context context) {
        super(context);
        init();
    }

    public GuideLineComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GuideLineComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 处理生成导航线bitmap
     *
     * @param width
     * @param height
     * @param canvas
     */
    private void drawBitmapGuideLine(int width, int height, Canvas canvas) {

        // The turn image takes precedence and is drawn as a square of side 0.32 × width centred at
        // the top, e.g. width 350 gives v = 112, left 119, right 231, bottom 112.
        if (mTurningBgBitMap != null) {
            mTurningBitMapRect.left = 0;
            mTurningBitMapRect.top = 0;
            mTurningBitMapRect.right = mTurningBgBitMap.getWidth();
            mTurningBitMapRect.bottom = mTurningBgBitMap.getHeight();
            double v = 0.32 * width;
            mTurningDrawRect.left = (int) ((width - v) / 2);
            mTurningDrawRect.top = 0;
            mTurningDrawRect.right = (int) (mTurningDrawRect.left + v);
            mTurningDrawRect.bottom = (int) v;
            canvas.drawBitmap(mTurningBgBitMap, mTurningBitMapRect, mTurningDrawRect, mPaint);
        } else if (mGuideLineBgBitMap != null) {
            mBitMapRect.left = 0;
            mBitMapRect.top = 0;
            mBitMapRect.right = mGuideLineBgBitMap.getWidth();
            mBitMapRect.bottom = mGuideLineBgBitMap.getHeight();
            mDrawBitMapRect.left = 0;
            mDrawBitMapRect.top = 0;
            mDrawBitMapRect.right = width;
            mDrawBitMapRect.bottom = height;
            canvas.drawBitmap(mGuideLineBgBitMap, mBitMapRect, mDrawBitMapRect, mPaint);
        }
    }

    /**
     * Picks the turn mode covering mPosition and loads the matching image; mode decides whether
     * blinking follows position (preview) or frame index (export), and whether the turn-on
     * animation runs on a timer or is stepped per frame.
     */
    private void filterGuideLineType(int mode) {

        ADSEGPSDataModel info = getInfo();
        if (info == null) {
            return;
        }
        // Reset before scanning so that a position outside every turn falls back to the guide-line
        // branch.
        type = 0;
        List<TurnEntity> turns = getTurns();
        if (turns != null && turns.size() > 0) {
            for (TurnEntity turn : turns) {
                int entityStartPosition = turn.getStartPosition();
                int entityEndPosition = turn.getEndPosition();
                // Turns that do not start at 0 have their window shifted earlier: start 10 and end
                // 15 match positions 8 to 12. If windows overlap, the last matching turn in the
                // list wins.
                if (entityStartPosition > 0) {
                    entityStartPosition = turn.getStartPosition() - 2;
                    entityEndPosition = turn.getEndPosition() - 3;
                }
                if (mPosition >= entityStartPosition
                        && mPosition <= entityEndPosition) {
                    type = turn.getTURN_MODE();
                }
            }
        }

        if (type > 0) {
            // Clearing the guide-line image makes drawBitmapGuideLine show only the turn image.
            mGuideLineBgBitMap = null;
            // Modes 1 to 6 each map to one arrow resource; any other positive mode leaves the
            // previous turn image in place.
            switch (type) {
                case 1:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_45);
                    break;
                case 2:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_90);
                    break;
                case 3:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_left_180);
                    break;
                case 4:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_45);
                    break;
                case 5:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_90);
                    break;
                case 6:
                    mTurningBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_turn_right_180);
                    break;
            }


            if (mode == MODE_PREVIEW) {
                // Preview blinks by position: even positions hide the arrow and odd ones show it.
                if (mPosition % 2 == 0) {
                    mTurningBgBitMap = null;
                }
                invalidate();
            }


            // Recorded on every turn frame so the turn-on cycle in the else branch counts from the
            // last turn frame.
            mStartFrame = mFrameIndex;
            if (mode == MODE_BITMAP) {
                int count = 8;//闪烁次数
                // Every frame index divisible by 8 flips mHid, so the arrow alternates hidden and
                // shown in blocks of eight frames, e.g. frames 0–7 hidden and 8–15 shown when mHid
                // starts false.
                if (mStartFrame % count == 0) {
                    mHid = !mHid;
                }

                if (mHid) {
                    mTurningBgBitMap = null;
                }
            }


        } else {
            // No turn covers this position, so the arrow is dropped and the guide-line image is
            // drawn.
            mTurningBgBitMap = null;
            if (info.getSpeed() > 0) {
                // The preview tick interval in ms falls as speed rises; a speed of exactly 20
                // matches no branch and keeps 130.
                float frameInterval = 130;
                if (mode == MODE_PREVIEW) {
                    if (info.getSpeed() < 20) {
                        frameInterval = 130;//实时
                    } else if (info.getSpeed() > 20 && info.getSpeed() <= 40) {
                        frameInterval = 105;//实时
                    } else if (info.getSpeed() > 40 && info.getSpeed() <= 60) {
                        frameInterval = 80;//实时
                    } else if (info.getSpeed() > 60) {
                        frameInterval = 50;//实时
                    }
                    performAnimate((int) frameInterval);
                } else if (mode == MODE_BITMAP) {
                    // Export steps through the eight turn-on images by frames since mStartFrame:
                    // with mStartFrame 100, frame 105 shows index 5, and frame 108 wraps to index
                    // 0 with mStartFrame set to 108.
                    int sceneSize = mFrameIndex - mStartFrame;
                    if (sceneSize > turnOnImageIds.length - 1) {
                        mStartFrame = mFrameIndex;
                        sceneSize = 0;
                    }
                    turnOnAnimate(sceneSize);
                }

            } else {
                // Zero or negative speed shows a single static image instead of the turn-on
                // sequence.
                mGuideLineBgBitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_speed_0);
                invalidate();
            }
        }

    }

    /**
     * Allocates the reusable rectangles and an anti-aliased paint; every constructor calls it.
     */
    private void init() {
        mBitMapRect = new Rect();
        mDrawBitMapRect = new Rect();

        mTurningBitMapRect = new Rect();
        mTurningDrawRect = new Rect();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);

    }


    /**
     * Starts a timer that, every milliseconds ms, advances the guide-line image through the
     * turn-on sequence and redraws.
     */
    private void performAnimate(int milliseconds) {
        // update() comes 10 times a second: one animation at a time
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // take limits the stream by time to milliseconds × 8, e.g. 130 ms gives a 1040 ms window
        // of about eight ticks. Ticks are numbered from 0 and are handled on the main thread,
        // where the view may be invalidated.
        mDisposable = Flowable.interval(milliseconds, TimeUnit.MILLISECONDS)//设置循环时间
                .observeOn(AndroidSchedulers.mainThread())//切换回主线程 加上最大的循环次数
                .take(milliseconds * turnOnImageIds.length, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Ticks are ignored once a turn is active, so the arrow is not replaced by
                        // the guide image.
                        if (type <= 0) {
                            turnOnAnimate(Math.toIntExact(aLong));
                            invalidate();
                        }

                    }
                });

    }

    /**
     * The eight turn-on images, played in order; the array length sets both the animation length
     * and the clamp in turnOnAnimate.
     */
    private int[] turnOnImageIds = new int[]{R.mipmap.ic_turn_on_1, R.mipmap.ic_turn_on_2
            , R.mipmap.ic_turn_on_3, R.mipmap.ic_turn_on_4
            , R.mipmap.ic_turn_on_5, R.mipmap.ic_turn_on_6,
            R.mipmap.ic_turn_on_7, R.mipmap.ic_turn_on_8,};


    /**
     * An index past the end is clamped to the last image, so a late tick just holds the final
     * frame.
     */
    private void turnOnAnimate(int index) {
        if (index > turnOnImageIds.length - 1) {
            index = turnOnImageIds.length - 1;
        }
        mGuideLineBgBitMap = BitmapFactory.decodeResource(getResources(), turnOnImageIds[index]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves touches unhandled so they reach the views beneath.
        return false;
    }

    @Override
    protected void srDispatchMeasure(int widthSize, int heightSize) {
        // Pins the view bottom-centre; the cast requires a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Both preview sides come from the parent width, e.g. a 1000 px parent gives 350 × 160.
        mPreviewWidth = (int) (mParentWidth * WIDTH_PER);
        mPreviewHeight = (int) (mParentWidth * HEIGHT_PER);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        int width, height;
        // Preview draws at the measured preview size and export at mWidth × mHeight; any other
        // mode draws into an empty area.
        if (mode == MODE_PREVIEW) {
            width = mPreviewWidth;
            height = mPreviewHeight;
        } else if (mode == MODE_BITMAP) {
            width = mWidth;
            height = mHeight;
        } else {
            width = 0;
            height = 0;
        }
        drawBitmapGuideLine(width, height, canvas);
    }

    @Override
    protected int checkedRes() {
        return 0;
    }

    @Override
    protected int uncheckedRes() {
        return 0;
    }

    @Override
    public void update() {
        filterGuideLineType(MODE_PREVIEW);
    }

    /**
     * 生成视频前的初始化
     */
    @Override
    public void writeBitmapInit() {
        super.writeBitmapInit();
        // Restarting at 0 makes the export turn-on cycle count from the first frame.
        mStartFrame = 0;
    }

    /**
     * 生成视频前处理
     */
    @Override
    protected void beforeWriteBitmap() {
        super.beforeWriteBitmap();
        filterGuideLineType(MODE_BITMAP);
    }

    @Override
    public void release() {
        super.release();
        // Stops the preview timer so that no later tick changes the image or invalidates the view.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
