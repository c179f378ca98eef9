/*
 * Overlays GPS-driven watermark components on a video, both live while it plays and for an export
 * of a clipped range. initData stores the samples and fills mTurns, setSRParentView supplies the
 * container, and srViewInit then builds nine BaseSRComponent children that all share mInfos and
 * mTurns. During playback, startPlayWater starts a handler loop (updateView → updateSR →
 * performAnimate) that feeds the sample for the current second to the shown components. initSR
 * cuts the samples to the range, hands the shown components to SRPresenter, and the presenter's
 * callbacks drive the progress dialog, the flags and SRResultListener. onResume and onError put
 * the full track back into the components afterwards.
 */
package com.pelveren.lercenker.common.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.dialog.ProgressDialog;
import com.pelveren.lercenker.common.entity.TurnEntity;
import com.pelveren.lercenker.common.util.SRUtil;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.sr.SR;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ToastUtil;

/**
 * SR组合入口类
 */
public class SRGroupView extends RelativeLayout implements View.OnClickListener, SRPresenter.SRListener {
    private static final int MSG_EXTRA_INFO_WATER_MARK_PROGRESS = 2;
    private View mCurrentView;

    private Context mContext;
    private BaseSRComponent mDateComponent;
    private BaseSRComponent mGuideLineComponent;
    private BaseSRComponent mRouteReport;
    private BaseSRComponent mSteeringView;
    private ImageView mSteeringViewImg;
    private BaseSRComponent mCompassView;
    private ImageView mCompassViewImg;
    private BaseSRComponent mSpeedView;
    private ImageView mSpeedViewImg;
    private BaseSRComponent mAcceleratedSpeedView;
    private ImageView mAcceleratedSpeedViewImg;
    private BaseSRComponent mTrackView;
    private ImageView mTrackViewImg;
    private BaseSRComponent mAltitudeView;
    private ImageView mAltitudeViewImg;
    private RelativeLayout mSRParentView;
    private List<ADSEGPSDataModel> mInfos;
    private ProgressDialog mProgressDialog;
    private SRPresenter mPresenter;
    /**
     * Passed to the components on each animation tick; it only ever increases, so it keeps
     * counting across samples and calls.
     */
    private int mFrameIndex;
    private int mParentHeight;
    private Handler mHandler;
    /**
     * Static, so it is shared by every SRGroupView instance; it holds the playback position in
     * whole seconds.
     */
    private static int mPlayerCurrentPosition;
    private ViewRunnable mRunnable = null;
    private VideoView mPlayerView;
    /**
     * Lets setLoading call show() only once per loading phase, however often it is called with
     * true.
     */
    private boolean isLoading = false;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set after an export completes or is cancelled; onResume consumes it to give the components
     * the full track again in place of the clipped one.
     */
    public boolean isSRCreated;
    /**
     * True from the moment the presenter's initSR has been called until complete, error or cancel.
     */
    public boolean isSRInit;
    private SRResultListener mListener;
    private Disposable mDisposable = null;
    private class ViewRunnable implements Runnable {
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void run() {
            // Reposts itself before every pass, so stopWaterView (also the one in a pass that
            // finds playback stopped) or release is what removes it from the queue.
            mHandler.postDelayed(this, 999);
            updateView();
        }
    }

    /**
     * Does not run initView, so the handler, presenter, dialog and icon fields stay null for an
     * instance built this way.
     */
    public SRGroupView(Context context) {
        super(context);
    }

