package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;

import java.util.List;

/**
 * One overlay gauge. In preview it is a child of the overlay layer over the video, sized by
 * srDispatchMeasure; for the export, createSRBitmap draws it at the same place scaled to the
 * video's pixels. The track holds one record a second; mPosition is the current record.
 */
public abstract class BaseSRComponent extends View {
    public static final int MODE_PREVIEW = 0;
    public static final int MODE_BITMAP = 1;

    /** overlay redraws per second of video in the export */
    public int BITMAP_FRAME = 10;

    protected int mPreviewWidth;
    protected int mPreviewHeight;
    /** size in the export's bitmap */
    protected int mWidth;
    protected int mHeight;
    /** overlay width in preview pixels */
    protected int mParentWidth;
    protected int mParentHeight;
    /** 0 = unknown */
    protected int mScreenWidth;
    protected int mVideoW;
    protected int mVideoH;
    protected int mPosition;
    protected int mFrameIndex;
    protected List<TurnEntity> turns;

    private List<ADSEGPSDataModel> mInfos;
    private ADSEGPSDataModel mInfo;
    private boolean mShow;
    private ImageView mCheckedImg;

    public BaseSRComponent(Context context) {
        super(context);
    }

    public BaseSRComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSRComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets mPreviewWidth/mPreviewHeight (and the layout rules) from mParentWidth.
     */
    protected abstract void srDispatchMeasure(int widthMeasureSpec, int heightMeasureSpec);

    protected abstract void srDispatchDraw(Canvas canvas, int mode);

    /** toggle icon when shown; 0 = no toggle */
    protected abstract int checkedRes();

    protected abstract int uncheckedRes();

    public void update() {
        invalidate();
    }

    public void initData() {
    }

    /**
     * Before an export starts.
     */
    public void writeBitmapInit() {
    }

    /**
     * Before each export frame is drawn; mWidth/mHeight are already set.
     */
    protected void beforeWriteBitmap() {
    }

    protected void srOnResume() {
    }

    public void release() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mParentWidth = computeParentWidth();
        srDispatchMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mPreviewWidth, mPreviewHeight);
    }

    private int computeParentWidth() {
        if (mParentHeight > 0 && mVideoW > 0 && mVideoH > 0) {
            return (int) ((long) mParentHeight * mVideoW / mVideoH);
        }
        if (getParent() instanceof View && ((View) getParent()).getWidth() > 0) {
            return ((View) getParent()).getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPreviewWidth <= 0 || mPreviewHeight <= 0) {
            return;
        }
        srDispatchDraw(canvas, MODE_PREVIEW);
    }

    /**
     * Draws this gauge into an export frame (video pixels), where the preview shows it.
     */
    public void createSRBitmap(Canvas canvas) {
        int parentWidth = mParentWidth > 0 ? mParentWidth : computeParentWidth();
        float scale = parentWidth > 0 ? (float) canvas.getWidth() / parentWidth : 1f;
        mWidth = (int) (mPreviewWidth * scale);
        mHeight = (int) (mPreviewHeight * scale);
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        beforeWriteBitmap();
        canvas.save();
        canvas.translate(getLeft() * scale, getTop() * scale);
        srDispatchDraw(canvas, MODE_BITMAP);
        canvas.restore();
    }

    public void onResume() {
        srOnResume();
        requestLayout();
        invalidate();
    }

    /**
     * After an export finished.
     */
    public void onComplete() {
    }

    protected int getLanguage() {
        return MultiLanguageUtil.getInstance().getLanguageSetting();
    }

    public List<ADSEGPSDataModel> getInfos() {
        return mInfos;
    }

    public void setInfos(List<ADSEGPSDataModel> infos) {
        mInfos = infos;
    }

    public ADSEGPSDataModel getInfo() {
        return mInfo;
    }

    public void setInfo(ADSEGPSDataModel info) {
        mInfo = info;
    }

    public List<TurnEntity> getTurns() {
        return turns;
    }

    public void setTurns(List<TurnEntity> turns) {
        this.turns = turns;
    }

    public void setParentHeight(int parentHeight) {
        mParentHeight = parentHeight;
    }

    public void setVideoW(int videoW) {
        mVideoW = videoW;
    }

    public void setVideoH(int videoH) {
        mVideoH = videoH;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
        updateCheckedImg();
    }

    public void setCheckedImg(ImageView checkedImg) {
        mCheckedImg = checkedImg;
        updateCheckedImg();
    }

    private void updateCheckedImg() {
        if (mCheckedImg == null) {
            return;
        }
        int res = mShow ? checkedRes() : uncheckedRes();
        if (res != 0) {
            mCheckedImg.setImageResource(res);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setFrameIndex(int frameIndex) {
        mFrameIndex = frameIndex;
    }
}
