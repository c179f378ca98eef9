/*
 * Draws the GPS track as a square mini-map on the left. project turns the points from getInfos
 * into flat x and y values and finds their bounding box, and srDispatchDraw scales that box into
 * the gauge. It draws the whole route faintly, the part up to mPosition in yellow on top, and a
 * red dot at the current point. The projected arrays are reused until the list object or its
 * length changes.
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
import com.pelveren.lercenker.common.entity.TrackGpsEntity;
import com.pelveren.lercenker.common.util.CoordinateUtil;
import com.pelveren.lercenker.common.util.ImageIDLanguageUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import java.util.List;

/**
 * Route mini-map: the whole track projected flat and fitted into the gauge, north up, the part
 * driven so far brighter, and a dot at the current record. Left, centred vertically.
 */
public class TrackComponent extends BaseSRComponent {
    public static final int TRACK_ID = 5;
    private static final float WIDTH_PER = 0.16f;
    /** the smallest half-span framed, in metres, so a standing car is not zoomed to a point */
    private static final double MIN_SPAN = 25;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRoutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Rect mSrc = new Rect();
    private final Rect mDst = new Rect();
    private Bitmap mBg;

    /**
     * Identity of the list last projected; used with the array length to decide whether to project
     * again.
     */
    private List<ADSEGPSDataModel> mProjected;
    private float[] mX;
    private float[] mY;
    /**
     * Centre of the projected bounding box and half its larger side, at least the reference's
     * minSpan.
     */
    private double mCenterX;
    private double mCenterY;
    private double mHalfSpan;

    public TrackComponent(Context context) {
        super(context);
        setId(TRACK_ID);
        mRoutePaint.setStyle(Paint.Style.STROKE);
        mRoutePaint.setColor(0x99FFFFFF);
        mDonePaint.setStyle(Paint.Style.STROKE);
        mDonePaint.setColor(getResources().getColor(R.color.sr_yellow));
        mDotPaint.setColor(getResources().getColor(R.color.sr_red));
        mBg = BitmapFactory.decodeResource(getResources(), ImageIDLanguageUtil.getTrackBitMapBgID(getLanguage()));
    }

    @Override
    protected void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin = UnitConverter.dp2px(getContext(), 10);
        // Square preview, 16% of the parent width, centred vertically at the left edge.
        mPreviewWidth = mPreviewHeight = (int) (mParentWidth * WIDTH_PER);
    }

    /**
     * Projects the track when it changed (preview: the whole track, export: the cut).
     */
    private void project() {
        List<ADSEGPSDataModel> infos = getInfos();
        // Compares by reference: a new list always projects again, and the same list projects
        // again only when its size changed.
        if (infos == mProjected && mX != null && mX.length == (infos == null ? 0 : infos.size())) {
            return;
        }
        mProjected = infos;
        int n = infos == null ? 0 : infos.size();
        mX = new float[n];
        mY = new float[n];
        if (n == 0) {
            return;
        }
        TrackGpsEntity ref = new TrackGpsEntity();
        // The projection reference is built from the first point and MIN_SPAN.
        CoordinateUtil.coordinateMapRefInit(ref, infos.get(0).getLongitude(), infos.get(0).getLatitude(), MIN_SPAN);
        // The bounds start at 0 rather than at the first point, so the projection origin always
        // lies inside the frame.
        double minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (int i = 0; i < n; i++) {
            mX[i] = CoordinateUtil.coordinateMapProjectX(ref, infos.get(i).getLongitude());
            mY[i] = CoordinateUtil.coordinateMapProjectY(ref, infos.get(i).getLatitude());
            minX = Math.min(minX, mX[i]);
            maxX = Math.max(maxX, mX[i]);
            minY = Math.min(minY, mY[i]);
            maxY = Math.max(maxY, mY[i]);
        }
        mCenterX = (minX + maxX) / 2;
        mCenterY = (minY + maxY) / 2;
        // Half of the larger side, so both axes share one scale and the map keeps its proportions.
        mHalfSpan = Math.max(ref.minSpan, Math.max(maxX - minX, maxY - minY) / 2);
    }

    @Override
    protected void srDispatchDraw(Canvas canvas, int mode) {
        int size = mode == MODE_BITMAP ? mWidth : mPreviewWidth;
        if (size <= 0) {
            return;
        }
        mDst.set(0, 0, size, size);
        if (mBg != null) {
            mSrc.set(0, 0, mBg.getWidth(), mBg.getHeight());
            canvas.drawBitmap(mBg, mSrc, mDst, mPaint);
        } else {
            // Without the background bitmap, a translucent dark square stands in its place.
            mPaint.setColor(0x88000000);
            canvas.drawRect(mDst, mPaint);
        }
        project();
        int n = mX.length;
        if (n == 0) {
            return;
        }
        float c = size / 2f;
        // The half-span maps to 38% of the size. Example: size 200 and half-span 50 give k = 1.52,
        // and a point 50 m east of centre lands at 100 + 76 = 176.
        float k = (float) (size * 0.38 / mHalfSpan);
        // A position past either end of the track pins the dot to the first or last point.
        int current = Math.max(0, Math.min(mPosition, n - 1));
        mRoutePaint.setStrokeWidth(Math.max(1, size / 50f));
        mDonePaint.setStrokeWidth(Math.max(1, size / 35f));
        // The full route first, then the driven part over it, so the driven part stays visible.
        drawLine(canvas, 0, n - 1, c, k, mRoutePaint);
        drawLine(canvas, 0, current, c, k, mDonePaint);
        canvas.drawCircle(px(current, c, k), py(current, c, k), Math.max(2, size / 25f), mDotPaint);
    }

    private void drawLine(Canvas canvas, int from, int to, float c, float k, Paint paint) {
        // Fewer than two points draw no line, as at position 0, but the dot is still drawn.
        if (to <= from) {
            return;
        }
        mPath.reset();
        mPath.moveTo(px(from, c, k), py(from, c, k));
        for (int i = from + 1; i <= to; i++) {
            mPath.lineTo(px(i, c, k), py(i, c, k));
        }
        canvas.drawPath(mPath, paint);
    }

    private float px(int i, float c, float k) {
        return (float) (c + (mX[i] - mCenterX) * k);
    }

    private float py(int i, float c, float k) {
        // north up: y grows downwards on the canvas
        return (float) (c - (mY[i] - mCenterY) * k);
    }

    @Override
    protected int checkedRes() {
        return R.mipmap.ic_track_checked;
    }

    @Override
    protected int uncheckedRes() {
        return R.mipmap.ic_track_unchecked;
    }
}