    public SRGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SRGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * inflate with attachToRoot true returns this view itself, so mCurrentView is this group. The
     * Handler binds to the creating thread's looper, which is where updateView and the delayed
     * export start run. The presenter's listener is this, so its callbacks arrive in onPrepared,
     * onProgress, onComplete and onError.
     */
    private void initView(Context context) {
        mCurrentView = LayoutInflater.from(context).inflate(R.layout.view_sr_groupview, this, true);
        mContext = context;
        mSpeedViewImg = mCurrentView.findViewById(R.id.img_speed);
        mAcceleratedSpeedViewImg = mCurrentView.findViewById(R.id.img_aspeed);
        mCompassViewImg = mCurrentView.findViewById(R.id.img_compass);
        mTrackViewImg = mCurrentView.findViewById(R.id.img_track);
        mAltitudeViewImg = mCurrentView.findViewById(R.id.img_altitude);
        mSteeringViewImg = mCurrentView.findViewById(R.id.img_turn);
        mSpeedViewImg.setOnClickListener(this);
        mAcceleratedSpeedViewImg.setOnClickListener(this);
        mCompassViewImg.setOnClickListener(this);
        mTrackViewImg.setOnClickListener(this);
        mAltitudeViewImg.setOnClickListener(this);
        mSteeringViewImg.setOnClickListener(this);
        mHandler = new Handler();
        mRunnable = new ViewRunnable();
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mPresenter = new SRPresenter();
        mPresenter.setListener(this);
    }

    /**
     * 更新文字信息显示
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateView() {
        if (mPlayerView == null) {
            return;
        }
        if (!mPlayerView.isPlaying()) {
            // 视频停止播放时，停止handler更新文字信息显示
            stopWaterView();
            return;
        }
        // Truncates milliseconds to seconds: 5400 ms gives 5.
        mPlayerCurrentPosition = (int) (mPlayerView.getCurrentPosition() / 1000);

        if (SRUtil.isCanMark(mInfos) && hasShowing()) {
            int index = mPlayerCurrentPosition;
            // 数组下标从0开始，对应的是index-1
            if (index > 0) {
                index--;
            }
            updateSR(index);
        }
    }

    /**
     * Runs only when a finished or cancelled export left the components holding the clipped data.
     * It recomputes turns and rebinds the full mInfos. Needs setSRParentView to have been called
     * whenever the flag is set.
     */
    public void onResume() {
        if (isSRCreated) {
            isSRCreated = false;
            int childCount = mSRParentView.getChildCount();
            if (childCount > 0) {
                calculateTurn(mInfos);
                updateInfos(mInfos);
                componentResume();
            }
        }
    }

    /**
     * Every component gets the full track, the shared turn list and the geometry before its
     * initData, and it starts shown. Without a parent container the component is dropped silently.
     */
    private void addSR(BaseSRComponent component) {
        if (mSRParentView == null) {
            return;
        }
        component.setInfos(mInfos);
        component.setTurns(mTurns);
        component.setParentHeight(mParentHeight);
        component.setVideoW(mVideoWidth);
        component.setVideoH(mVideoHeight);
        // 设置水印默认参数
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        component.setLayoutParams(lp);
        component.initData();
        component.setShow(true);
        mSRParentView.addView(component);
    }

    /**
     * Casts every child, so the container must hold only BaseSRComponent views. It tests
     * visibility, not isShow; processSRViewVisibility keeps the two in step.
     */
    public boolean hasShowing() {
        if (mSRParentView == null) {
            return false;
        }
        int childCount = mSRParentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseSRComponent child = (BaseSRComponent) mSRParentView.getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    private void componentResume() {
        int childCount = mSRParentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseSRComponent component = (BaseSRComponent) mSRParentView.getChildAt(i);
            component.onResume();
        }
    }

    /**
     * Returns before building anything when this view is not VISIBLE; the icon taps then find null
     * components and do nothing. The order of addSR calls sets the child order, so the route
     * report is drawn last, on top.
     */
    public void srViewInit() {
        //设置不显示时不作处理
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        addSR(initAcceleratedSpeedView());
        addSR(initAltitudeView());
        addSR(initCompassView());
        addSR(initSpeedView());
        addSR(initTrackView());
        addSR(initDateView());
        addSR(initGuideLineView());
        addSR(initSteeringView());
        addSR(initReportView());
    }

