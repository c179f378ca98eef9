/*
 * Plays a local video and lets the user pick a time range, then writes that range to a new file
 * and opens a share sheet for it. The screen is started through jump, and onCreate then runs
 * initView, creates the frame extractor and trimmer, and calls initData, which hands the path to
 * the player. Once the player reports it is prepared, playerPrepared sizes the views, builds the
 * range seek bar and starts filling the thumbnail strip. Dragging the seek bar and scrolling the
 * strip both rewrite mBeginTime and mEndTime, adding the strip's scroll offset mScrollPos. The cut
 * button writes the range either through SRGroupView or through Trim, and WeakHandler messages
 * plus mAnimationRunnable keep the moving playhead and looped playback in step.
 */
package com.pelveren.lercenker.main.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.share.XShare;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.VideoTrimmerAdapter;
import com.pelveren.lercenker.base.BaseMVPActivity;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.util.DateUtil;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.WeakHandler;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.MediaController;
import com.pelveren.lercenker.common.view.RangeSeekBarView;
import com.pelveren.lercenker.common.view.SRGroupView;
import com.pelveren.lercenker.common.view.SpacesItemDecoration;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.main.contract.Default;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.sr.Creator;
import com.pelveren.open.android.sr.FrameExtractor;
import com.pelveren.open.android.sr.Trim;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import unnamed.ToastUtil;

