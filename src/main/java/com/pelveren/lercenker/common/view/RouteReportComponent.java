/*
 * Shows an end-of-route summary during video export, drawn as rows over a language-specific
 * background image. The rows hold left and right turn counts, speed-ups and slow-downs, the
 * highest altitude, the projected distance and the number of GPS samples. writeBitmapInit() clears
 * and rebuilds the rows with calculateReport. beforeWriteBitmap() then runs showAnimate each
 * frame, which starts the report when mPosition reaches infos.size() - 3 and adds one row per
 * frame. srDispatchDraw paints only in MODE_BITMAP once isShowReport is set, so live preview never
 * draws it, and srOnResume switches it off again.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.ReportItemEntity;
import com.pelveren.lercenker.common.entity.TrackGpsEntity;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.lercenker.common.util.CoordinateUtil;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class RouteReportComponent extends BaseSRComponent {

    private static final float WIDTH_PER = 0.4f;
    private static final float HEIGHT_PER = 0.3f;

    /**
     * Background decoded once in init; mBitMapRect is its full source rectangle.
     */
    private Bitmap mReportBitMapBg = null;
    private Rect mBitMapRect = null;
    private Paint mPaint = null;
    /**
     * Frame index at which the report started; the row count is measured from it.
     */
    private int mShowIndex = 0;
    /**
     * Number of rows to draw; it is capped at the number of report entries when drawing.
     */
    private int mReportSize = 0;
    private Disposable mDisposable = null;

    /**
     * Set when the position reaches the trigger point; cleared by writeBitmapInit and srOnResume.
     */
    private boolean isShowReport;
    private List<ReportItemEntity> reportItemEntities = new ArrayList<>();
    /**
     * Reference width for scaling: text size and row spacing are sized as if the output were 560
     * px.
     */
    private static final int BASE_WIDTH = 560;

    public RouteReportComponent(Context context) {
        super(context);
        init();
    }

    public RouteReportComponent(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RouteReportComponent(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void srDispatchMeasure(int widthSize, int heightSize) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The preview size is 40% by 30% of the parent width, e.g. 400 × 300 for a 1000 px parent.
        mPreviewWidth = (int) (mParentWidth * WIDTH_PER);
        mPreviewHeight = (int) (mParentWidth * HEIGHT_PER);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        if (isShowReport && mode == MODE_BITMAP) {
            // Text size scales with output width: mWidth 1120 gives 40 px.
            mPaint.setTextSize(mWidth * 1f / BASE_WIDTH * 20);
            Rect mDst = new Rect(0, 0, mWidth, mHeight);
            canvas.drawBitmap(mReportBitMapBg, mBitMapRect, mDst, mPaint);

            float textHeight = 0;
            Rect textRect = new Rect();
            // Text columns sit in the middle half of the width: for mWidth 1000, names start at x
            // 250 and values at 250 + 400 = 650.
            float newWith = (float) (mWidth * 0.5);
            float left = (mWidth - newWith) / 2;
            // Row spacing scales with output height against the same 560 base; row i has its
            // baseline at (i + 2) × perHeight, e.g. 120, 180, 240 for mHeight 560.
            float perHeight = mHeight * 1f / BASE_WIDTH * 60;
            // Keeps the growing row count within the entries present and writes the cap back into
            // the field.
            if (mReportSize >= reportItemEntities.size()) {
                mReportSize = reportItemEntities.size();
            }
            for (int i = 0; i < mReportSize; i++) {
                ReportItemEntity reportItemEntity = reportItemEntities.get(i);
                String itemName = reportItemEntity.getItemName();
                String itemValue = String.valueOf(reportItemEntity.getItemValue());
                mPaint.getTextBounds(itemValue, 0, itemValue.length(), textRect);
                textHeight = (i + 1) * perHeight + perHeight;

                canvas.drawText(itemName, left, textHeight, mPaint);
                canvas.drawText(itemValue, left + (newWith * 0.8f), textHeight, mPaint);

            }

        }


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
    protected void srOnResume() {
        super.srOnResume();
        // Hides the report again after a resume until the trigger position is reached once more.
        isShowReport = false;
    }

    /**
     * Rebuilds the seven report rows from the inherited turns and GPS samples; it appends, so the
     * caller must clear the list first.
     */
    private void calculateReport() {
        List<ADSEGPSDataModel> infos = getInfos();
        int turnLeft = 0;
        int turnRight = 0;
        if (turns != null && turns.size() > 0) {
            for (TurnEntity turnEntity : turns) {
                int tempTurn = turnEntity.getTURN_MODE();
                // Modes 1 and 2 count as left turns and modes 4 and 5 as right turns; other modes
                // are not counted.
                switch (tempTurn) {
                    case 1:
                    case 2:
                        turnLeft += 1;
                        break;
                    case 4:
                    case 5:
                        turnRight += 1;
                }
            }
        }
        int speedUp = 0;
        int speedDown = 0;
        // Because the maximum starts at 0, a track with only negative altitudes reports 0 m.
        float climbTop = 0;
        int mileage = 0;
        int timeLong = 0;
        if (infos != null && infos.size() > 0) {
            double trendTemp = 0;
            for (int a = 0; a < infos.size(); a++) {
                if (infos.get(a).getAltitude() > climbTop) {
                    climbTop = infos.get(a).getAltitude();
                }
                if (a < infos.size() - 1) {
                    //加减速
                    ADSEGPSDataModel infoTemp = infos.get(a);
                    ADSEGPSDataModel info = infos.get(a + 1);
                    double tempSpeedTrend = (info.getSpeed() - infoTemp.getSpeed()) * 1.852 / 36;
                    // A rise followed by a fall counts a speed-up and a fall followed by a rise a
                    // slow-down, so speeds of 10, 20, 15 add one speed-up. Only the sign of the
                    // trend matters, not its scale.
                    if (trendTemp > 0) {
                        if (tempSpeedTrend < 0) {
                            speedUp++;
                        }
                    } else if (trendTemp < 0) {
                        if (tempSpeedTrend > 0) {
                            speedDown++;
                        }
                    }
                    trendTemp = tempSpeedTrend;
                }


            }
        }
        // An empty or missing sample list adds no rows, so the report shows only its background.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        //画布坐标
        TrackGpsEntity trackGpsEntity = new TrackGpsEntity();
        ADSEGPSDataModel adseGPSDataModelFirst = infos.get(0);
        if (adseGPSDataModelFirst == null) {
            return;
        }
        // All points are projected relative to the first sample as reference before segments are
        // measured.
        CoordinateUtil.coordinateMapRefInit(trackGpsEntity,
                adseGPSDataModelFirst.getLongitude(), adseGPSDataModelFirst.getLatitude(), 10);
        for (int a = 1; a < infos.size(); a++) {
            float tempXTop, tempXEnd, tempYTop, tempYEnd;
            ADSEGPSDataModel gpsTop = infos.get(a - 1);
            ADSEGPSDataModel gpsEnd = infos.get(a);

            tempXTop = CoordinateUtil.coordinateMapProjectX(trackGpsEntity, gpsTop.getLongitude());
            tempYTop = CoordinateUtil.coordinateMapProjectY(trackGpsEntity, gpsTop.getLatitude());
            tempXEnd = CoordinateUtil.coordinateMapProjectX(trackGpsEntity, gpsEnd.getLongitude());
            tempYEnd = CoordinateUtil.coordinateMapProjectY(trackGpsEntity, gpsEnd.getLatitude());
            // Mileage sums the straight-line lengths between consecutive projected points; the
            // total is truncated to int after each segment, so segments of 2.7 and 1.6 give 2 and
            // then 3.
            double lineTemp = Math.sqrt(Math.pow(tempXTop - tempXEnd, 2)
                    + Math.pow(tempYTop - tempYEnd, 2));
            mileage = (int) (mileage + lineTemp);

        }
        // Duration is the number of samples, shown with an s unit.
        timeLong = infos.size();
        // Each row pairs a localized label with its value and unit; the order of the adds below is
        // the order in which rows are drawn.
        String tempStr = getContext().getString(R.string.sr_times_report);
        ReportItemEntity reportItemEntity1 = new ReportItemEntity(getContext().getString(R.string.sr_summary_turn_left), turnLeft + " " + tempStr);
        ReportItemEntity reportItemEntity2 = new ReportItemEntity(getContext().getString(R.string.sr_summary_turn_right), turnRight + " " + tempStr);
        ReportItemEntity reportItemEntity3 = new ReportItemEntity(getContext().getString(R.string.sr_summary_speed_up), speedUp + " " + tempStr);
        ReportItemEntity reportItemEntity4 = new ReportItemEntity(getContext().getString(R.string.sr_summary_speed_down), speedDown + " " + tempStr);
        ReportItemEntity reportItemEntity5 = new ReportItemEntity(getContext().getString(R.string.sr_summary_climb_height), climbTop + " m");
        ReportItemEntity reportItemEntity6 = new ReportItemEntity(getContext().getString(R.string.sr_summary_mileage), mileage + " m");
        ReportItemEntity reportItemEntity7 = new ReportItemEntity(getContext().getString(R.string.sr_summary_climb_duration), timeLong + " s");
        reportItemEntities.add(reportItemEntity1);
        reportItemEntities.add(reportItemEntity2);
        reportItemEntities.add(reportItemEntity3);
        reportItemEntities.add(reportItemEntity4);
        reportItemEntities.add(reportItemEntity5);
        reportItemEntities.add(reportItemEntity6);
        reportItemEntities.add(reportItemEntity7);

    }

    private void init() {
        // The background resource is chosen by the inherited language setting.
        mReportBitMapBg = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getReportBgID(getLanguage()));
        mBitMapRect = new Rect(0, 0, mReportBitMapBg.getWidth(), mReportBitMapBg.getHeight());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
    }

    private void showAnimate(int mode) {
        //到达路线规划终点 并且不再显示路径规划以后执行动画
        if (mPosition == getInfos().size() - 3) {
            mShowIndex = mFrameIndex;
            isShowReport = true;
        }
        // After the trigger, the row count equals the frames elapsed since it: start frame 300 and
        // frame 303 give three rows. At the trigger position itself the count keeps its reset
        // value.
        if (mPosition > getInfos().size() - 3 && mode == MODE_BITMAP) {
            mReportSize = mFrameIndex - mShowIndex;
        }
    }

    /**
     * 生成视频前处理
     */
    @Override
    protected void beforeWriteBitmap() {
        super.beforeWriteBitmap();
        showAnimate(MODE_BITMAP);
    }

    @Override
    public void initData() {
        super.initData();
        setVisibility(INVISIBLE);
    }

    @Override
    public void writeBitmapInit() {
        super.writeBitmapInit();
        // Resets the animation state and clears the rows before rebuilding, so repeated exports do
        // not stack duplicate entries.
        mReportSize = 0;
        mShowIndex = 0;
        isShowReport = false;
        reportItemEntities.clear();
        calculateReport();
    }

    @Override
    public void release() {
        super.release();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
