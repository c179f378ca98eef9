/*
 * Plays one recorded video, described by the FileDetail passed in the intent, and shows its GPS
 * track on a map that follows playback. onCreate reads the intent and sets up the header, and for
 * files on the device it may first fetch the track from the device before the player starts. Each
 * time the player is prepared, LoadGPSData refills mLatList/mLonList from the local file or the
 * device track. mEventHandler then runs the map sequence: show the panel and fragment, draw the
 * markers once the map is ready, and move a marker once per second, one track point per second of
 * video. Header buttons download, share (converting the format if needed), trim or delete the
 * file, and onResult reports download/delete events and the list position back to the caller.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.androidfit.XFileUtil;
import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.Task;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.android.corebase.parser.XmlParser;
import com.pelveren.android.corebase.share.XShare;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseMapActivity;
import com.pelveren.lercenker.base.LinkSdkResultObserver;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.constant.FileConstant;
import com.pelveren.lercenker.common.dialog.ConfirmDialogFragment;
import com.pelveren.lercenker.common.dialog.DownloadDialog;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.entity.FileDetail;
import com.pelveren.lercenker.common.entity.OnlineOriginalRMCInfo;
import com.pelveren.lercenker.common.entity.OnlineRMCInfo;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.RMCInfoUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.common.util.WeakHandler;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.MediaController;
import com.pelveren.lercenker.common.view.SegmentView;
import com.pelveren.lercenker.common.view.VideoView;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.Default;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.map.base.XMarker;
import com.pelveren.open.android.gpsparser.ADSEGPSDataModel;
import com.pelveren.open.android.gpsparser.ADSEGPSParser;
import com.pelveren.open.android.sr.Creator;
import com.pelveren.open.android.sr.Trim;
import com.pelveren.open.link.Link;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkResult;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import unnamed.ToastUtil;

public class VideoPlaybackActivity extends BaseMapActivity<Default.View, DefaultPresenter> implements Default.View, WeakHandler.IHandler {

    /**
     * List position from the "current_position" extra; it is passed back unchanged in every result
     * so the caller can find the item again.
     */
    private int mCurrentPosition;
    private MediaController mMediaCtrl = null;
    private VideoView mPlayer = null;
    private ImageView mCutIv;
    private TextView mTitleTv;
    private TextView mFileTimeTv;
    private ImageView mFileDownloadIv;
    private ImageView mFileShareIv;
    private ImageView mFileDeleteIv;
    /**
     * Read from the "file_info" extra; if it is null, onCreate stops after initView, and most
     * other methods assume it is set.
     */
    private FileDetail mFileDetail = null;
    private RelativeLayout mHeaderContainer;
    private RelativeLayout mMapPanel;
    private DownloadDialog mDownloadDialog = null;
    private ConfirmDialogFragment mConfirmDialogFragment = null;
    /**
     * Set only after the markers exist; the play and stop listeners check it so marker updates are
     * not queued before there is a marker to move.
     */
    private boolean mMapInitialized = false;
    private WeakHandler mEventHandler = null;
    /**
     * Parallel with mLonList: index i is taken as second i of playback, because the location
     * button and UPGRADE_MARKERS divide the position in milliseconds by 1000.
     */
    private List<Double> mLatList = new ArrayList<>();
    private List<Double> mLonList = new ArrayList<>();
    private XMarker mStartMarker = null;
    private XMarker mEndMarker = null;
    private XMarker mMoveMarker = null;
    /**
     * Validated GPS models from the local file, handed to VideoTrimActivity; stays empty for
     * device-track files or when parsing or validation fails.
     */
    private List<ADSEGPSDataModel> mRMCInfoList = new ArrayList<>();
    /**
     * Handled in the same handleMessage switch as MapEvent, whose codes are 0 to 2, so it must not
     * reuse those values.
     */
    private static final int EVENT_DELAY_DELETE_ONLINE_FILE = 16;
    private DisposableObserver<Boolean> mDeleteObserver = null;
    /**
     * Kept in step by onAppLifecycleChanged; the prepared listener and the download dialog's
     * dismiss listener check it before starting playback.
     */
    private boolean mAppInBackground = false;
    /**
     * Sent as "download_event" by onResult; becomes true once a download dialog closes without
     * error.
     */
    private boolean downloadEvent = false;
    /**
     * Position in ms saved by recreatePlayer; the next prepared callback seeks there and resets
     * it, so 0 means no pending seek.
     */
    private long currentTime = 0;
    /**
     * Counts buffering starts while streaming from the device; reset after the seventh count, see
     * the info listener in initPlayer.
     */
    private int mBufferingCount = 0;
    /**
     * Replaced as a whole by initOnlineTrack and may become null if the conversion returns null,
     * which LoadGPSData checks for.
     */
    private List<OnlineRMCInfo> mOnlineRMCInfo = new ArrayList<>();
    /**
     * Orientation callbacks return early when it already matches, so repeated events do not redo
     * the layout.
     */
    private boolean mIsPortrait = true;

    /**
     * Playback was paused by the download click; it resumes here unless the app is in the
     * background.
     */
    private DownloadDialog.OnDownloadDialogDismissListener onDownloadDialogDismissListener = new DownloadDialog.OnDownloadDialogDismissListener() {
        @Override
        public void onDismiss(boolean hasError) {
            if (!mAppInBackground && mPlayer != null && !mPlayer.isPlaying()) {
                mPlayer.start();
            }
            // When the dialog closes with hasError false, the result reports a download event
            // and the download button is swapped for share.
            if (!hasError) {
                downloadEvent = true;
                mFileDownloadIv.setVisibility(View.GONE);
                mFileShareIv.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Choosing a segment reconfigures the map for the chosen type through the base class.
     */
    private SegmentView.OnSegmentViewClickListener onSegmentViewClickListener = (view, mapType) -> configureMap(VideoPlaybackActivity.this, mapType);

    /**
     * Message codes for mEventHandler. INIT_MAP_FRAG shows the panel and adds the map fragment,
     * with the map type in arg1. INIT_MAP_MARKERS draws the track after the map is ready.
     * UPGRADE_MARKERS moves the moving marker and reschedules itself.
     */
    interface MapEvent {
        int INIT_MAP_FRAG = 0;
        int INIT_MAP_MARKERS = 1;
        int UPGRADE_MARKERS = 2;
    }

    @SuppressLint("NonConstantResourceId")
    private AntiShakeClickListener mOnViewClickListener = new AntiShakeClickListener() {
        @Override
        protected void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.video_playback_header_back:
                    onResult(false, mCurrentPosition);
                    break;

                case R.id.video_playback_header_cut:
                    // Passes the local path and mRMCInfoList, which is empty when no valid GPS was
                    // parsed from the file.
                    VideoTrimActivity.jump(VideoPlaybackActivity.this, mFileDetail.getLocalPath(), mRMCInfoList);
                    break;

                case R.id.video_playback_file_delete:
                    // Dialog created once and reused; confirming calls deleteFile.
                    if (mConfirmDialogFragment == null) {
                        mConfirmDialogFragment = new ConfirmDialogFragment();
                        mConfirmDialogFragment.setOnConfirmListener(() -> deleteFile());
                    }
                    mConfirmDialogFragment.show(getSupportFragmentManager(), "TAG");
                    break;

                case R.id.video_playback_file_download:
                    // Playback pauses while the download dialog is open; the dismiss listener
                    // starts it again.
                    FileUtil.checkPermission(VideoPlaybackActivity.this);
                    if (mPlayer != null) {
                        mPlayer.pause();
                    }

                    if (mDownloadDialog == null) {
                        mDownloadDialog = new DownloadDialog(VideoPlaybackActivity.this);
                        mDownloadDialog.setOnDialogDismissListener(onDownloadDialogDismissListener);
                    }

                    // String.replace swaps every "." in the name for "_tmp_<millis>.", so
                    // "clip.mp4" at millis 123 becomes "clip_tmp_123.mp4" under
                    // VIDEO_MEDIA_DIR_PATH; a name with two dots gets the marker twice.
                    Task task = XDownload.getInstance().buildTask(mFileDetail.getName(), mFileDetail.getUrl(),
                            FileConstant.VIDEO_MEDIA_DIR_PATH + File.separator + mFileDetail.getName().replace(".", "_tmp_" + System.currentTimeMillis() + "."),
                            null);

                    // No task means no dialog, so the dismiss listener that would resume playback
                    // does not run.
                    if (task == null) {
                        return;
                    }
                    List<DownloadTask> downloadTasks = new ArrayList<>();
                    downloadTasks.add(new DownloadTask(task, mFileDetail.getSize()));
                    mDownloadDialog.setData(downloadTasks);
                    mDownloadDialog.show();
                    break;

                case R.id.video_playback_file_share:
                    goToShare();
                    break;

                case R.id.video_playback_map_location:
                    // Playback position in ms divided by 1000 gives the track index, e.g. 12,345
                    // ms gives index 12; an index past the end of the track is ignored.
                    int currentFrameIndex = (int) (mPlayer.getCurrentPosition() / 1000);
                    if (currentFrameIndex >= Math.min(mLatList.size(), mLonList.size())) {
                        return;
                    }
                    setMapStatus(mLatList.get(currentFrameIndex), mLonList.get(currentFrameIndex));
                    break;
                default:
                    break;
            }
        }
    };

    @NonNull
    @Override
    protected DefaultPresenter createPresenter() {
        return new DefaultPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playback);
        initView();
        initData();
        // Without file details there is nothing to title, play or map, so only the bare views
        // stay.
        if (mFileDetail == null) {
            return;
        }
        initDisplay();

        if (mFileDetail.isExistsInDevice()) {
            // ask the device whether it can provide the file's GPS track
            LinkResult<Boolean> linkResult = Link.getInstance().checkCapability(LinkCode.Capability.LINK_CAP_GPS_IN_FILE);
            // A code of 0 means the capability query itself succeeded; data false means the device
            // offers no track, so playback starts at once.
            if (linkResult != null && linkResult.getCode() == 0) {
                if (!linkResult.getData()) {
                    initPlayer();
                    return;
                }

                // initPlayer is reached on completion and on both error paths, so the video plays
                // whether or not the track arrives.
                RxLinkSDK.getFileGPSInfo(mFileDetail.getRemotePath())
                        .compose(RxHelper.schedulersIO2Main())
                        .doOnComplete(() -> {
                            initPlayer();
                        }).doOnError(throwable -> {
                            initPlayer();
                        }).subscribe(new LinkSdkResultObserver<String>() {
                    @Override
                    public void onFail(LinkSdkException e) {
                        initPlayer();
                    }

                    @Override
                    public void onSuccess(String gpsInfo) {
                        initOnlineTrack(gpsInfo);
                    }
                }.addToBag(mPresenter.getBag()));
            } else {
                initPlayer();
            }
        } else {
            initPlayer();
        }
    }

    /**
     * Parses the device's XML track into OnlineOriginalRMCInfo and converts it to OnlineRMCInfo
     * points; any exception is printed and leaves the previous list in place.
     */
    private void initOnlineTrack(String gpsInfo) {
        XmlParser parser = new XmlParser();
        try {
            OnlineOriginalRMCInfo info = parser.parse(gpsInfo, OnlineOriginalRMCInfo.class);
            mOnlineRMCInfo.clear();
            mOnlineRMCInfo = RMCInfoUtil.onlineOriginalTrackInfoToOnlineRMCInfo(info);
            if (mOnlineRMCInfo != null) {
                Logger.t("AppLog").d("OnlineRMCInfo: %s", mOnlineRMCInfo.size() + " : " + mOnlineRMCInfo.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the parallel coordinate lists, posted through initMap on every prepare, and
     * requests the map only when there are at least two points.
     */
    class LoadGPSData implements Runnable {

        @Override
        public void run() {
            List<ADSEGPSDataModel> gpsModelList;
            // runs again on every re-prepare: start from empty lists
            mLatList.clear();
            mLonList.clear();
            // When getDataSource() is 0, the track is parsed from the local file; otherwise the
            // device track stored by initOnlineTrack is used.
            if (mFileDetail.getDataSource() == 0) {
                int type;
                String path = mFileDetail.getLocalPath();
                // The parser's type code comes from the extension, compared in lower case: mp4
                // gives 0, mov gives 2, ts gives 4, so "A.MOV" gives 2; any other extension leaves
                // the lists empty and shows no map.
                if (path.toLowerCase().endsWith(".mp4")) {
                    type = 0;
                } else if (path.toLowerCase().endsWith(".mov")) {
                    type = 2;
                } else if (path.toLowerCase().endsWith(".ts")) {
                    type = 4;
                } else {
                    return;
                }

                gpsModelList = ADSEGPSParser.parse(mFileDetail.getLocalPath(), type);
                if (gpsModelList.isEmpty()) {
                    Logger.t("AppLog").w("parse gpsinfo from file failed");
                    return;
                }

                // One point out of range rejects the whole track, and mRMCInfoList keeps its
                // previous value.
                if (!checkGpsInfo(gpsModelList)) {
                    Logger.t("AppLog").w("gpsinfo not compliance");
                    return;
                }

                // Assigned only after validation, so the trim screen never receives rejected
                // points.
                mRMCInfoList = gpsModelList;

                for (ADSEGPSDataModel gpsData : gpsModelList) {
                    mLonList.add(Double.valueOf(gpsData.getLongitude()));
                    mLatList.add(Double.valueOf(gpsData.getLatitude()));
                }
            } else {
                if (mOnlineRMCInfo != null) {
                    for (OnlineRMCInfo info : mOnlineRMCInfo) {
                        mLonList.add(Double.valueOf(info.getLongitude()));
                        mLatList.add(Double.valueOf(info.getLatitude()));
                    }
                }
            }

            if (mLonList.isEmpty() || mLatList.isEmpty()) {
                return;
            }

            // A single point cannot form a line, so the map is requested only with two or more;
            // the message always asks for MAP_TYPE_GOOGLE.
            if (Math.min(mLatList.size(), mLonList.size()) > 1) {
                Message message = mEventHandler.obtainMessage();
                message.arg1 = MAP_TYPE_GOOGLE;
                message.what = MapEvent.INIT_MAP_FRAG;
                mEventHandler.sendMessage(message);
            }
        }
    }

    /**
     * The handler is created even when the intent is null, so later posts and messages have a
     * target.
     */
    private void initData() {
        if (getIntent() != null) {
            mCurrentPosition = getIntent().getIntExtra("current_position", 0);
            mFileDetail = (FileDetail) getIntent().getSerializableExtra("file_info");
        } else {
            Logger.t("AppLog").w("video play page get null intent");
        }
        // WeakHandler delivers messages to this activity's handleMessage through IHandler.
        mEventHandler = new WeakHandler(this);
    }

    private void initDisplay() {
        mTitleTv.setText(mFileDetail.getName());

        // The delete button is hidden (but keeps its space) when isExistsInEVideo() is true.
        if (mFileDetail.isExistsInEVideo()) {
            mFileDeleteIv.setVisibility(View.INVISIBLE);
        } else {
            mFileDeleteIv.setVisibility(View.VISIBLE);
        }

        // Download shows only for a file on the device that is not yet local; not on the device,
        // or on both, shows share instead. The time label is the same in every case.
        if (!mFileDetail.isExistsInDevice() || !mFileDetail.isExistsInLocal()) {
            if (mFileDetail.isExistsInDevice()) {
                mFileDownloadIv.setVisibility(View.VISIBLE);
                mFileShareIv.setVisibility(View.GONE);
            } else {
                mFileDownloadIv.setVisibility(View.GONE);
                mFileShareIv.setVisibility(View.VISIBLE);
            }
            mFileTimeTv.setText(FileUtil.formatDateTime(mFileDetail.getTime()));
        } else {
            mFileDownloadIv.setVisibility(View.GONE);
            mFileShareIv.setVisibility(View.VISIBLE);
            mFileTimeTv.setText(FileUtil.formatDateTime(mFileDetail.getTime()));
        }
    }

    private void initView() {

        mHeaderContainer = findViewById(R.id.video_playback_header_container);
        ImageView mHeaderBack = findViewById(R.id.video_playback_header_back);
        mTitleTv = findViewById(R.id.video_playback_header_title);
        mCutIv = findViewById(R.id.video_playback_header_cut);
        mPlayer = findViewById(R.id.video_playback_videoview);
        mFileTimeTv = findViewById(R.id.video_playback_file_time);
        mFileDownloadIv = findViewById(R.id.video_playback_file_download);
        mFileShareIv = findViewById(R.id.video_playback_file_share);
        mFileDeleteIv = findViewById(R.id.video_playback_file_delete);
        mMapPanel = findViewById(R.id.video_playback_map_panel);
        ImageView mapLocationBtn = findViewById(R.id.video_playback_map_location);

        mHeaderBack.setOnClickListener(mOnViewClickListener);
        mCutIv.setOnClickListener(mOnViewClickListener);
        mFileDownloadIv.setOnClickListener(mOnViewClickListener);
        mFileShareIv.setOnClickListener(mOnViewClickListener);
        mFileDeleteIv.setOnClickListener(mOnViewClickListener);
        mapLocationBtn.setOnClickListener(mOnViewClickListener);

        SegmentView mapSegment = findViewById(R.id.video_playback_map_segment);
        // The segment starts on MAP_TYPE_GOOGLE, matching the map type LoadGPSData requests.
        mapSegment.contentView(MAP_TEXT_RESOURCES, 12, MAP_TYPE_GOOGLE);
        mapSegment.setOnSegmentViewClickListener(onSegmentViewClickListener);

        mMediaCtrl = new MediaController(this);
        mMediaCtrl.enableSimpleControl(false).enableAutoRotation(true).enableTitle(false).enableGestureControl(true);
        mPlayer.setMediaController(mMediaCtrl);
        // With auto-play off, playback starts only from the prepared listener, onResume or the
        // download dismiss listener.
        mPlayer.enableAutoPlay(false);
    }

    private void initMapPanel() {
        mMapPanel.setVisibility(View.VISIBLE);
    }

    private void initPlayer() {
        // An empty URL means no preparation, so the prepared listener and with it initMap never
        // run and no map appears.
        if (TextUtils.isEmpty(mFileDetail.getUrl())) {
            return;
        }
        mPlayer.setTitle(mFileDetail.getName());
        // A playback error hides cut and share.
        mPlayer.setOnErrorListener((player, what, extra) -> {
            mCutIv.setVisibility(View.GONE);
            mFileShareIv.setVisibility(View.GONE);
            return false;
        });
        // On prepare the view is sized to the video, playback starts unless the app is
        // backgrounded or the download dialog is open, a pending seek from recreatePlayer is
        // applied, and the track is reloaded.
        mPlayer.setOnPreparedListener(iMediaPlayer -> {
            resizePlayerView(mIsPortrait);
            if (!mAppInBackground) {
                if (mDownloadDialog == null || !mDownloadDialog.isShowing()) {
                    mPlayer.start();
                }
                if (currentTime != 0) {
                    // Restores the position saved by recreatePlayer; resetting to 0 keeps later
                    // prepares from seeking again.
                    mPlayer.seekTo(currentTime);
                    currentTime = 0;
                }
            }
            initMap();
            // Cut is offered only for files that are local but not on the device and longer than
            // 5000 ms.
            if (mFileDetail.isExistsInLocal() && !mFileDetail.isExistsInDevice()
                    && mPlayer.getDuration() > 5000) {
                mCutIv.setVisibility(View.VISIBLE);
            }
        });

        // Each play event restarts the marker loop, which stops itself at the end of the track.
        mPlayer.setOnPlayListener(() -> {
            if (mMapInitialized && mEventHandler != null) {
                mEventHandler.sendEmptyMessage(MapEvent.UPGRADE_MARKERS);
            }
        });

        // Clearing with null drops every queued message and runnable, including pending
        // UPGRADE_MARKERS.
        mPlayer.setOnStopListener(() -> {
            if (mMapInitialized && mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);
            }
        });

        mPlayer.setOnInfoListener((iMediaPlayer, what, extra) -> {
            // Counts only while streaming a device file not yet local. Traced from 0: the first
            // four buffering starts are silent, the 5th, 6th and 7th show the slow-network toast,
            // and the 8th resets the count to 0 and then increments it to 1, so the next toast
            // comes on the 12th.
            if (mFileDetail.isExistsInDevice() && !mFileDetail.isExistsInLocal()) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    // warn about a slow connection after repeated buffering, then start counting again
                    if (this.mBufferingCount > 6) {
                        this.mBufferingCount = 0;
                    } else if (this.mBufferingCount > 3) {
                        ToastUtil.show(getString(R.string.video_playback_tip_network_slow));
                    }
                    this.mBufferingCount++;
                }
            }
            return false;
        });

        // Setting the path starts preparation; the prepared listener then does the rest.
        mPlayer.setVideoPath(mFileDetail.getUrl());
    }

    /**
     * Posts rather than runs inline, so LoadGPSData runs later on the handler's looper.
     */
    public void initMap() {
        mEventHandler.post(new LoadGPSData());
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MapEvent.INIT_MAP_FRAG:
                int mapId = message.arg1;
                initMapPanel();
                initMapFragment(this, mapId, R.id.video_playback_map_container);
                break;

            case MapEvent.INIT_MAP_MARKERS:
                // The index is clamped to the last point, e.g. 4 points at 9,500 ms gives 9, then
                // 3. The moving marker starts at the first point and is moved by the
                // UPGRADE_MARKERS sent below; this path needs a non-empty track, which LoadGPSData
                // guarantees before requesting the map.
                int size = Math.min(mLatList.size(), mLonList.size());
                long currentTime = mPlayer != null ? mPlayer.getCurrentPosition() : 0;
                int currentFrameIndex = currentTime > 0 ? (int) currentTime / 1000 : 0;
                drawPolyline(mLatList, mLonList);
                currentFrameIndex = currentFrameIndex < size ? currentFrameIndex : size - 1;
                setMapStatus(mLatList.get(currentFrameIndex), mLonList.get(currentFrameIndex));
                mMoveMarker = addMarker(mLatList.get(0), mLonList.get(0), R.mipmap.ic_map_marker);
                mStartMarker = addMarker(mLatList.get(0), mLonList.get(0), R.drawable.ic_map_marker_start_en);
                mEndMarker = addMarker(mLatList.get(mLatList.size() - 1), mLonList.get(mLatList.size() - 1), R.drawable.ic_map_marker_end_en);
                // Set before the first update so the play listener can restart the loop from now
                // on.
                mMapInitialized = true;
                mEventHandler.sendEmptyMessage(MapEvent.UPGRADE_MARKERS);
                break;

            case MapEvent.UPGRADE_MARKERS:
                // Index = position / 1000. Once it reaches the track size, e.g. 10 points at
                // 10,200 ms gives index 10, the loop is not rescheduled until the next play event.
                int frameIndex = 0;
                long playerCurrentPosition = mPlayer.getCurrentPosition();
                if (playerCurrentPosition > 0) {
                    frameIndex = (int) playerCurrentPosition / 1000;
                }
                if (frameIndex >= Math.min(mLatList.size(), mLonList.size())) {
                    break;
                }
                if (mMoveMarker != null) {
                    mMoveMarker.move(mLatList.get(frameIndex), mLonList.get(frameIndex));
                    mEventHandler.sendEmptyMessageDelayed(MapEvent.UPGRADE_MARKERS, 1 * 1000);
                }
                break;

            case EVENT_DELAY_DELETE_ONLINE_FILE:
                // Success shows a toast and finishes with the delete flag. onFail also reloads the
                // player at the saved position. onState only shows the failure toast.
                RxLinkSDK.deleteFile(mFileDetail.getRemotePath())
                        .compose(RxHelper.schedulersIO2Main())
                        .subscribe(new LinkSdkResultStateObserver() {
                            @Override
                            public void onSuccess(Integer integer) {
                                ToastUtil.show(getString(R.string.delete_completed));
                                onResult(true, mCurrentPosition);
                            }

                            @Override
                            public void onFail(LinkSdkException e) {
                                ToastUtil.show(getString(R.string.delete_failed));
                                recreatePlayer();
                            }

                            @Override
                            public void onState(Integer state) {
                                ToastUtil.show(getString(R.string.delete_failed));
                            }
                        }.addToBag(mPresenter.getBag()));
                break;

            default:
                break;
        }
    }

    /**
     * Portrait: height = screen width × video height/width, e.g. 1080 px with 1920×1080 video
     * gives 607. Landscape: width = screen height × width/height, centred by a left margin; e.g.
     * 1080 tall gives 1920 wide, and on a 2340 px screen the margin is 210. A non-positive result
     * leaves the layout unchanged.
     */
    private void resizePlayerView(boolean isPortrait) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (isPortrait) {
            layoutParams.height = (int) (getResources().getDisplayMetrics().widthPixels
                    * ((float) mPlayer.getVideoHeight() / mPlayer.getVideoWidth()));
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams.height > 0) {
                layoutParams.leftMargin = 0;
                mPlayer.setLayoutParams(layoutParams);
            }
        } else {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = (int) (getResources().getDisplayMetrics().heightPixels
                    * ((float) mPlayer.getVideoWidth() / mPlayer.getVideoHeight()));
            if (layoutParams.width > 0) {
                layoutParams.leftMargin = (getResources().getDisplayMetrics().widthPixels - layoutParams.width) / 2;
                mPlayer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Every point must pass; an empty list would pass, but LoadGPSData rejects empty lists before
     * calling this.
     */
    private boolean checkGpsInfo(List<ADSEGPSDataModel> modelList) {
        for (ADSEGPSDataModel model : modelList) {
            if (!checkModel(model)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bounds are inclusive: latitude in [-90, 90], longitude in [-180, 180], timestamp at least 0;
     * e.g. latitude exactly 90 passes.
     */
    private boolean checkModel(@NonNull ADSEGPSDataModel model) {
        if (Math.abs(model.getLatitude()) > 90) {
            return false;
        }
        if (Math.abs(model.getLongitude()) > 180) {
            return false;
        }
        return model.getTimestamp() >= 0;
    }

    @Override
    protected void onMapReadyCallback() {
        super.onMapReadyCallback();
        // Markers are drawn through the handler only after the map fragment reports ready.
        mEventHandler.sendEmptyMessage(MapEvent.INIT_MAP_MARKERS);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back rotates to portrait instead of leaving the page.
        if (mIsPortrait) {
            onResult(false, mCurrentPosition);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Logger.t("AppLog")
                .d("onActivityResult requestCode: %s, resultCode: %s", requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of a request made with XFileUtil.REQUEST_CODE_DELETE: on success the
        // media store is rescanned for the deleted path and the page finishes with the delete
        // flag; otherwise the permission check runs again.
        if (requestCode == XFileUtil.REQUEST_CODE_DELETE) {
            if (resultCode == RESULT_OK) {
                FileUtil.scannerMediaFile(this, new File(mFileDetail.getLocalPath()));
                ToastUtil.show(getString(R.string.delete_completed));
                onResult(true, mCurrentPosition);
            } else {
                FileUtil.checkPermission(this);
            }
        }
    }

    @Override
    protected void onNetbridgeStateChanged(boolean connected) {
        super.onNetbridgeStateChanged(connected);
        // Reloads the same URL; recreatePlayer keeps the current position.
        recreatePlayer();
    }

    @Override
    protected void onWifiStateChanged(boolean connected) {
        super.onWifiStateChanged(connected);
        // A device file is closed when wifi disconnects; local files keep playing.
        if (!connected && mFileDetail.isExistsInDevice()) {
            finish();
        }
    }

    @Override
    protected void onAppLifecycleChanged(boolean foreground) {
        super.onAppLifecycleChanged(foreground);
        // Only pauses; coming back to the foreground does not resume here, but onResume does.
        mAppInBackground = !foreground;
        if (mAppInBackground && mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkScreenOrientation();
        // Playback starts unless the download dialog is showing; mAppInBackground is not checked
        // here.
        if (mDownloadDialog == null || !mDownloadDialog.isShowing()) {
            mPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlayer.pause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is cleared first so no queued marker update or delayed delete runs against
        // the player released below.
        releaseHandler();
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
        if (mEndMarker != null) {
            mEndMarker.remove();
            mEndMarker = null;
        }
        if (mMoveMarker != null) {
            mMoveMarker.remove();
            mMoveMarker = null;
        }
        if (mDeleteObserver != null && !mDeleteObserver.isDisposed()) {
            mDeleteObserver.dispose();
            mDeleteObserver = null;
        }
        // After release mPlayer is null; the dismiss listener and orientation callbacks check for
        // null before using it.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        if (mDownloadDialog != null) {
            mDownloadDialog.cancel();
            mDownloadDialog = null;
        }
    }

    private void releaseHandler() {
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }
    }

    @Override
    public void onPortraitOrientation() {
        super.onPortraitOrientation();
        // Skips when already portrait: shows the header and map again and hides the controller
        // title.
        if (mIsPortrait) {
            return;
        }
        mIsPortrait = true;
        mMediaCtrl.enableTitle(false);
        if (mPlayer != null) {
            mPlayer.onPortraitOrientation();
        }
        mHeaderContainer.setVisibility(View.VISIBLE);
        resizePlayerView(true);
        setMapInvisible(false);
    }

    @Override
    public void onLandscapeOrientation() {
        super.onLandscapeOrientation();
        // Skips when already landscape: hides the header and map, shows the title in the
        // controller, and fits the video to the screen height.
        if (!mIsPortrait) {
            return;
        }
        mIsPortrait = false;
        mMediaCtrl.enableTitle(true);
        if (mPlayer != null) {
            mPlayer.onLandscapeOrientation();
        }
        mHeaderContainer.setVisibility(View.GONE);
        resizePlayerView(false);
        setMapInvisible(true);
    }

    private void recreatePlayer() {
        // Saves the position before reloading; the prepared listener seeks back to it.
        currentTime = mPlayer.getCurrentPosition();
        mPlayer.setVideoPath(mFileDetail.getUrl());
    }

    /**
     * Always returns RESULT_OK with download_event, delete_event and position, then finishes.
     */
    private void onResult(boolean isDelete, int position) {
        Intent intent = new Intent();
        intent.putExtra("download_event", downloadEvent);
        intent.putExtra("delete_event", isDelete);
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void goToShare() {
        // Files whose name needs conversion are shared as a converted copy in
        // FORMAT_MEDIA_DIR_PATH. If getFormatAbsolutePath finds no existing copy, Trim converts on
        // an io thread behind the loading dialog before sharing; otherwise the existing copy is
        // shared at once.
        if (FileUtil.hasToConversion(mFileDetail.getName())) {
            String targetFileName = FileUtil.replaceFileName(mFileDetail.getName());
            String targetFilePath = FileConstant.FORMAT_MEDIA_DIR_PATH + File.separator + targetFileName;
            String targetOutLocalPath = FileUtil.getFormatAbsolutePath(targetFileName);
            if (targetOutLocalPath == null) {
                LoadingDialog.getInstance().show();
                Trim trim = Creator.createTrim();
                trim.setInputOutput(mFileDetail.getLocalPath(), targetFilePath);
                // The empty string only signals completion so the success callback runs; on error
                // the dialog is cancelled and nothing is shared. The disposable joins the
                // presenter's bag.
                Disposable disposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    trim.convert();
                    trim.release();
                    emitter.onNext("");
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                        .compose(RxHelper.schedulersIO2Main())
                        .subscribe(s -> {
                            LoadingDialog.getInstance().cancel();
                            // mFileDetail now points at the converted copy, so later shares use it
                            // directly.
                            mFileDetail.setLocalPath(targetFilePath);
                            share();
                        }, throwable -> {
                            LoadingDialog.getInstance().cancel();
                        });
                mPresenter.addToBag(disposable);
            } else {
                mFileDetail.setLocalPath(targetFilePath);
                share();
            }
        } else {
            share();
        }
    }

    private void share() {
        MobclickAgent.onEvent(this, "share");
        // Records a "share" analytics event, then shares through the file provider authority
        // packageName + ".fileprovider".
        XShare.share(this, mFileDetail.getLocalPath(), getPackageName() + ".fileprovider", mFileDetail.getName());
    }


    public void deleteFile() {
        // Device file: playback stops, and the device delete is queued 500 ms later on
        // mEventHandler, to run in handleMessage under EVENT_DELAY_DELETE_ONLINE_FILE.
        if (mFileDetail.isExistsInDevice()) {
            if (mPlayer != null) {
                mPlayer.stop();
            }
            mEventHandler.sendEmptyMessageDelayed(EVENT_DELAY_DELETE_ONLINE_FILE, 500);
        } else {
            // Local file: any converted copy made for sharing is deleted first, then the original
            // at getLocalPath().
            String videoPath = FileUtil.getFormatAbsolutePath(FileUtil.replaceFileName(mFileDetail.getName()));
            if (videoPath != null) {
                XFileUtil.delete(this, videoPath);
            }
            XFileUtil.delete(this, mFileDetail.getLocalPath());
        }
    }
}