    /**
     * Date, guide line and route report get no icon, and onClick has no case for them, so this
     * class never toggles them off once added.
     */
    private BaseSRComponent initDateView() {
        mDateComponent = new DateComponent(mContext);
        return mDateComponent;
    }
    private BaseSRComponent initGuideLineView() {
        mGuideLineComponent = new GuideLineComponent(mContext);
        return mGuideLineComponent;
    }
    private BaseSRComponent initReportView() {
        mRouteReport = new RouteReportComponent(mContext);
        return mRouteReport;
    }

    private BaseSRComponent initSteeringView() {
        mSteeringView = new SteeringComponent(mContext);
        mSteeringView.setCheckedImg(mSteeringViewImg);
        return mSteeringView;
    }

    private BaseSRComponent initCompassView() {
        mCompassView = new CompassComponent(mContext);
        mCompassView.setCheckedImg(mCompassViewImg);
        return mCompassView;
    }

    private BaseSRComponent initSpeedView() {
        mSpeedView = new SpeedComponent(mContext);
        mSpeedView.setCheckedImg(mSpeedViewImg);
        return mSpeedView;
    }

    private BaseSRComponent initAcceleratedSpeedView() {
        mAcceleratedSpeedView = new AcceleratedComponent(mContext);
        mAcceleratedSpeedView.setCheckedImg(mAcceleratedSpeedViewImg);
        return mAcceleratedSpeedView;
    }

    private BaseSRComponent initTrackView() {
        mTrackView = new TrackComponent(mContext);
        mTrackView.setCheckedImg(mTrackViewImg);
        return mTrackView;
    }

    private BaseSRComponent initAltitudeView() {
        mAltitudeView = new AltitudeComponent(mContext);
        mAltitudeView.setCheckedImg(mAltitudeViewImg);
        return mAltitudeView;
    }

    public void setPlayerView(VideoView playerView) {
        mPlayerView = playerView;
    }

    /**
     * Must come before srViewInit so that addSR hands the components this list and the turns
     * computed from it.
     */
    public void initData(List<ADSEGPSDataModel> list) {
        mInfos = list;
        calculateTurn(list);
    }

    /**
     * 初始化视频编辑SR添加
     */
    public void initSR(String inputVideoPath, String outputVideoPath, int startTime, int endTime) {
        // Counts only visible components; with none, the user gets a toast and no export starts.
        if (!hasShowing()) {
            Toast.makeText(mContext, mContext.getString(R.string.no_sr_added), Toast.LENGTH_LONG).show();
            return;
        }
        setLoading(true);
        stopWaterView();
        // Runs about one second later on the calling thread's looper, after the dialog is up and
        // live updates are stopped.
        new Handler().postDelayed(()->{
            // Turns and component data are recomputed for the clipped samples only; onComplete's
            // flag, onResume, onError and srCancel's flag lead back to the full track.
            final List<ADSEGPSDataModel> cutInfos = SRUtil.cutInfo(mInfos, startTime, endTime);
            calculateTurn(cutInfos);
            updateInfos(cutInfos);
            // On this early return the dialog closes, but the components keep the clipped data and
            // isSRCreated is not set.
            if (!SRUtil.isCanMark(cutInfos) || TextUtils.isEmpty(inputVideoPath) || TextUtils.isEmpty(outputVideoPath)) {
                setLoading(false);
                return;
            }
            mPresenter.setInputPath(inputVideoPath);
            mPresenter.setOutPath(outputVideoPath);
            mPresenter.setStartPosition(startTime);
            mPresenter.setEndPosition(endTime);
            mPresenter.setSRDataList(cutInfos);
            // Only components with isShow set are registered, so hidden ones are left out of the
            // export.
            for (int i = 0; i < mSRParentView.getChildCount(); i++) {
                BaseSRComponent view = (BaseSRComponent) mSRParentView.getChildAt(i);
                if (view.isShow()) {
                    mPresenter.setSRView(view);
                }
            }
            mPresenter.initSR();
            isSRInit = true;
        }, 999);
    }