public class VideoTrimActivity extends BaseMVPActivity<Default.View, DefaultPresenter>
        implements Default.View, WeakHandler.IHandler {
    /**
     * Request code passed to startActivityForResult in jump.
     */
    public static final int VIDEO_TRIM_REQUEST_CODE = 1;
    /**
     * Bundle keys shared by jump, which writes them, and initData, which reads them back.
     */
    private static final String EXTRA_PATH = "PATH";
    private static final String EXTRA_NAME = "NAME";
    private static final String EXTRA_DATETIME = "DATETIME";
    private static final String EXTRA_INFO_LIST = "INFOS";
    private ImageView mThumbnailSeekBar;
    private VideoView mPlayerView;
    private RecyclerView mThumbnailRv;
    private FrameLayout mVideoFrameLayout;
    private TextView mStartTimeTv, mEndTimeTv, mTitleTv, mFileDateTimeTv, mSRtv;
    private LinearLayout mVideoTrimRangeSeekBarContainer;

    private RangeSeekBarView mThumbnailRangeSeekBar;
    private VideoTrimmerAdapter mVideoTrimmerAdapter;
    /**
     * Starts as the screen width in pixels; playerPrepared shrinks it for clips under 60 s so the
     * strip width matches the clip length.
     */
    private int mRangeSeekBarWidth;
    private FrameExtractor mFrameExtractor;
    private float mAverageMsPx;//每px所占用的ms毫秒
    private float mAveragePxMs;//每毫秒所占的px
    /**
     * Selected range in milliseconds of the whole video, with the strip scroll offset mScrollPos
     * already added to the seek bar's values.
     */
    private long mBeginTime, mEndTime;
    private ValueAnimator mThumbnailSeekBarAnimator;
    private WeakHandler mSyncHandler;
    private Trim mTrim;
    /**
     * Trimmed file name kept from the click handler so cut can derive the share name from it.
     */
    private String outFileName;

    /**
     * Milliseconds of video scrolled past on the left of the thumbnail strip, found as
     * mAverageMsPx times the pixel distance from calcScrollXDistance.
     */
    private long mScrollPos = 0;
    private FrameLayout mSRFrameLayout;
    private SRGroupView mSRGroupView;
    private RelativeLayout mSRParentRelativeLayout;
    private Switch mSwitchSR;

    private String mFilePath, mFileName;

    /**
     * Destination of the current cut; onStop also passes it to srCancel.
     */
    private String mOutPath;

    /**
     * Set in onDestroy so the frame extractor callback stops adding bitmaps after the screen is
     * gone.
     */
    boolean mDestroy = false;

    /**
     * Shows or hides the SRGroupView overlay to follow the switch; nothing happens if the view was
     * not found.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (null != mSRGroupView) {
                if (!isChecked) {
                    mSRGroupView.srHide();
                } else {
                    mSRGroupView.srShow();
                }
            }
        }
    };

    /**
     * Handles back and cut taps; the AntiShakeClickListener base delivers them through
     * onSingleClick.
     */
    private View.OnClickListener onClickListener = new AntiShakeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.video_trim_header_back:
                    finish();
                    break;
                case R.id.video_trim_header_cut:
                    // The SRGroupView path is taken only when that view is visible and reports
                    // something showing; initData makes it INVISIBLE when the info list is empty,
                    // so such videos always use the plain Trim path.
                    if (mSRGroupView.getVisibility() == View.VISIBLE && mSRGroupView.hasShowing()) {
                        if (mPlayerView.isPlaying()) {
                            mPlayerView.pause();
                        }
                        // Output goes to CUT_MEDIA_DIR_PATH, which is created first if it does not
                        // exist.
                        String srFileName = FileUtil.getTrimName(mFilePath);
                        mOutPath = FileConstant.CUT_MEDIA_DIR_PATH + File.separator + srFileName;
                        File outDir = new File(FileConstant.CUT_MEDIA_DIR_PATH);
                        if (!outDir.exists()) {
                            outDir.mkdirs();
                        }
                        // The listener must be set before initSR so the result callbacks for this
                        // run reach this screen.
                        mSRGroupView.setSRListener(new SRGroupView.SRResultListener() {
                            @Override
                            public void onPrepared() {
                            }

                            @Override
                            public void onComplete() {
                                if (mPlayerView.isPlaying()) {
                                    mPlayerView.pause();
                                }
                                ToastUtil.show(getString(R.string.clip_video_edit_success));
                                FileUtil.scannerMediaFile(VideoTrimActivity.this, new File(mOutPath));
                                XShare.share(VideoTrimActivity.this, mOutPath, getPackageName() + ".fileprovider", srFileName);
                            }

                            @Override
                            public void onError() {
                                ToastUtil.show(getString(R.string.clip_video_edit_failed));
                            }
                        });
                        // The range is narrowed from long to int milliseconds for initSR.
                        mSRGroupView.initSR(mFilePath, mOutPath, (int) mBeginTime, (int) mEndTime);
                    } else {
                        outFileName = FileUtil.getTrimName(mFilePath);
                        // When FileUtil.hasToConversion accepts the trimmed name, the output name
                        // comes from replaceFileName applied to the original file name instead.
                        if (FileUtil.hasToConversion(outFileName)) {
                            String replaceFileName = FileUtil.replaceFileName(mFileName);
                            mOutPath = FileConstant.CUT_MEDIA_DIR_PATH + File.separator + replaceFileName;
                        } else {
                            mOutPath = FileConstant.CUT_MEDIA_DIR_PATH + File.separator + outFileName;
                        }
                        // Input and output must be set on mTrim before cut calls trim.
                        mTrim.setInputOutput(mFilePath,mOutPath);
                        cut();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps the selected range tied to the strip's scroll offset: scrolling hides the playhead and
     * pauses playback, while settling recomputes the range and restarts playback at its start.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (mThumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        mThumbnailSeekBar.setVisibility(View.GONE);
                        pauseThumbnailSeekBarAnimation();
                    }
                    if (null != mPlayerView && mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Example: with mAverageMsPx about 111.1 and a scroll of 340 px, mScrollPos is
                    // 37777 ms, and both seek bar values are shifted by that amount.
                    int scrollX = calcScrollXDistance();
                    mScrollPos = (long) (mAverageMsPx * scrollX);
                    mBeginTime = mThumbnailRangeSeekBar.getSelectedMinValue() + mScrollPos;
                    mEndTime = mThumbnailRangeSeekBar.getSelectedMaxValue() + mScrollPos;
                    if (null != mPlayerView) {
                        mPlayerView.seekTo(mBeginTime);
                        mPlayerView.start();
                    }

                    // The end is raised to at least 5000 ms, matching the minimum set with
                    // setMinShootTime. The raise happens after the player has already been sought
                    // to mBeginTime.
                    if (mEndTime < 5 * 1000) {
                        mEndTime = 5 * 1000;
                    }
                    changeStartEndTime();
                    mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
                    mThumbnailRangeSeekBar.invalidate();
                    break;
                default:
                    break;
            }
        }

        // Updates the range and labels on every scroll step so the time text follows the finger,
        // without touching playback.
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            mScrollPos = (long) (mAverageMsPx * calcScrollXDistance());
            mBeginTime = mThumbnailRangeSeekBar.getSelectedMinValue() + mScrollPos;
            mEndTime = mThumbnailRangeSeekBar.getSelectedMaxValue() + mScrollPos;
            changeStartEndTime();
            mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
            mThumbnailRangeSeekBar.invalidate();
        }
    };

    /**
     * Estimates how far the strip has scrolled in pixels, assuming every item is as wide as the
     * first visible one. Example: first visible item 3, width 100 px, left edge at -40 gives 3*100
     * - (-40) = 340 px. With no layout manager or no visible child, the result is 0.
     */
    private int calcScrollXDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mThumbnailRv.getLayoutManager();
        int position = 0;
        if (null != layoutManager) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        View firstVisibleChildView = null;
        if (null != layoutManager) {
            firstVisibleChildView = layoutManager.findViewByPosition(position);
        }
        int itemWidth = (null != firstVisibleChildView ? firstVisibleChildView.getWidth() : 0);
        return (position * itemWidth) - (null != firstVisibleChildView ? firstVisibleChildView.getLeft() : 0);
    }

    /**
     * Receives seek bar changes with values relative to the strip, turns them into absolute times,
     * and on release restarts playback from the new start.
     */
    private RangeSeekBarView.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener = new RangeSeekBarView.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBarView rangeSeekBarView, long minValue, long maxValue, int action, boolean isMin, RangeSeekBarView.Thumb pressedThumb) {
            mBeginTime = minValue + mScrollPos;
            mEndTime = maxValue + mScrollPos;
            if (mEndTime < 5 * 1000) {
                mEndTime = 5 * 1000;
            }
            switch (action) {
                // ACTION_DOWN changes no playback state; only the range and labels below are
                // updated.
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mThumbnailSeekBar.getVisibility() == View.VISIBLE) {
                        mThumbnailSeekBar.setVisibility(View.GONE);
                    }
                    if (null != mPlayerView && mPlayerView.isPlaying()) {
                        mPlayerView.pause();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != mPlayerView) {
                        // Pausing before the seek makes playback restart from the new mBeginTime
                        // rather than continue from the old position.
                        mPlayerView.pause();
                        mPlayerView.seekTo(mBeginTime);
                        mPlayerView.start();
                    }
                    break;
            }
            // Labels and the seek bar's stored times are refreshed for every action, including
            // down.
            changeStartEndTime();
            mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
        }
    };


    @Override
    @NonNull
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Full screen width; playerPrepared later uses it to set the pixel-to-millisecond scale.
        mRangeSeekBarWidth = displayMetrics.widthPixels;
        // Created before initView and initData, since the player listeners set up there send
        // messages through it.
        mSyncHandler = new WeakHandler(this);
        initView();
        // Both helpers must exist before initData starts the player, because playerPrepared uses
        // mFrameExtractor and the cut path uses mTrim.
        mFrameExtractor = Creator.createFrameExtractor();
        mTrim = Creator.createTrim();
        initData();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null == mSRGroupView) {
            return;
        }
        // When SRGroupView has been initialised but not yet created, resume returns without
        // restarting the player or the view.
        if (mSRGroupView.isSRInit && !mSRGroupView.isSRCreated) {
            return;
        }
        mPlayerView.start();
        mSRGroupView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any SRGroupView work in progress is cancelled, with the output path, whenever the screen
        // stops.
        if (null != mSRGroupView && mSRGroupView.isSRInit) {
            mSRGroupView.srCancel(mOutPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flag first, so a frame that arrives during teardown is dropped.
        mDestroy = true;
        if (null != mFrameExtractor) {
            mFrameExtractor.cancel();
        }
        if (null != mVideoTrimmerAdapter) {
            mVideoTrimmerAdapter.clearBitmaps();
        }
        if (null != mSRGroupView) {
            mSRGroupView.release();
        }
        if (null != mTrim) {
            mTrim.release();
        }
        if (null != mPlayerView) {
            mPlayerView.release();
            // Nulled so updateVideoProgress and the listeners that check for null skip it after
            // destruction.
            mPlayerView = null;
        }
        releaseHandler();
    }

    /**
     * Converts milliseconds to whole seconds before formatting, so 12999 ms and 12000 ms show the
     * same label; empty results leave the old text in place.
     */
    private void changeStartEndTime() {
        String beginTimeStr = DateUtil.convertTime(mBeginTime / 1000);
        String endTimeStr = DateUtil.convertTime(mEndTime / 1000);
        if (!TextUtils.isEmpty(beginTimeStr)){
            mStartTimeTv.setText(beginTimeStr);
        }
        if (!TextUtils.isEmpty(endTimeStr)){
            mEndTimeTv.setText(endTimeStr);
        }
    }

    private void cut() {
        // A return value of 0 from trim is treated as success; any other value shows the failure
        // toast.
        if (mTrim.trim(mBeginTime, mEndTime) == 0) {
            ToastUtil.show(getString(R.string.clip_video_edit_success));
            FileUtil.scannerMediaFile(VideoTrimActivity.this, new File(mOutPath));
            // The shared display name is the trimmed name with "_cut" removed.
            XShare.share(VideoTrimActivity.this, mOutPath, getPackageName() + ".fileprovider", outFileName.replace("_cut", ""));
        } else {
            ToastUtil.show(getString(R.string.clip_video_edit_failed));
        }
    }

    /**
     * Reads the extras written by jump, sets up the SRGroupView data and connects the player's
     * play and stop events to the playhead animation and progress messages.
     */
    private void initData() {
        if (null == getIntent()) {
            return;
        }
        Bundle data = getIntent().getExtras();
        if (null == data) {
            return;
        }
        mFilePath = data.getString(EXTRA_PATH);
        mFileName = data.getString(EXTRA_NAME);
        String dateTime = data.getString(EXTRA_DATETIME);
        List<ADSEGPSDataModel> infos = (List<ADSEGPSDataModel>) data.getSerializable(EXTRA_INFO_LIST);
        // An empty info list hides both the SRGroupView and its switch and label; a non-empty one
        // is loaded into the view.
        if (infos.isEmpty()) {
            mSRGroupView.setVisibility(View.INVISIBLE);
            switchSRtvHide(true);
        } else {
            mSRGroupView.initData(infos);
        }
        if (!TextUtils.isEmpty(mFilePath)) {
            // Each time playback starts, the playhead animation restarts and the one-second
            // progress message loop begins.
            mPlayerView.setOnPlayListener(() -> {
                playingThumbnailSeekBarAnimation();
                Message message = mSyncHandler.obtainMessage();
                message.what = Event.GET_PLAY_PROGRESS;
                message.obj = Event.GET_PLAY_PROGRESS;
                mSyncHandler.sendMessage(message);
                if (!infos.isEmpty()) {
                    mSRGroupView.startPlayWater();
                }
            });
            mPlayerView.setOnStopListener(() -> {
                pauseThumbnailSeekBarAnimation();
                // Passes 0, which is the same boxed value stored as obj in GET_PLAY_PROGRESS
                // messages.
                mSyncHandler.removeCallbacksAndMessages(0);
                mSRGroupView.stopWaterView();
            });
            // Setting the path last means both listeners are in place before playback can start.
            mPlayerView.setVideoPath(mFilePath);
        }
        mSRGroupView.setPlayerView(mPlayerView);
        if (!TextUtils.isEmpty(mFileName)) {
            mTitleTv.setText(mFileName);
        }
        if (!TextUtils.isEmpty(dateTime)) {
            mFileDateTimeTv.setText(dateTime);
        }
    }

    /**
     * Looks up the views, sets up the player controller and callbacks, and attaches the horizontal
     * thumbnail list with its adapter and scroll listener.
     */
    private void initView() {
        ImageView backImageView = findViewById(R.id.video_trim_header_back);
        mTitleTv = findViewById(R.id.video_trim_header_title);
        ImageView cutImageView = findViewById(R.id.video_trim_header_cut);
        mPlayerView = findViewById(R.id.video_trim_player);
        mFileDateTimeTv = findViewById(R.id.video_trim_file_datetime_tv);
        mThumbnailRv = findViewById(R.id.video_trim_thumbnail_list);
        mThumbnailSeekBar = findViewById(R.id.video_trim_thumbnail_seekbar);
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        mVideoTrimRangeSeekBarContainer = findViewById(R.id.video_trim_rangeseekbar_container);
        mVideoFrameLayout = findViewById(R.id.video_trim_thumbnail_container);
        mSRFrameLayout = findViewById(R.id.sr_frame);
        mSRGroupView = findViewById(R.id.sr_group);
        mSRParentRelativeLayout = findViewById(R.id.sr_parent);

        mSRtv = findViewById(R.id.sr_tv);
        mSwitchSR = findViewById(R.id.switch_sr);
        mSwitchSR.setOnCheckedChangeListener(onCheckedChangeListener);

        MediaController ctrl = new MediaController(this);
        // Simple controls only, with gestures, auto-rotation and the title turned off.
        ctrl.enableGestureControl(false).enableAutoRotation(false).enableSimpleControl(true).enableTitle(false);
        mPlayerView.setMediaController(ctrl);


        mPlayerView.enableAutoPlay(true);
        mPlayerView.setOnPreparedListener(mp -> playerPrepared());
        mPlayerView.setOnCompletionListener(mp -> playCompleted());
        // Returns true for every info event, so all of them are reported as handled.
        mPlayerView.setOnInfoListener((mp, what, extra) -> true);
        backImageView.setOnClickListener(onClickListener);
        cutImageView.setOnClickListener(onClickListener);
        mThumbnailRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mVideoTrimmerAdapter = new VideoTrimmerAdapter(this);
        mThumbnailRv.setAdapter(mVideoTrimmerAdapter);
        mThumbnailRv.addOnScrollListener(onScrollListener);
    }

    /**
     * Starts this screen for a result, but only for an existing file that is not a directory;
     * otherwise it only logs an error. The path is stored in absolute form, and the date comes
     * from the file's last-modified time.
     */
    public static void jump(Activity context, String filePath, List<ADSEGPSDataModel> infos) {
        if (TextUtils.isEmpty(filePath)) {
            Logger.t("Lercenker").e("文件路径为空");
            return;
        }
        File file = new File(filePath);
        if (file.exists() && !file.isDirectory()) {
            Bundle data = new Bundle();
            data.putString(EXTRA_PATH, file.getAbsolutePath());
            data.putString(EXTRA_NAME, file.getName());
            data.putString(EXTRA_DATETIME, FileUtil.formatTime(file.lastModified()));
            // The list is cast to Serializable, so the caller must pass a List type that is
            // serializable.
            data.putSerializable(EXTRA_INFO_LIST, (Serializable) infos);
            Intent intent = new Intent(context, VideoTrimActivity.class);
            intent.putExtras(data);
            context.startActivityForResult(intent, VIDEO_TRIM_REQUEST_CODE);
        } else {
            Logger.t("Lercenker").e("文件不存在或者文件是一个目录");
        }
    }

    /**
     * Runs once the player has the video's size and duration. It sizes the SR frame to the video's
     * aspect ratio, scales the thumbnail strip to at most 60 s per screen width, builds the range
     * seek bar and starts frame extraction.
     */
    private void playerPrepared() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Example: a 1920x1080 video on a 1080 px wide screen gives 1080 * (1080/1920) = 607 px.
        // The layout params are applied only when the result is positive.
        int height = (int) (this.getResources().getDisplayMetrics().widthPixels * ((float) mPlayerView.getVideoHeight() / mPlayerView.getVideoWidth()));
        lp.height = height;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.addRule(RelativeLayout.BELOW, R.id.video_trim_header_container);
        if (height > 0) {
            mSRFrameLayout.setLayoutParams(lp);
        }
        mSRGroupView.setSRParentView(mSRParentRelativeLayout);
        mSRGroupView.setVideoWidth(mPlayerView.getVideoWidth());
        mSRGroupView.setVideoHeight(mPlayerView.getVideoHeight());
        mSRGroupView.setParentHeight(height);
        mSRGroupView.srViewInit();
        long duration = mPlayerView.getDuration();
        mBeginTime = 0;
        if (duration < 60 * 1000) {
            mEndTime = duration;
            int selectVideoTime = (int) (duration / 1000);
            // Example: 1080 px screen and a 30000 ms clip gives 1080/60 = 18 px per second, times
            // 30 = 540 px. The integer division drops fractions, so 1000/60 becomes 16.
            mRangeSeekBarWidth = mRangeSeekBarWidth / 60 * selectVideoTime;
            mVideoFrameLayout.getLayoutParams().width = mRangeSeekBarWidth;
        } else {
            mEndTime = 60 * 1000;
        }
        mThumbnailRv.addItemDecoration(new SpacesItemDecoration(0, 60));
        mThumbnailRangeSeekBar = new RangeSeekBarView(getBaseContext(), mBeginTime, mEndTime);
        mThumbnailRangeSeekBar.setSelectedMinValue(mBeginTime);
        mThumbnailRangeSeekBar.setSelectedMaxValue(mEndTime);
        mThumbnailRangeSeekBar.setStartEndTime(mBeginTime, mEndTime);
        mThumbnailRangeSeekBar.setMinShootTime(5 * 1000);
        mThumbnailRangeSeekBar.setNotifyWhileDragging(true);
        mThumbnailRangeSeekBar.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);
        changeStartEndTime();
        mVideoTrimRangeSeekBarContainer.addView(mThumbnailRangeSeekBar);
        // Always based on 60 s, so 540 px gives about 111.1 ms per pixel for every clip length.
        mAverageMsPx = 60 * 1000f / mRangeSeekBarWidth;
        // Uses the selected span: 540 px over 30000 ms gives 0.018 px per ms. For videos of 60 s
        // or longer the span is 60000 ms over the full screen width.
        mAveragePxMs = (mRangeSeekBarWidth * 1.0f / (mEndTime - mBeginTime));
        mFrameExtractor.getFrame(mFilePath, bitmap -> {
            if (mDestroy) {
                return;
            }
            int secondFrameCount = mVideoTrimmerAdapter.getItemCount();
            // Adds at most one bitmap per whole second of duration, so a 30000 ms video gets 30
            // thumbnails and later frames are ignored. The list refresh is deferred to
            // handleMessage through the handler.
            if ((duration > 0) && (secondFrameCount < duration / 1000)) {
                mVideoTrimmerAdapter.addBitmaps(bitmap);
                Message message = mSyncHandler.obtainMessage();
                message.what = Event.UPGRADE_THUMBNAIL_LIST;
                message.obj = Event.UPGRADE_THUMBNAIL_LIST;
                mSyncHandler.sendMessage(message);
            }
        });
    }

    /**
     * Stops the playhead animation and also removes the pending poll, but only when an animator is
     * running.
     */
    private void pauseThumbnailSeekBarAnimation() {
        mThumbnailSeekBar.clearAnimation();
        if (null != mThumbnailSeekBarAnimator &&
                mThumbnailSeekBarAnimator.isRunning()) {
            mSyncHandler.removeCallbacks(mAnimationRunnable);
            mThumbnailSeekBarAnimator.cancel();
        }
    }

    /**
     * On completion, playback loops back to the start of the selected range.
     */
    private void playCompleted() {
        pauseThumbnailSeekBarAnimation();
        mSyncHandler.removeCallbacksAndMessages(0);
        if (null != mPlayerView) {
            mPlayerView.pause();
            mPlayerView.seekTo(mBeginTime);
            mPlayerView.start();
        }
    }

    /**
     * Moves the playhead linearly from the current position to the range end, in strip pixels.
     * Example: mScrollPos 0, position 2000 ms, end 30000 ms, 0.018 px/ms animates the left margin
     * from 36 to 540 px over 28000 ms.
     */
    private void playingAnimation() {
        if (mThumbnailSeekBar.getVisibility() == View.GONE) {
            mThumbnailSeekBar.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams para = (FrameLayout.LayoutParams) mThumbnailSeekBar.getLayoutParams();
        long currentPosition = mPlayerView.getCurrentPosition();
        mThumbnailSeekBarAnimator = ValueAnimator.ofInt((int) ((currentPosition - mScrollPos) * mAveragePxMs), (int) ((mEndTime - mScrollPos) * mAveragePxMs));
        mThumbnailSeekBarAnimator.setDuration((mEndTime - mScrollPos) - (mPlayerView.getCurrentPosition() - mScrollPos));
        mThumbnailSeekBarAnimator.setInterpolator(new LinearInterpolator());
        mThumbnailSeekBarAnimator.addUpdateListener(animation -> {
            para.leftMargin = (int) animation.getAnimatedValue();
            mThumbnailSeekBar.setLayoutParams(para);
        });
        mThumbnailSeekBarAnimator.start();
    }

    /**
     * Cancels any running animation first so two animators never drive the same layout params,
     * then starts polling with mAnimationRunnable.
     */
    private void playingThumbnailSeekBarAnimation() {
        pauseThumbnailSeekBarAnimation();
        playingAnimation();
        mSyncHandler.post(mAnimationRunnable);
    }

    /**
     * Clears every pending message and runnable, then drops the handler; this is called last in
     * onDestroy.
     */
    private void releaseHandler() {
        if (mSyncHandler != null) {
            mSyncHandler.removeCallbacksAndMessages(null);
            mSyncHandler = null;
        }
    }

    private void switchSRtvHide(boolean isHide) {
        if (isHide) {
            mSwitchSR.setVisibility(View.INVISIBLE);
            mSRtv.setVisibility(View.INVISIBLE);
        } else {
            mSwitchSR.setVisibility(View.VISIBLE);
            mSRtv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case Event.GET_PLAY_PROGRESS:
                // GET_PLAY_PROGRESS only schedules itself again one second later, and the loop
                // runs until those messages are removed.
                Message next = mSyncHandler.obtainMessage();
                next.what = Event.GET_PLAY_PROGRESS;
                next.obj = Event.GET_PLAY_PROGRESS;
                mSyncHandler.sendMessageDelayed(next, 1000);
                break;
            case Event.UPGRADE_THUMBNAIL_LIST:
                mVideoTrimmerAdapter.notifyDataSetChanged();
                break;
            case Event.SYNC_THUMBNAIL_TO_PLAYER:
                break;
            case Event.SYNC_PLAYER_TO_THUMBNAIL:
                // One thumbnail per second, so 12500 ms scrolls the strip to item 12.
                long currentPosition = mPlayerView.getCurrentPosition();
                int pos = (int) (currentPosition / 1000);
                mThumbnailRv.scrollToPosition(pos);
                break;
            default:
                break;
        }

    }

    /**
     * Polls playback so the selected range can loop before the video reaches its real end.
     */
    private Runnable mAnimationRunnable = this::updateVideoProgress;

    private void updateVideoProgress() {
        if (null == mPlayerView) {
            return;
        }
        long currentPosition = mPlayerView.getCurrentPosition();
        // Within 300 ms of mEndTime it stops polling and seeks back to mBeginTime. Otherwise it
        // checks again in 100 ms, and polling resumes only when something posts mAnimationRunnable
        // again, as playingThumbnailSeekBarAnimation does.
        if ((mEndTime - currentPosition) <= 300) {
            if (null != mPlayerView) {
                mPlayerView.pause();
                SystemClock.sleep(10);
                mPlayerView.seekTo(mBeginTime);
                SystemClock.sleep(10);
                mPlayerView.start();
            }
        } else {
            mSyncHandler.postDelayed(mAnimationRunnable, 100);
        }
    }

    /**
     * Message codes handled by handleMessage. The sender also stores the same value in obj, so
     * messages can be matched by token.
     */
    interface Event {
        int GET_PLAY_PROGRESS = 0;
        int UPGRADE_THUMBNAIL_LIST = 1;
        int SYNC_THUMBNAIL_TO_PLAYER = 2;
        int SYNC_PLAYER_TO_THUMBNAIL = 3;
    }

}