    /**
     * 设置loading状态
     */
    public void setLoading(boolean isLoading) {
        // Hiding always resets progress to 0 before dismissing. Any exception thrown by the dialog
        // is printed and swallowed.
        try {
            if (isLoading) {
                if (!this.isLoading) {
                    mProgressDialog.show();
                    this.isLoading = true;
                }
            } else {
                this.isLoading = false;
                mProgressDialog.setProgress(0);
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加水印
     */
    private void performAnimate(final int position, final ADSEGPSDataModel dataModel) {
        // Redraws the shown components every 100 ms on the main thread for one second, about ten
        // frames. Each frame uses the same sample and a frame index that keeps rising across
        // calls. mDisposable holds only the latest subscription.
        // One at a time, so stopWaterView ends them all before an export draws the components.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // take(1, SECONDS) ends the stream after one second, so a call that is not superseded
        // stops on its own.
        mDisposable = Flowable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        for (int i = 0; i < mSRParentView.getChildCount(); i++) {
                            BaseSRComponent view = (BaseSRComponent) mSRParentView.getChildAt(i);
                            if (view != null && view.isShow()) {
                                view.setInfo(dataModel);
                                view.setFrameIndex(mFrameIndex);
                                view.setPosition(position);
                                view.update();
                            }
                        }
                        mFrameIndex++;
                    }
                });

    }

    public void setParentHeight(int parentHeight) {
        mParentHeight = parentHeight;
    }

    @Override
    public void onPrepared(SR sr) {
        // The message goes to the handler with no Runnable; release's
        // removeCallbacksAndMessages(null) drops it if it is still queued.
        mHandler.sendEmptyMessage(MSG_EXTRA_INFO_WATER_MARK_PROGRESS);
        if (mListener != null) {
            mListener.onPrepared();
        }
    }

    @Override
    public void onProgress(float progress) {
        // Truncates toward zero: 42.7 shows as 42. Negative values leave the dialog unchanged.
        int p = (int) progress;
        if (p >= 0) {
            mProgressDialog.setProgress(p);
        }
    }

    @Override
    public void onComplete() {
        // setLoading(false) right after resets the bar to 0 and dismisses it. The listener is told
        // before the presenter is stopped.
        mProgressDialog.setProgress(100);
        setLoading(false);
        isSRCreated = true;
        isSRInit = false;
        if (mListener != null) {
            mListener.onComplete();
        }
        mPresenter.stop();
    }

    @Override
    public void onError() {
        isSRInit = false;
        setLoading(false);
        // no resume follows a failed export: the components get the whole track back now
        calculateTurn(mInfos);
        updateInfos(mInfos);
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * 开始绘制水印
     */
    public void startPlayWater() {
        // The first pass runs after 999 ms. Each call starts another self-reposting chain, and
        // stopWaterView's removeCallbacks drops every posted copy of mRunnable at once.
        mHandler.postDelayed(mRunnable, 999);
    }

    public void stopWaterView() {
        mHandler.removeCallbacks(mRunnable);
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private void processSRViewVisibility(BaseSRComponent view) {
        // Toggles the isShow flag and the visibility together, so hasShowing and the export see
        // the same state. Showing a component refreshes it with the full track. A tap before
        // srViewInit made the components does nothing.
        if (view == null) {
            return;
        }
        if (isSRViewShowing(view)) {
            view.setShow(false);
            view.setVisibility(INVISIBLE);
        } else {
            view.setInfos(mInfos);
            view.setShow(true);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Looks only at visibility, not at the component's isShow flag.
     */
    private boolean isSRViewShowing(View view) {
        if (view == null) {
            return false;
        }
        return view.getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View view) {
        // Only these six icons toggle a component; any other view id is ignored.
        switch (view.getId()) {
            case R.id.img_compass:
                processSRViewVisibility(mCompassView);
                break;
            case R.id.img_altitude:
                processSRViewVisibility(mAltitudeView);
                break;
            case R.id.img_aspeed:
                processSRViewVisibility(mAcceleratedSpeedView);
                break;
            case R.id.img_track:
                processSRViewVisibility(mTrackView);
                break;
            case R.id.img_speed:
                processSRViewVisibility(mSpeedView);
                break;
            case R.id.img_turn:
                processSRViewVisibility(mSteeringView);
                break;
            default:
                break;
        }
    }

    /**
     * Timers go first so no update pass runs against components that have already been released.
     * Then everything on the handler queue is cleared, including the prepared message.
     */
    public void release() {
        stopWaterView();
        mHandler.removeCallbacksAndMessages(null);
        if (mSpeedView != null) {
            mSpeedView.release();
        }
        if (mAcceleratedSpeedView != null) {
            mAcceleratedSpeedView.release();
        }
        if (mCompassView != null) {
            mCompassView.release();
        }
        if (mTrackView != null) {
            mTrackView.release();
        }
        if (mAltitudeView != null) {
            mAltitudeView.release();
        }
        if (mPresenter != null){
            mPresenter.release();
        }
        SRUtil.clearInfos(mInfos);
    }

    /**
     * Sets isSRCreated so the next onResume restores the full-track data. The presenter's
     * registered components are cleared before it is stopped.
     */
    public void srCancel(String outputVideoPath) {
        ToastUtil.show(getContext().getString(R.string.cancel_editor));
        setLoading(false);
        isSRCreated = true;
        isSRInit = false;
        if (outputVideoPath != null){
            SRUtil.deleteFile(outputVideoPath);
        }
        if(outputVideoPath != null) {
            SRUtil.deleteFile(outputVideoPath);
        }
        if (mPresenter!=null){
            mPresenter.clearSRView();
            mPresenter.stop();
        }
    }

    /**
     * Since mCurrentView is this group, the icons hide too. mSRParentView must already be set
     * here, as only mCurrentView is null-checked.
     */
    public void srHide() {
        if (mCurrentView == null) {
            return;
        }
        mCurrentView.setVisibility(INVISIBLE);
        mSRParentView.setVisibility(INVISIBLE);
    }

    public void srShow() {
        if (mCurrentView == null) {
            return;
        }
        mCurrentView.setVisibility(VISIBLE);
        mSRParentView.setVisibility(VISIBLE);
    }

    public void setVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public void setVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    /**
     * 更新界面水印信息
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void updateSR(int position) {
        // Clamps past-the-end seconds: with 120 samples, 130 becomes 119. Callers check isCanMark
        // before calling, so the list is not empty here.
        if (position >= mInfos.size() - 1) {
            position = mInfos.size() - 1;
        }
        final ADSEGPSDataModel dataModel = mInfos.get(position);

        if (!SRUtil.isCanMark(mInfos)) {
            return;
        }
        // Draws the sample at once, then performAnimate adds about ten frames of movement over the
        // next second.
        for (int i = 0; i < mSRParentView.getChildCount(); i++) {
            BaseSRComponent view = (BaseSRComponent) mSRParentView.getChildAt(i);
            if (view != null && view.isShow()) {
                view.setInfo(dataModel);
                view.setPosition(position);
                view.update();
            }
        }
        performAnimate(position, dataModel);
    }

    /**
     * Reaches hidden components too, so they are current when shown again. It reads mTurns, so
     * calculateTurn must run first, as it does in onResume, initSR and onError.
     */
    private void updateInfos(List<ADSEGPSDataModel> infos) {
        int childCount = mSRParentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseSRComponent view = (BaseSRComponent) mSRParentView.getChildAt(i);
            view.setInfos(infos);
            view.setTurns(mTurns);
        }
    }
    public void setSRParentView(RelativeLayout srParentView) {
        mSRParentView = srParentView;
    }

    /**
     * Components receive this one list object through setTurns, and calculateTurn clears and
     * refills it in place rather than replacing it.
     */
    List<TurnEntity> mTurns = new ArrayList<>();

    /**
     * Takes one heading angle per sample, in order, so the list indexes in each turn match the
     * sample indexes.
     */
    private void calculateTurn(List<ADSEGPSDataModel> infos) {
        mTurns.clear();
        List<Float> anglef = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            anglef.add(infos.get(i).getAngle());
        }
        findRule(anglef);
    }

    /**
     * Classifies the summed heading change of one run: below 30 degrees in size no turn is
     * recorded; 30 to under 60 gives 1 or 4, 60 to under 150 gives 2 or 5, and 150 or more gives 3
     * or 6. The lower number is for a negative sum, e.g. -75 gives 2.
     */
    private void checkType(int startPosition, int endPosition, float tempTypeF) {
        if (!(Math.abs(tempTypeF) >= 30)) {
            return;
        }
        TurnEntity entity = new TurnEntity();
        entity.setStartPosition(startPosition);
        entity.setEndPosition(endPosition);
        int TURN_MODE = 0;
        if (30 <= Math.abs(tempTypeF) && Math.abs(tempTypeF) < 60) {
            if (tempTypeF < 0) {//左转弯
                TURN_MODE = 1;
            } else {//右转弯
                TURN_MODE = 4;
            }
        } else if (60 <= Math.abs(tempTypeF) && Math.abs(tempTypeF) < 150) {
            if (tempTypeF < 0) {//左转
                TURN_MODE = 2;
            } else {//右转
                TURN_MODE = 5;
            }
        } else if (150 <= Math.abs(tempTypeF)) {
            if (tempTypeF < 0) {//左掉头
                TURN_MODE = 3;
            } else {//右掉头
                TURN_MODE = 6;
            }
        }
        entity.setTURN_MODE(TURN_MODE);
        mTurns.add(entity);
    }

    /**
     * Pairs in which either angle is exactly 0 are skipped. A step larger than 200 degrees in size
     * is wrapped by 360: 350 then 10 gives -340, which becomes +20.
     */
    private void findRule(List<Float> datas) {
        SRUtil.correctData(datas);
        float turnChanged = 0;
        int turnStart = -1;
        int endIndex = -1;
        for (int i = 1; i < datas.size(); i++) {
            if (datas.get(i) != 0 && datas.get(i - 1) != 0) {
                float res = datas.get(i) - datas.get(i - 1);
                if (Math.abs(res) > 200) {
                    if (res > 0) {
                        res = res - 360;
                    } else {
                        res = res + 360;
                    }
                }
                // A step of more than 2 degrees, or exactly 0, extends the current run, and the
                // first step of a run marks i-1 as its start. A step of 2 degrees or less right
                // after the run ends it.
                if (Math.abs(res) > 2 || res == 0) {
                    if (endIndex == -1) {
                        turnStart = i - 1;
                    }
                    turnChanged += res;
                    // Closes a run still open at the last sample; it is not closed otherwise.
                    if (i == datas.size() - 1) {
                        checkType(turnStart, i, turnChanged);
                    }
                    endIndex = i;
                } else {
                    // Example: angles 90, 100, 120, 150, 151 give steps 10, 20, 30 (start 0, end
                    // 3, sum 60), then 1 at i=4, which records a type 5 turn from 0 to 3.
                    if (i == endIndex + 1) {
                        //转弯结束，生成转弯记录
                        checkType(turnStart, endIndex, turnChanged);
                        turnChanged = 0;
                        endIndex = -1;
                    }
                }
            }
        }
    }

    public void setSRListener(SRResultListener listener) {
        mListener = listener;
    }

    /**
     * Forwarded from the presenter: onPrepared when it is ready, onComplete after the dialog
     * closes and before the presenter stops, onError after the full track is restored.
     */
    public interface SRResultListener {
        void onComplete();

        void onPrepared();

        void onError();
    }
}
