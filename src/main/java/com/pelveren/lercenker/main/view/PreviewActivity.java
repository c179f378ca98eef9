/*
 * Runs the live-preview screen for a connected camera device: it plays the device's stream,
 * mirrors device notifications into recording, storage, battery and work-mode widgets, and sends
 * user actions to PreviewPresenter, which calls back through the Preview.View methods. The layout
 * swaps between portrait and landscape by moving the hotkey bar and attaching two inflated
 * landscape overlays to the player container. A sensor listener releases forced orientation locks,
 * and a once-a-second RecordingTimer shows elapsed recording time and takes thumbnail snapshots.
 * When the presenter enables the map, location fixes are drawn as a growing polyline. onStart and
 * onStop pair observer registration and timer creation, and onDestroy frees the sound pool,
 * bitmap, handler and device link.
 */
package com.pelveren.lercenker.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.base.permission.RequestCallback;
import com.pelveren.android.base.permission.XPermission;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.WorkModeListAdapter;
import com.pelveren.lercenker.base.BaseMapActivity;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.dialog.LoadingDialog;
import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.lercenker.common.util.CenterSnapHelper;
import com.pelveren.lercenker.common.util.PermissionUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.common.util.RxTimer;
import com.pelveren.lercenker.common.util.ScaleLayoutManager;
import com.pelveren.lercenker.common.util.TextViewUtil;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.lercenker.common.util.WeakHandler;
import com.pelveren.lercenker.common.util.WorkModeUtil;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.CircleImageView;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.main.contract.Preview;
import com.pelveren.lercenker.main.presenter.PreviewPresenter;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.map.base.IXLocation;
import com.pelveren.map.base.IXOverlay;
import com.pelveren.map.base.XMarker;
import com.pelveren.map.util.ConverUtil;
import com.pelveren.map.util.Coordinate;
import com.pelveren.open.link.Link;
import com.pelveren.open.link.LinkCode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.xplayer.XLiveVideoView;
import com.google.android.material.navigation.NavigationView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.example.widget.media.TextureRenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import unnamed.ToastUtil;

public class PreviewActivity extends BaseMapActivity<Preview.View, PreviewPresenter>
    implements WeakHandler.IHandler, Preview.View {

  /**
   * Intent extra holding the work-mode code to open in; initData falls back to LINK_WORKMODE_VIDEO
   * when it is absent, and the file-list button passes the current mode under the same key.
   */
  public static final String EXTRA_TARGET_WORK_MODE = "extra_target_work_mode";
  /**
   * Intent extra telling the presenter whether the target mode is forced; initData defaults it to
   * true, and onPause always clears the flag.
   */
  public static final String EXTRA_TARGET_FORCE_WORK_MODE = "extra_force_work_mode";

  private DrawerLayout mRootContainerDl; // menu
  private RelativeLayout mMainContainerRl;// main_content
  private ImageView mChangeModeImg;
  private CircleImageView mCircleImageView;
  private RelativeLayout mLandscapeSettingLy;
  private RelativeLayout mTitleContainerRl; // content title
  private RelativeLayout mPlayerContainerRl; // video
  private TextView mResolutionStateTv; // resolution
  private ImageView mBatteryStateIv; // battery
  private ImageView mTFCardStateIv; // tf card
  private TextView mRecordingTimeTv;// recording point
  private TextView mRecordingTimeTxtTv;
  private TextView mTimedCaptureTipTv; // timed capture
  private LinearLayout mHotKeyContainerRl;
  private ImageView mAudioHotKeyIv; // audio
  private ImageView mPipHotKeyIv; // pip
  private ImageView mFullScreenHotKeyIv; // full screen
  private XLiveVideoView mPlayerView; // video view
  private ImageView mMediaFileIv; // thumbnail
  private ImageView mRecordHotKeyIv; // operation record
  private RecyclerView mWorkModeRecyclerView; // work mode switch recycler view
  private RelativeLayout mPermissionRl;
  private TextView mPermissionTv;
  private View mWeightView;
  private MenuFragment menuFragment = null;
  /**
   * Cleared only when leaving for DeviceFileActivity, so onDestroy keeps the device link open for
   * that screen; every other exit disconnects.
   */
  private boolean isDisConnect = true;
  private WorkModeListAdapter mWorkModeListAdapter; // work mode recycler view adapter
  private ScaleLayoutManager mRecyclerLayoutManager;
  private ImageView mSnapshotHotKeyIv;

  /**
   * Tracks which layout is applied, not the sensor; the orientation callbacks return early when it
   * already matches, so views are never added twice.
   */
  private boolean mPortrait = true; // screen portrait mode
  private boolean mWorkModeListScrolling; // work mode recycler view is scrolling
  private OrientationEventListener mOrientationEventListener = null;
  private CenterSnapHelper mCenterSnapHelper;
  /**
   * Last sensor bucket (0, 90, 180, 270 or ORIENTATION_UNKNOWN) computed by the orientation
   * listener; a reading in a dead zone keeps the previous value.
   */
  private int mCurrentOrientation; // default equals 0
  /**
   * Fallback player height in pixels (220 dp) for portrait, used by resizePlayerView when the
   * video size is not yet known.
   */
  private int mHeightOnPortrait;
  private SoundPool mSoundPool;
  private int mCaptureSoundID;
  private int mRecStartSoundID;
  private int mRecStopSoundID;
  private RxTimer mRecTimer = null;
  private RelativeLayout mPreviewLandscapeRl;
  private ImageView mPreviewLandscapeRecordImg;
  /**
   * Last non-empty stream URL from updateLiveStream; recreatePlayer reloads from it on completion
   * and on error retries.
   */
  private String mPlayUrl = "";
  private AlphaAnimation mBreatheAnim;
  /**
   * Consecutive player errors; onErrorListener allows three reloads, and onPreparedListener resets
   * it to 0 once a load succeeds.
   */
  private int mPlayerRetryCounter = 0;
  /**
   * Reused thumbnail buffer filled by snapshot(); it is reallocated only when the video size
   * changes, and recycled in onDestroy.
   */
  private Bitmap mThumbBitmap = null;
  /**
   * Parallel to mLonList: index i of each holds one location fix, and both grow by one per
   * accepted fix in locationCallback.
   */
  public List<Double> mLatList = new ArrayList();
  public List<Double> mLonList = new ArrayList();
  private XMarker mMoveMarker = null;
  private RelativeLayout mMapPanel;
  private boolean mMapReady = false;
  private IXOverlay mOverlay = null;

  /**
   * Static so the static RecordingTimer can read it; when true each timer tick toggles the
   * recording dot on even and off on odd ticks.
   */
  private static boolean isShowRecodingAnimation = false;

  private WeakHandler mEventHandler = null;
  private boolean mCheckPermission = false;
  /**
   * Cached menu list from updateMenuList, replayed into the menu fragment once the location
   * permission is granted.
   */
  private List<LinkMenu> mMenuList = new ArrayList();
  private boolean isOtaDialogShow;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Order matters: initView must find the views before initRecycler and initMenu use them, and
    // initData runs last because it hands the intent's mode to the presenter.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);

    initBreatheAnim();
    initView();
    initRecycler();
    initScreenOrientationListener();

    initSound();

    initMenu();

    initData();
  }

  private void initBreatheAnim() {
    // Alpha fades from 1.0 to 0.4 in 1700 ms and back in REVERSE mode, so one full pulse takes
    // 3400 ms and repeats until clearAnimation; it pulses the record button during timed capture.
    mBreatheAnim = new AlphaAnimation(1.0f, 0.4f);
    mBreatheAnim.setDuration(1700);
    mBreatheAnim.setInterpolator(new LinearInterpolator());
    mBreatheAnim.setRepeatCount(Animation.INFINITE);
    mBreatheAnim.setRepeatMode(Animation.REVERSE);
  }

  private void initData() {
    // Missing extras fall back to forced mode and LINK_WORKMODE_VIDEO; a null intent sets only the
    // mode and leaves the force flag as the presenter has it.
    if (getIntent() != null) {
      boolean isForce = getIntent().getBooleanExtra(EXTRA_TARGET_FORCE_WORK_MODE, true);
      int targetMode = getIntent().getIntExtra(EXTRA_TARGET_WORK_MODE, LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
      mPresenter.setForceWorkMode(isForce);
      mPresenter.setWorkMode(targetMode);
    } else {
      mPresenter.setWorkMode(LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
      Logger.t("Lercenker").w("preview activity page get null intent");
    }
  }

  private void initMap() {
    // The handler is created before the map fragment, so onMapReadyCallback, which posts message 0
    // to it, always has one.
    mEventHandler = new WeakHandler(this);
    initMapFragment(this, MAP_TYPE_GOOGLE, R.id.preview_map_container, locationCallback);
  }

  private void initRecycler() {
    // Horizontal mode carousel with the 10 dp value passed to ScaleLayoutManager; its
    // getCurrentPosition picks the mode after a scroll settles.
    mRecyclerLayoutManager =
        new ScaleLayoutManager(this, UnitConverter.dp2px(this, 10), RecyclerView.HORIZONTAL);
    mCenterSnapHelper = new CenterSnapHelper();
    mWorkModeListAdapter = new WorkModeListAdapter();
    mWorkModeListAdapter.setOnItemClickListener(onWorkModeRecyclerItemClickListener);
    mWorkModeRecyclerView.setLayoutManager(mRecyclerLayoutManager);
    mWorkModeRecyclerView.addOnScrollListener(onWorkModeRecyclerScrollListener);
    mWorkModeRecyclerView.setAdapter(mWorkModeListAdapter);
  }

  private void initScreenOrientationListener() {
    // 220 dp converted to pixels once, for resizePlayerView's portrait fallback.
    mHeightOnPortrait = UnitConverter.dp2px(this, 220);

    mOrientationEventListener =
        new OrientationEventListener(this, SensorManager.SENSOR_DELAY_FASTEST) {

          @Override
          public void onOrientationChanged(int rotation) {
            int lastOrientation = mCurrentOrientation;
            // -1 means the device lies flat; the method returns at once, so the auto-rotate check
            // and the lock release below are skipped.
            if (rotation == -1) {
              // 手机平放时
              mCurrentOrientation = ORIENTATION_UNKNOWN;
              return;
            } else {
              // 0 --> 359, 划分4个区域
              if ((rotation <= 350) && (rotation >= 10)) {
                if ((rotation > 80) && (rotation < 100)) {
                  mCurrentOrientation = 90;
                } else if ((rotation > 170) && (rotation < 190)) {
                  mCurrentOrientation = 180;
                } else if ((rotation > 260) && (rotation < 280)) {
                  mCurrentOrientation = 270;
                }
              } else {
                mCurrentOrientation = 0;
              }
            }

            try {
              // With system auto-rotate off the forced lock is kept; if the setting cannot be
              // read, the exception is logged and the check falls through to the release below.
              if (Settings.System.getInt(getContentResolver(),
                  Settings.System.ACCELEROMETER_ROTATION) == 0) {
                return;
              }
            } catch (Settings.SettingNotFoundException e) {
              e.printStackTrace();
            }

            // A bucket change releases the SENSOR_PORTRAIT or SENSOR_LANDSCAPE lock set by the
            // full-screen button or back key, so the screen follows the device again.
            if (lastOrientation != mCurrentOrientation) {
              setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
          }
        };
    mOrientationEventListener.enable();
  }

  private void initLandscapeMode(WorkMode mode) {
    if (mWorkModeListAdapter != null && mWorkModeListAdapter.getWorkModeList() != null) {
      // With one mode or fewer there is nothing to toggle, so the button is hidden; this also
      // keeps landscapeChangMode from reading index 1 of a one-entry list.
      if (mWorkModeListAdapter.getWorkModeList().size() <= 1) {
        mChangeModeImg.setVisibility(View.INVISIBLE);
      } else {
        mChangeModeImg.setVisibility(View.VISIBLE);
        // The icon shows the mode a tap switches to, so photo mode shows the record icon and video
        // mode the picture icon; other modes leave the icon as it was.
        switch (mode.getMode()) {
          case LinkCode.WorkMode.LINK_WORKMODE_PHOTO:
            mChangeModeImg.setImageResource(R.mipmap.ic_landscape_picture);
            break;
          case LinkCode.WorkMode.LINK_WORKMODE_VIDEO:
            mChangeModeImg.setImageResource(R.mipmap.ic_landscape_record);
            break;
          default:
            break;
        }
      }
    } else {
      mChangeModeImg.setVisibility(View.INVISIBLE);
    }
  }

  private void initSound() {
    // All three clips are loaded once with priority 1; playSound plays them by these IDs, and
    // onDestroy unloads them before release.
    mSoundPool = new SoundPool.Builder().build();
    mRecStartSoundID = mSoundPool.load(this, R.raw.startrecord, 1);
    mRecStopSoundID = mSoundPool.load(this, R.raw.stoprecord, 1);
    mCaptureSoundID = mSoundPool.load(this, R.raw.captrue, 1);
  }

  private void initView() {
    // ------------- find views -------------
    mRootContainerDl = findViewById(R.id.preview_root_container);
    mMainContainerRl = findViewById(R.id.preview_main_layout);
    mTitleContainerRl = findViewById(R.id.preview_title_container);
    ImageView mBackIv = findViewById(R.id.preview_title_back);
    ImageView mMenuIv = findViewById(R.id.preview_title_menu);
    mPlayerContainerRl = findViewById(R.id.preview_player_container);
    // Both overlays are inflated with no parent, so they stay detached until
    // onLandscapeOrientation adds them to the player container and onPortraitOrientation removes
    // them.
    View landscapeView = LayoutInflater.from(this).inflate(R.layout.preview_landscape_layout, null);
    View settingView = LayoutInflater.from(this).inflate(R.layout.preview_landscape_setting_layout, null);
    mPreviewLandscapeRl = landscapeView.findViewById(R.id.preview_landscape_rl);
    mPreviewLandscapeRecordImg = landscapeView.findViewById(R.id.preview_landscape_record);
    settingView.findViewById(R.id.img_setting).setOnClickListener(mOnViewClickListener);
    mChangeModeImg = settingView.findViewById(R.id.img_chang_mode);
    mChangeModeImg.setOnClickListener(mOnViewClickListener);
    mCircleImageView = settingView.findViewById(R.id.img_file_back);
    mCircleImageView.setOnClickListener(mOnViewClickListener);
    mLandscapeSettingLy = settingView.findViewById(R.id.landscape_setting_ly);

    mResolutionStateTv = findViewById(R.id.preview_device_state_resolution);
    mBatteryStateIv = findViewById(R.id.preview_device_state_battery);
    mTFCardStateIv = findViewById(R.id.preview_device_state_tf_card);
    mRecordingTimeTv = findViewById(R.id.preview_recording_timer);
    mRecordingTimeTxtTv = findViewById(R.id.preview_recording_timer_text);
    mTimedCaptureTipTv = findViewById(R.id.preview_timed_capture_state);
    mHotKeyContainerRl = findViewById(R.id.preview_hotkey_container);
    mAudioHotKeyIv = findViewById(R.id.preview_hotkey_audio);
    mPipHotKeyIv = findViewById(R.id.preview_hotkey_pip);
    mSnapshotHotKeyIv = findViewById(R.id.preview_hotkey_snapshot);
    mFullScreenHotKeyIv = findViewById(R.id.preview_hotkey_player_full);
    mPlayerView = findViewById(R.id.preview_player_view);
    mMediaFileIv = findViewById(R.id.preview_operation_media_file);
    mRecordHotKeyIv = findViewById(R.id.preview_operation_record);
    mWorkModeRecyclerView = findViewById(R.id.preview_operation_mode_list);
    mPermissionRl = findViewById(R.id.permission_rl);
    mPermissionTv = findViewById(R.id.permission_content);
    ImageView mMapLocationIv = findViewById(R.id.preview_map_location);
    mMapPanel = findViewById(R.id.preview_map_panel);
    mWeightView = findViewById(R.id.preview_weight_view);

    // ------------ bind listeners -------------
    mBackIv.setOnClickListener(mOnViewClickListener);
    mMenuIv.setOnClickListener(mOnViewClickListener);
    mPreviewLandscapeRecordImg.setOnClickListener(mOnViewClickListener);
    mPlayerContainerRl.setOnClickListener(mOnViewClickListener);
    mAudioHotKeyIv.setOnClickListener(mOnViewClickListener);
    mPipHotKeyIv.setOnClickListener(mOnViewClickListener);
    mSnapshotHotKeyIv.setOnClickListener(mOnViewClickListener);
    mFullScreenHotKeyIv.setOnClickListener(mOnViewClickListener);
    mPlayerView.setVideoViewOnclickListener(videoViewOnclickListener);
    mMediaFileIv.setOnClickListener(mOnViewClickListener);
    mRecordHotKeyIv.setOnClickListener(mOnViewClickListener);
    mRootContainerDl.addDrawerListener(mMenuOpenStateListener);
    mMapLocationIv.setOnClickListener(mOnViewClickListener);

    // Analytics event counting opens of this screen.
    MobclickAgent.onEvent(this, "preView");

  }

  private TextureRenderView.VideoViewOnclickListener videoViewOnclickListener = new TextureRenderView.VideoViewOnclickListener(){

    @Override
    public void onVideoClick() {
      // The hotkey bar's visibility is the toggle state for all four overlays, so one tap hides
      // all of them and the next shows them again; INVISIBLE keeps their space in the layout.
      boolean visible = mHotKeyContainerRl.getVisibility() == View.VISIBLE;
      setViewVisible(R.id.preview_hotkey_container, !visible);
      setViewVisible(R.id.preview_device_state_container, !visible);
      setViewVisible(mPreviewLandscapeRl, !visible);
      setViewVisible(mLandscapeSettingLy, !visible);
    }
  };

  private void initMenu() {
    NavigationView menuContainerNv = findViewById(R.id.preview_menu_container);
    ViewGroup.LayoutParams params = menuContainerNv.getLayoutParams();
    // The drawer width is the shorter screen side, so the menu never spans more than the screen in
    // either orientation.
    params.width =
        Math.min(getResources().getDisplayMetrics().widthPixels,
            getResources().getDisplayMetrics().heightPixels);
    menuContainerNv.setLayoutParams(params);

    menuFragment = new MenuFragment();
    // The fragment is capped at STARTED while the drawer is closed; mMenuOpenStateListener raises
    // it to RESUMED only while the drawer is open.
    getSupportFragmentManager().beginTransaction().add(R.id.preview_menu_container, menuFragment)
        .setMaxLifecycle(menuFragment, Lifecycle.State.STARTED).commit();
  }

  public void snapshot() {
    // Nothing to copy unless a frame is playing and the video size is known; both early exits
    // leave the current thumbnail unchanged.
    if (mPlayerView == null || !mPlayerView.isPlaying()) {
      return;
    }
    int videoWidth = mPlayerView.getVideoWidth();
    int videoHeight = mPlayerView.getVideoHeight();

    if (videoWidth <= 0 || videoHeight <= 0) {
      return;
    }

    // A recycled buffer is dropped, and a buffer of the wrong size is detached from the view
    // before recycling, so the next step allocates one that matches the video exactly.
    if (mThumbBitmap != null) {
      if (mThumbBitmap.isRecycled()) {
        mThumbBitmap = null;
      } else {
        if (mThumbBitmap.getWidth() != videoWidth || mThumbBitmap.getHeight() != videoHeight) {
          // the thumbnail must not keep drawing the recycled bitmap if the next copy fails
          mMediaFileIv.setImageBitmap(null);
          mThumbBitmap.recycle();
          mThumbBitmap = null;
        }
      }
    }

    if (mThumbBitmap == null) {
      // Example: a 1920x1080 stream allocates a 1920x1080 ARGB_8888 bitmap, about 8 MB at 4 bytes
      // per pixel, reused by later snapshots until the size changes.
      mThumbBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
    }

    boolean ret = mPlayerView.snapshot(mThumbBitmap);
    // The thumbnail changes only on a successful copy; on failure it keeps the previous image.
    if (ret) {
      mMediaFileIv.setImageBitmap(mThumbBitmap);
    }
  }

  /**
   * Ticks once a second from mRecTimer. counter is the shown time in ms, counterValue collects
   * real ms until one interval has passed and counter gains 1000 ms, and threshold is the loop
   * length in ms at which counter wraps to 0 and a thumbnail is taken.
   */
  private static class RecordingTimer implements RxTimer.Action<Long> {
    private WeakReference<PreviewActivity> mRef;
    private long interval; // snapshot interval
    private long counterValue; // snapshot counter
    private long threshold; // max time stop
    private long counter; // stop counter

    RecordingTimer(PreviewActivity ref, long threshold, long interval, long counterValue,
        long counter) {
      // Held weakly so a pending tick does not keep a finished activity alive.
      mRef = new WeakReference<>(ref);

      this.threshold = threshold;
      this.interval = interval;
      this.counterValue = counterValue;
      this.counter = counter;
    }

    @Override
    public void accept(Long aLong) {

      // Blinks the recording dot only when time-lapse recording is on (see
      // updateRecordingAnimationState).
      if (isShowRecodingAnimation) {
        if (aLong % 2 == 0) {
          mRef.get().mRecordingTimeTv.setVisibility(View.VISIBLE);
        } else {
          mRef.get().mRecordingTimeTv.setVisibility(View.INVISIBLE);
        }
      }

      if (mRef.get() != null) {
        // The text shows counter before this tick adds to it, so the first tick shows the start
        // value that setupTimer already wrote.
        mRef.get().mRecordingTimeTxtTv.setText(
            stringForTime(counter));
      }

      // Example with interval 60000: counterValue must reach 60000, i.e. sixty ticks from 0,
      // before counter gains 1000 ms, so the shown time moves one second per real minute.
      counterValue += 1000;
      if (counterValue >= interval) {
        counterValue = 0;
        counter += 1000;

        // timed snapshot
        if (threshold != 0 && counter >= threshold) {
          counter = 0;
          mRef.get().snapshot();
        }
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered here and removed in onStop, so command-state callbacks arrive only while the
    // screen is visible.
    mPresenter.observeCommandState(this);
    // A new timer for each start, because onStop cancels and nulls the previous one.
    mRecTimer = new RxTimer();
    mPresenter.initMenu(true);
    checkPermission();
  }

  private void checkPermission() {
    if (!PermissionUtil.hasLocationPermission(this)) {
      // Asks for the location permissions only if they are missing; when they are already held,
      // the permission banner is hidden.
      XPermission.requestPermission(this, new RequestCallback() {
        @Override
        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {

          // After the grant, the menu's Wi-Fi name and cached menu list are refreshed, the banner
          // is hidden and location tracking starts; a partial grant changes none of this.
          if (allGranted) {
            ToastUtil.show(PreviewActivity.this.getString(R.string.get_permission_success));
            if (menuFragment != null) {
              menuFragment.getWifiSSID();
              if (mMenuList != null) {
                menuFragment.updateMenuItem(mMenuList);
              }
            }
            mPermissionRl.setVisibility(View.GONE);
            // location could not start before the grant
            startLocation();
          }
          mCheckPermission = false;
        }

        @Override
        public void onExplainReason(List<String> refusedList) {

        }

        @Override
        public void onForwardToSettings(List<String> refusedList) {
          // Permanently refused: the banner with a link to the app settings page replaces the
          // system dialog.
          initPermissionTextview();
          mPermissionRl.setVisibility(View.VISIBLE);
        }
      }, PermissionUtil.getLocationPermissions());
    } else {
      mPermissionRl.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onAppLifecycleChanged(boolean state) {
    super.onAppLifecycleChanged(state);
    Logger.t("Lercenker").d("onAppLifecycleChanged: %s", state);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-applies the layout for the current orientation every time the screen comes back to the
    // front.
    checkScreenOrientation();
  }

  @Override
  protected void onNetbridgeStateChanged(boolean connected) {
    super.onNetbridgeStateChanged(connected);
    // A change in either direction reloads the live stream URL through the presenter.
    mPresenter.reloadLiveStream();
  }

  @Override
  protected void onMapReadyCallback() {
    super.onMapReadyCallback();
    mMapReady = true;
    // Message 0 reaches handleMessage, which centers the map on the latest fix once more than one
    // has arrived.
    mEventHandler.sendEmptyMessage(0);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The forced mode applies only to the first entry; returning to this screen later does not
    // force it again.
    mPresenter.setForceWorkMode(false);
  }

  @Override
  protected void onStop() {
    super.onStop();

    // The timer is cancelled and nulled here and recreated in onStart; the player is released so
    // the stream stops while hidden.
    mRecTimer.cancel();
    mRecTimer = null;

    mPresenter.removeCommandStateObserver(this);

    mPlayerView.release();
  }

  @Override
  protected void onDestroy() {
    // The presenter is released before the super call; the device link is then dropped unless the
    // file screen is taking over (see isDisConnect).
    mPresenter.release(this);

    super.onDestroy();

    if (isDisConnect)
      Link.getInstance().disconnect();

    mPlayerView = null;

    // Listener, sounds, marker, bitmap and handler are freed here so nothing they hold outlives
    // the activity.
    mOrientationEventListener.disable();
    mOrientationEventListener = null;

    mSoundPool.unload(mCaptureSoundID);
    mSoundPool.unload(mRecStartSoundID);
    mSoundPool.unload(mRecStopSoundID);
    mSoundPool.release();
    mSoundPool = null;

    if (mMoveMarker != null) {
      mMoveMarker.remove();
      mMoveMarker = null;
    }
    if (mThumbBitmap != null) {
      mThumbBitmap.recycle();
      mThumbBitmap = null;
    }
    releaseHandler();
  }

  @Override
  protected void onDeviceNotification(int type, String message) {
    super.onDeviceNotification(type, message);
    Logger.t("Lercenker").d("onDeviceNotification cmd: %s", type);
    switch (type) {
      case LinkCode.NotifyCode.LINK_NOTIFY_REC_STARTED:
        // A recording started on the device switches the app to recording mode first, then marks
        // the presenter as recording only if it is not already.
        if (mPresenter.getCurrentWorkMode().getMode() != WorkModeUtil.RECORDING_MODE.getMode()) {
          mPresenter.changeWorkMode(WorkModeUtil.RECORDING_MODE);
        }

        if (!mPresenter.isRecording()) {
          mPresenter.setRecordingState("1");
        }

        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_REC_STOPPED:
      case LinkCode.NotifyCode.LINK_NOTIFY_REC_UNLOCKED:
        // Stop and unlock both clear the presenter's recording flag, passed as the string "0".
        mPresenter.setRecordingState(String.valueOf(0));
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_REC_LOCKED:
        showToast(R.string.preview_tip_lock);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_REC_TIME_RESET:
        // The device restarted its count, so the running timer stops and updateRecordingTime(0)
        // starts a new one from zero.
        mRecTimer.cancel();
        updateRecordingTime(0);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_DO_CAPTURE:
        mPresenter.takePicture();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_MIC_ON:
      case LinkCode.NotifyCode.LINK_NOTIFY_MIC_OFF:
        mPresenter.refreshMenuList(false);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_MOVIE_WR_ERROR:
        showToast(R.string.tip_tf_card_error);
        // Write error, card removed, card slow and card full all stop recording in the presenter
        // and the UI without a sound, then reload the stream; only the slow-card case leaves the
        // stored card state unchanged.
        mPresenter.setTFCardState(LinkCode.StorageState.LINK_CARD_ERROR);
        mPresenter.setRecordingState(false);
        updateRecordingState(false, false);
        mPresenter.reloadLiveStream();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_CARD_INSERT:
        showToast(R.string.tip_tf_card_inserted);
        // On card insert and removal the menu's free-space figure is refreshed as well.
        mPresenter.reloadLiveStream();
        if (menuFragment != null) {
          menuFragment.getStorageExternalSpace();
        }
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_CARD_REMOVE:
        showToast(R.string.tip_tf_card_none);
        mPresenter.setTFCardState(LinkCode.StorageState.LINK_CARD_REMOVED);
        mPresenter.setRecordingState(false);
        updateRecordingState(false, false);
        mPresenter.reloadLiveStream();
        if (menuFragment != null) {
          menuFragment.getStorageExternalSpace();
        }
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_CARD_SLOW:
        showToast(R.string.preview_tip_tf_card_slow);
        mPresenter.setRecordingState(false);
        updateRecordingState(false, false);
        mPresenter.reloadLiveStream();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_CARD_FULL:
        showToast(R.string.tip_tf_card_full);
        mPresenter.setTFCardState(LinkCode.StorageState.LINK_CARD_FULL);
        mPresenter.setRecordingState(false);
        updateRecordingState(false, false);
        mPresenter.reloadLiveStream();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_PIP_STYLE_CHANGED:
        // Picture-in-picture changes the menu and the stream layout, so both are reloaded.
        mPresenter.initMenu(false);
        mPresenter.reloadLiveStream();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_PARKING_GUARD_ON:
      case LinkCode.NotifyCode.LINK_NOTIFY_PARKING_GUARD_OFF:
        mPresenter.refreshMenuList(false);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_VIDEO_MODE:
        // The mode is set directly instead of through changeWorkMode, and then the stream and the
        // widgets are refreshed.
        mPresenter.setWorkMode(WorkModeUtil.RECORDING_MODE.getMode());
        mPresenter.reloadLiveStream();
        updateWorkMode(WorkModeUtil.RECORDING_MODE);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_PHOTO_MODE:
        mPresenter.changeWorkMode(WorkModeUtil.PHOTO_MODE);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_PLAYBACK_MODE:
        mPresenter.changeWorkMode(WorkModeUtil.PLAYBACK_MODE);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_NEW_USER:
      case LinkCode.NotifyCode.LINK_NOTIFY_POWER_OFF:
        // A new user or a device power-off ends this screen without a toast; a Wi-Fi drop shows
        // one first.
        finish();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_WIFI_DISCONNECT:
        showToast(R.string.wifi_disconnected);
        finish();
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_BATTERY_CHANGE:
        // The message carries the battery level code as text; a non-numeric message throws
        // NumberFormatException here.
        updateBatteryState(Integer.parseInt(message));
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_SYSTEM_RESET:
        mPresenter.initMenu(true);
        break;
      case LinkCode.NotifyCode.LINK_NOTIFY_CAPTURE_SUCCESS:
        showToast(R.string.preview_tip_capture_ok);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onWifiStateChanged(boolean connected) {
    super.onWifiStateChanged(connected);

    if (!connected) {
      showToast(R.string.wifi_disconnected);
      finish();
    }
  }

  @Override
  public void onPortraitOrientation() {
    super.onPortraitOrientation();

    // Already in portrait: returning keeps the hotkey bar and overlays from being removed and
    // added twice.
    if (mPortrait) {
      return;
    }

    mTitleContainerRl.setVisibility(View.VISIBLE);
    // The hotkey bar is re-added under new rules: in portrait it sits below the player as a 26 dp
    // row, in landscape it is aligned to the player's bottom edge.
    mMainContainerRl.removeView(mHotKeyContainerRl);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        UnitConverter.dp2px(this, 26)
    );
    params.addRule(RelativeLayout.BELOW, R.id.preview_player_container);
    mHotKeyContainerRl.setLayoutParams(params);
    mMainContainerRl.addView(mHotKeyContainerRl);

    // The landscape overlays are detached; removeView does nothing if they were never attached.
    mPlayerContainerRl.removeView(mPreviewLandscapeRl);
    mPlayerContainerRl.removeView(mLandscapeSettingLy);

    mPortrait = true;

    // The flag is set before resizing, and the map panel is shown again in portrait.
    resizePlayerView(true);
    mFullScreenHotKeyIv.setImageResource(R.mipmap.ic_videoview_enlarge);
    setMapInvisible(false);
  }

  @Override
  public void onLandscapeOrientation() {
    super.onLandscapeOrientation();

    if (!mPortrait) {
      return;
    }

    // The title is hidden and the video takes the full screen height.
    mTitleContainerRl.setVisibility(View.GONE);
    mMainContainerRl.removeView(mHotKeyContainerRl);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        UnitConverter.dp2px(this, 26)
    );
    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.preview_player_container);
    mHotKeyContainerRl.setLayoutParams(params);
    mMainContainerRl.addView(mHotKeyContainerRl);

    RelativeLayout.LayoutParams mPreviewLandscapeRlParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        UnitConverter.dp2px(this, 80));
    mPreviewLandscapeRlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The record overlay is 80 dp high at the bottom of the player, with a 100-pixel bottom margin
    // (pixels, not dp).
    mPreviewLandscapeRlParams.bottomMargin = 100;
    mPreviewLandscapeRl.setLayoutParams(mPreviewLandscapeRlParams);
    mPlayerContainerRl.addView(mPreviewLandscapeRl);

    // The settings column is 60 dp wide on the right edge and spans the full height of the player.
    RelativeLayout.LayoutParams mLandscapeSettingLyParams = new RelativeLayout.LayoutParams(
        UnitConverter.dp2px(this, 60),
        RelativeLayout.LayoutParams.MATCH_PARENT);
    mLandscapeSettingLyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    mLandscapeSettingLy.setLayoutParams(mLandscapeSettingLyParams);
    mPlayerContainerRl.addView(mLandscapeSettingLy);

    // The change-mode icon is set from the current mode each time landscape is entered.
    initLandscapeMode(mPresenter.getCurrentWorkMode());

    mPortrait = false;

    resizePlayerView(false);
    mFullScreenHotKeyIv.setImageResource(R.mipmap.ic_videoview_narrow);
    setMapInvisible(true);
  }

  @SuppressLint("SourceLockedOrientationActivity")
  private void forceSetPortraitOrientation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }

  @SuppressLint("SourceLockedOrientationActivity")
  private void forceSetLandscapeOrientation() {
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  }

  @Override
  public void onBackPressed() {
    // Back closes the menu drawer first, then leaves landscape, and only in portrait with the
    // drawer closed runs the cloud update check and closes the screen.
    if (mRootContainerDl.isDrawerOpen(GravityCompat.END)) {
      mRootContainerDl.closeDrawers();
    } else if (!mPortrait) {
      forceSetPortraitOrientation();
    } else {
      OtaCloudManager.getInstance().checkUpdate();
      finish();
    }
  }

  @Override
  public void showToast(int resId) {
    ToastUtil.show(getString(resId));
  }

  @Override
  public void notifyLoadingStateChanged(boolean isLoading) {
    if (isLoading) {
      // Shows or cancels the shared LoadingDialog singleton, so a show must be matched by a
      // cancel.
      LoadingDialog.getInstance().show();
    } else {
      LoadingDialog.getInstance().cancel();
    }
  }

  @Override
  public void enableScrollChange(boolean enabled) {
    mRecyclerLayoutManager.setScrollable(enabled);
  }

  @Override
  public void updateDeviceState(int type, int stringId) {
    // These state codes show the string the caller passed; storage full always uses the card-full
    // tip, and any other code is silent.
    switch (type) {
      case LinkCode.StateCode.LINK_STATE_UNDEFINE:
      case LinkCode.StateCode.LINK_STATE_UNKNOWN_PROTOCOL:
      case LinkCode.StateCode.LINK_STATE_EXECUTE_FAIL:
      case LinkCode.StateCode.LINK_STATE_ILLEGAL_STATE:
      case LinkCode.StateCode.LINK_STATE_BATTERY_LOW:
      case LinkCode.StateCode.LINK_STATE_PARAM_ERROR:
      case LinkCode.StateCode.LINK_STATE_NO_MEMORY:
      case LinkCode.StateCode.LINK_STATE_FW_UPGRADE_ERROR:
      case LinkCode.StateCode.LINK_STATE_FW_STORAGE_ERROR:
      case LinkCode.StateCode.LINK_STATE_STORAGE_NONE:
      case LinkCode.StateCode.LINK_STATE_FILE_WR_ERROR:
      case LinkCode.StateCode.LINK_STATE_FILE_DELETE_FAIL:
      case LinkCode.StateCode.LINK_STATE_FILE_ERROR:
      case LinkCode.StateCode.LINK_STATE_FILE_READ_ONLY:
      case LinkCode.StateCode.LINK_STATE_FILE_NO_EXIF:
      case LinkCode.StateCode.LINK_STATE_FILE_NOT_EXIST:
        showToast(stringId);
        break;
      case LinkCode.StateCode.LINK_STATE_STORAGE_FULL:
        showToast(R.string.tip_tf_card_full);
        break;
      default:
        break;
    }
  }

  @Override
  public void updateResolution(String resolution) {
    mResolutionStateTv.setText(resolution);
  }

  @Override
  public void updateBatteryState(int state) {
    // Empty and exhausted share one icon; unknown codes leave the icon unchanged.
    switch (state) {
      case LinkCode.BatteryState.LINK_BATTERY_FULL:
        mBatteryStateIv.setImageResource(R.mipmap.ic_preview_battery_full);
        break;
      case LinkCode.BatteryState.LINK_BATTERY_MED:
        mBatteryStateIv.setImageResource(R.mipmap.ic_preview_battery_med);
        break;
      case LinkCode.BatteryState.LINK_BATTERY_LOW:
        mBatteryStateIv.setImageResource(R.mipmap.ic_preview_battery_low);
        break;
      case LinkCode.BatteryState.LINK_BATTERY_EMPTY:
      case LinkCode.BatteryState.LINK_BATTERY_EXHAUSTED:
        mBatteryStateIv.setImageResource(R.mipmap.ic_preview_battery_empty);
        break;
      case LinkCode.BatteryState.LINK_BATTERY_CHARGE:
        mBatteryStateIv.setImageResource(R.mipmap.ic_preview_battery_charge);
        break;
      default:
        break;
    }
  }

  @Override
  public void updateMapState(boolean enabled) {
    // Only true starts the map; false does not remove one already shown.
    if (enabled) {
      initMap();
    }
  }

  @Override
  public void updateWorkMode(WorkMode mode) {
    // The menu fragment learns the new mode first, and the audio hotkey appears only for
    // LINK_WORKMODE_VIDEO.
    mPresenter.upgradeResolutionInternal();
    if (menuFragment != null) {
      menuFragment.updateWorkMode(mode);
    }

    if (mode.getMode() == LinkCode.WorkMode.LINK_WORKMODE_VIDEO) {
      mAudioHotKeyIv.setVisibility(View.VISIBLE);
    } else {
      mAudioHotKeyIv.setVisibility(View.INVISIBLE);
    }

    // The carousel is scrolled to the mode's entry so the centered item matches the active mode.
    mWorkModeRecyclerView.scrollToPosition(mWorkModeListAdapter.getWorkModeList().indexOf(mode));

    // default video btn tip
    mRecordHotKeyIv.setImageResource(R.mipmap.ic_preview_record_start);
    mPreviewLandscapeRecordImg.setImageResource(R.mipmap.ic_preview_record_start);

    // With one mode or fewer the carousel is hidden, as the landscape change button is in
    // initLandscapeMode.
    if (mWorkModeListAdapter.getWorkModeList().size() <= 1) {
      mWorkModeRecyclerView.setVisibility(View.INVISIBLE);
    } else {
      mWorkModeRecyclerView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void updatePIPState(boolean isSupported) {
    if (isSupported) {
      mPipHotKeyIv.setVisibility(View.VISIBLE);
    } else {
      mPipHotKeyIv.setVisibility(View.GONE);
    }
  }

  @Override
  public void updateTFCardState(int stateParam) {
    // The card icon shows only for a working card; a removal toast appears only when the device
    // lacks multiple storage, and full or bad cards show a tip without touching the icon.
    switch (stateParam) {
      case LinkCode.StorageState.LINK_CARD_OK:
        mTFCardStateIv.setVisibility(View.VISIBLE);
        break;
      case LinkCode.StorageState.LINK_CARD_REMOVED:
        mTFCardStateIv.setVisibility(View.GONE);
        if (!mPresenter.isMultipleStorageSupported()) {
          showToast(R.string.tip_tf_card_none);
        }
        break;
      case LinkCode.StorageState.LINK_CARD_FULL:
        showToast(R.string.tip_tf_card_full);
        break;
      case LinkCode.StorageState.LINK_CARD_UNFORMATTED:
      case LinkCode.StorageState.LINK_CARD_UNKNOWN_FORMAT:
      case LinkCode.StorageState.LINK_CARD_BAD:
      case LinkCode.StorageState.LINK_CARD_ERROR:
        showToast(R.string.tip_tf_card_error);
        break;
      default:
        break;
    }
  }

  @Override
  public void updateRecordingTime(int seconds) {
    // The timer starts from the device's count before the blink flag is refreshed.
    setupTimer(seconds);
    updateRecordingAnimationState();
  }

  @Override
  public void updateRecordingAudio(boolean isRecordingAudio) {
    if (isRecordingAudio) {
      mAudioHotKeyIv.setImageResource(R.mipmap.ic_preview_audio_on);
      // The icon and the presenter's audio flag are updated together.
      mPresenter.setAudioRecording(true);
    } else {
      mAudioHotKeyIv.setImageResource(R.mipmap.ic_preview_audio_off);
      mPresenter.setAudioRecording(false);
    }
  }

  @Override
  public void updateRecordingState(boolean isRecording, boolean withSound) {
    // While recording, the menu drawer is locked closed and the mode carousel frozen so the mode
    // cannot change mid-recording; the timer text, dot and snapshot hotkey are shown.
    if (isRecording) {
      if (withSound) {
        playSound(mRecStartSoundID);
      }
      // lock menu (switch workmode)
      mRootContainerDl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
      mRecyclerLayoutManager.setScrollable(false);
      mRecordHotKeyIv.setImageResource(R.mipmap.ic_preview_record_stop);
      mPreviewLandscapeRecordImg.setImageResource(R.mipmap.ic_preview_record_stop);
      mRecordingTimeTv.setVisibility(View.VISIBLE);
      mRecordingTimeTxtTv.setVisibility(View.VISIBLE);
      mSnapshotHotKeyIv.setVisibility(View.VISIBLE);
    } else {
      // With sound, the stop also refreshes the thumbnail; both branches reset the text to 00:00
      // and cancel the timer.
      if (withSound) {
        playSound(mRecStopSoundID);
        // snapshot when recording stop
        snapshot();
      }
      // unlock menu
      mRootContainerDl.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
      mRecyclerLayoutManager.setScrollable(true);
      mRecordHotKeyIv.setImageResource(R.mipmap.ic_preview_record_start);
      mPreviewLandscapeRecordImg.setImageResource(R.mipmap.ic_preview_record_start);
      mRecTimer.cancel();

      mRecordingTimeTxtTv.setText(stringForTime(0));
      mRecordingTimeTxtTv.setVisibility(View.GONE);
      mRecordingTimeTv.setVisibility(View.GONE);
      mSnapshotHotKeyIv.setVisibility(View.GONE);
    }
  }

  @Override
  public void updateTimedPictureState(boolean isTiming) {
    menuFragment.setTimedPhoto(isTiming);
    // While timing, the carousel is frozen, the tip shown and the record button pulses; at the end
    // a capture sound plays and the thumbnail is refreshed.
    if (isTiming) {
      mRecyclerLayoutManager.setScrollable(false);
      mTimedCaptureTipTv.setVisibility(View.VISIBLE);
      mRecordHotKeyIv.startAnimation(mBreatheAnim);
    } else {
      playSound(mCaptureSoundID);
      snapshot();

      mRecyclerLayoutManager.setScrollable(true);
      mTimedCaptureTipTv.setVisibility(View.GONE);
      mRecordHotKeyIv.clearAnimation();
    }
  }

  private void setViewVisible(int id, boolean visible) {
    // Hides with INVISIBLE, not GONE, so surrounding views keep their positions.
    if (visible) {
      findViewById(id).setVisibility(View.VISIBLE);
    } else {
      findViewById(id).setVisibility(View.INVISIBLE);
    }
  }

  private void setViewVisible(View view, boolean visible) {
    if (visible) {
      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void updateVideoBtn(boolean isVisible) {
    // Portrait and landscape record buttons are kept in the same state.
    mRecordHotKeyIv.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    mPreviewLandscapeRecordImg.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void updateRecordingAnimationState() {
    // A time-lapse parameter above 0 turns on the blinking dot in RecordingTimer; 0 or less turns
    // it off.
    if (mPresenter.getTimeLapseRecordingParam() > 0) {
      isShowRecodingAnimation = true;
    } else {
      isShowRecodingAnimation = false;
    }
  }

  @Override
  public void workModeAdapterInit(List<LinkMenu> menuList) {
    // Recording mode is always at index 0, and photo mode is appended at index 1 only if the
    // device reports it supported; landscapeChangMode relies on these two indices.
    List<WorkMode> workModeList = new ArrayList<>();
    workModeList.add(WorkModeUtil.RECORDING_MODE);
    Disposable d = RxLinkSDK.isPhotoModeSupported()
        .compose(RxHelper.schedulersIO2Main())
        .doFinally(() -> {
          mWorkModeListAdapter.setWorkModeList(workModeList);
          mWorkModeListAdapter.notifyDataSetChanged();
          initLandscapeMode(mPresenter.getCurrentWorkMode());
        })
        .subscribe(result -> {
          if (result.getCode() == 0 && result.getData()) {
            workModeList.add(WorkModeUtil.PHOTO_MODE);
          }
        }, throwable -> {
          // the query failed: the list keeps recording mode only (doFinally fills it)
        });
    // The subscription goes into the presenter's bag so it is disposed together with the
    // presenter.
    mPresenter.addToBag(d);
  }

  @Override
  public void menuFragmentReloadMenu() {
    if (mPresenter != null) {
      mPresenter.reloadMenu(false, false);
    }
  }

  @Override
  public void updateMenuList(List<LinkMenu> menuList) {
    // The list is cached even when the fragment is null, so checkPermission can replay it later.
    this.mMenuList = menuList;
    if (menuFragment != null) {
      menuFragment.updateMenuItem(menuList);
    }
  }

  @Override
  public void updateLiveStream(String playUrl) {
    // An empty URL is ignored, so the player keeps the last stream.
    if (!TextUtils.isEmpty(playUrl)) {
      mPlayUrl = playUrl;
      recreatePlayer();
    }
  }

  @NonNull
  @Override
  protected PreviewPresenter createPresenter() {
    return new PreviewPresenter(this);
  }

  @NonNull
  private View.OnClickListener mOnViewClickListener = new AntiShakeClickListener() {
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onSingleClick(View view) {
      // Taps are ignored while the mode carousel is moving, so a click cannot race a mode change.
      if (mWorkModeListScrolling) {
        return;
      }

      switch (view.getId()) {
        case R.id.preview_title_back: {
          OtaCloudManager.getInstance().checkUpdate();
          finish();
          break;
        }
        case R.id.preview_title_menu:
        case R.id.img_setting: {
          // The menu toggles, but opens only when no recording or timed capture is running.
          if (mRootContainerDl.isDrawerOpen(GravityCompat.END)) {
            mRootContainerDl.closeDrawers();
          } else {
            if (mPresenter.isRecording()) {
              showToast(R.string.preview_tip_stop_rec);
              return;
            } else if (mPresenter.isTimedCapture()) {
              showToast(R.string.preview_tip_stop_photo);
              return;
            }
            mRootContainerDl.openDrawer(GravityCompat.END);
          }
          break;
        }
        case R.id.preview_hotkey_audio: {
          // The microphone toggles only in the two mode codes checked here.
          if (1 == mPresenter.getCurrentWorkMode().getMode() ||
              1016 == mPresenter.getCurrentWorkMode().getMode()) {
            mPresenter.setRecordingAudio();
            MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "microphone");
          }
          break;
        }
        case R.id.preview_hotkey_pip: {
          mPresenter.setPIPStyle();
          MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "pip");
          break;
        }
        case R.id.preview_hotkey_snapshot: {
          // A still frame can be taken only while recording; otherwise a tip is shown.
          if (mPresenter.isRecording()) {
            mPresenter.captureWhileRecording();
            MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "snapshot");
          } else {
            showToast(R.string.preview_tip_not_rec_mode);
          }
          break;
        }
        case R.id.preview_hotkey_player_full: {
          // Forces the other orientation with a sensor lock, which the orientation listener
          // releases once the device is turned.
          if (mPortrait) {
            forceSetLandscapeOrientation();
            MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "Portrait");
          } else {
            forceSetPortraitOrientation();
            MobclickAgent.onEvent(PreviewActivity.this, "clickOtherModel", "HorizontalScreen");
          }
          break;
        }
        case R.id.img_chang_mode:
          landscapeChangMode();
          break;
        case R.id.img_file_back:
        case R.id.preview_operation_media_file: {
          // The file screen is blocked during recording or timed capture; otherwise the storage
          // state is refreshed with a loading dialog before deciding.
          if (mPresenter.isRecording()) {
            showToast(R.string.preview_tip_stop_rec);
            return;
          } else if (mPresenter.isTimedCapture()) {
            showToast(R.string.preview_tip_stop_photo);
            return;
          }

          notifyLoadingStateChanged(true);
          mPresenter.checkMultipleStorageState()
              .flatMap(result -> mPresenter.getStorageState())
              .doOnComplete(() -> {
                // Entry needs a card the presenter accepts, or multiple storage; leaving keeps the
                // device link (isDisConnect false) and releases the player before finishing.
                if (mPresenter.canIntoDeviceFile(mPresenter.getTFCardState())
                    || mPresenter.isMultipleStorageSupported()) {
                  MobclickAgent.onEvent(PreviewActivity.this, "clickThumimage");
                  Intent intent = new Intent(PreviewActivity.this, DeviceFileActivity.class);
                  intent.putExtra(EXTRA_TARGET_WORK_MODE, mPresenter.getCurrentWorkMode().getMode());
                  startActivity(intent);
                  isDisConnect = false;
                  mPlayerView.release();
                  finish();
                } else {
                  // enter file page failed
                  switch (mPresenter.getTFCardState()) {
                    case LinkCode.StorageState.LINK_CARD_BAD:
                    case LinkCode.StorageState.LINK_CARD_ERROR:
                      showToast(R.string.tip_tf_card_error);
                      break;
                    case LinkCode.StorageState.LINK_CARD_REMOVED:
                      showToast(R.string.tip_tf_card_none);
                      break;
                    default:
                      break;
                  }
                }
              })
              .doOnError(e -> showToast(R.string.file_list_get_device_files_error))
              .subscribe(new LinkSdkResultStateObserver() {
                @Override
                public void onState(Integer stateCode) {
                  showToast(R.string.file_list_get_device_files_error);
                  Logger.t("Lercenker").e("getStorageState : " + stateCode);
                }

                @Override
                public void onSuccess(Integer result) {
                }

                @Override
                public void onFail(LinkSdkException e) {
                  showToast(R.string.file_list_get_device_files_error);
                  mPresenter.doOnFail("getStorageState", e);
                }

                @Override
                public void cancelLoading() {
                  // Hides the loading dialog shown before the request.
                  notifyLoadingStateChanged(false);
                }

              }.addToBag(mPresenter.getBag()));
          break;
        }
        case R.id.preview_operation_record:
        case R.id.preview_landscape_record: {
          MobclickAgent.onEvent(PreviewActivity.this, "clickCamera");
          // The carousel is frozen before the capture or recording command is sent.
          mRecyclerLayoutManager.setScrollable(false);
          mPresenter.captureOrRec();
          break;
        }
        case R.id.preview_map_location:
          setCurrentSetMapStatus();
          break;
        default:
          break;
      }
    }
  };

  public void onSystemReset() {
    mPresenter.initMenu(true);
  }

  private void landscapeChangMode() {
    WorkMode mode = mPresenter.getCurrentWorkMode();

    // Recording blocks a change; otherwise the mode flips between the two carousel entries and the
    // icon is set to the next target.
    if (mPresenter.isRecording()) {
      showToast(R.string.preview_tip_stop_rec);
      return;
    }

    switch (mode.getMode()) {
      case LinkCode.WorkMode.LINK_WORKMODE_PHOTO:
        mChangeModeImg.setImageResource(R.mipmap.ic_landscape_record);
        // Photo goes to index 0 (recording mode) and video to index 1 (photo mode), matching the
        // order built in workModeAdapterInit.
        mWorkModeRecyclerView.scrollToPosition(0);
        mPresenter.changeWorkMode(
            mWorkModeListAdapter.getWorkModeList().get(0)
        );
        break;
      case LinkCode.WorkMode.LINK_WORKMODE_VIDEO:
        mChangeModeImg.setImageResource(R.mipmap.ic_landscape_picture);
        mWorkModeRecyclerView.scrollToPosition(1);
        mPresenter.changeWorkMode(
            mWorkModeListAdapter.getWorkModeList().get(1)
        );
        break;
      default:
        break;
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private DrawerLayout.SimpleDrawerListener mMenuOpenStateListener =
      new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
          super.onDrawerOpened(drawerView);
          // The menu fragment is resumed only while the drawer is open and refreshes free storage
          // space on each open.
          getSupportFragmentManager().beginTransaction()
              .setMaxLifecycle(menuFragment, Lifecycle.State.RESUMED).commit();
          menuFragment.drawerOpenedGetStorageSpace();

        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
          super.onDrawerClosed(drawerView);
          // On close the fragment drops back to STARTED, and the stream is reloaded because menu
          // changes may alter it.
          getSupportFragmentManager().beginTransaction()
              .setMaxLifecycle(menuFragment, Lifecycle.State.STARTED).commit();

          mPresenter.reloadLiveStream();
        }
      };

  private WorkModeListAdapter.OnItemClickListener onWorkModeRecyclerItemClickListener =
      new WorkModeListAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(int position, WorkMode mode) {
          // A tap on an item that is already active does nothing; otherwise it scrolls to that
          // item and asks the presenter to switch.
          if (mPresenter.isRecording()) {
            showToast(R.string.preview_tip_stop_rec);
          }
          else if (mPresenter.isTimedCapture()) {
            showToast(R.string.preview_tip_stop_photo);
          }
          else if (!mode.equals(mPresenter.getCurrentWorkMode())) {
            mWorkModeRecyclerView.scrollToPosition(position);
            mPresenter.changeWorkMode(mode);
          }
        }
      };

  private RecyclerView.OnScrollListener onWorkModeRecyclerScrollListener =
      new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);

          // The mode is chosen only when the scroll settles; any other scroll state marks the list
          // as moving so clicks are ignored.
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mPresenter.isRecording()) {
              showToast(R.string.preview_tip_stop_rec);
            } else if (mPresenter.isTimedCapture()) {
              showToast(R.string.preview_tip_stop_photo);
            } else {
              // The item the layout manager reports as current becomes the new mode, and the snap
              // helper is attached so the carousel centers on it.
              int currentPosition = mRecyclerLayoutManager.getCurrentPosition();
              if (null != mWorkModeListAdapter && mWorkModeListAdapter.getWorkModeList() != null) {
                WorkMode newMode = mWorkModeListAdapter.getWorkModeList().get(currentPosition);
                if (!newMode.equals(mPresenter.getCurrentWorkMode())) {
                  // snap center
                  mCenterSnapHelper.attachToRecyclerView(recyclerView);
                  mPresenter.changeWorkMode(newMode);
                  MobclickAgent.onEvent(PreviewActivity.this, "switchModel");
                }
              }
            }
            mWorkModeListScrolling = false;
          } else {
            mWorkModeListScrolling = true;
          }
        }
      };

  /**
   * Example: 3725000 ms gives 3725 s, hence 01:02:05; 65000 ms has no hours and gives 01:05.
   */
  private static String stringForTime(long timeMs) {
    long totalSeconds = timeMs / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;
    return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds)
        : String.format("%02d:%02d", minutes, seconds);
  }

  private void playSound(int soundId) {
    if (mSoundPool != null) {
      // Plays at full volume on both channels, priority 0, no loop, normal rate; a call after
      // onDestroy does nothing.
      mSoundPool.play(soundId, 1, 1, 0, 0, 1);
    }
  }

  private void recreatePlayer() {
    // Listeners are set again before each load so completion and errors always route back here.
    if (!TextUtils.isEmpty(mPlayUrl)) {
      mPlayerView.setOnPreparedListener(onPreparedListener);
      mPlayerView.setOnErrorListener(onErrorListener);
      mPlayerView.setOnCompletionListener(onCompletionListener);
      mPlayerView.setVideoPath(mPlayUrl);
    }
  }

  private void resizePlayerView(boolean portrait) {
    RelativeLayout.LayoutParams playerContainerLayoutParams =
        (RelativeLayout.LayoutParams) mPlayerContainerRl.getLayoutParams();
    if (portrait) {
      playerContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      // In portrait the player sits below the title, not centred.
      playerContainerLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
      if (mPlayerView != null) {
        // Example: a 1920x1080 video on a 1080-pixel-wide screen gives ratio 0.5625 and a height
        // of 607; before the size is known both are 0, 0/0 gives NaN, the cast yields 0, and the
        // 220 dp fallback applies.
        float ratio = mPlayerView.getVideoHeight() * 1.0f / mPlayerView.getVideoWidth();
        int height = (int) (getResources().getDisplayMetrics().widthPixels * ratio);
        if (height > 0) {
          playerContainerLayoutParams.height = height;
        } else {
          playerContainerLayoutParams.height = mHeightOnPortrait;
        }
      } else {
        playerContainerLayoutParams.height = mHeightOnPortrait;
      }
    } else {
      playerContainerLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      if (mPlayerView != null) {
        // Landscape keeps the aspect ratio by width: 1920x1080 on a 1080-pixel-high screen gives
        // 1920 pixels, centered in the parent.
        float ratio = mPlayerView.getVideoWidth() * 1.0f / mPlayerView.getVideoHeight();
        int width = (int) (getResources().getDisplayMetrics().heightPixels * ratio);
        if (width > 0) {
          playerContainerLayoutParams.width = width;
        } else {
          playerContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
      } else {
        playerContainerLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      }
      playerContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    }
    mPlayerContainerRl.setLayoutParams(playerContainerLayoutParams);
  }

  private void setupTimer(long counter) {
    // loop recording time error
    if (WorkModeUtil.RECORDING_MODE.equals(mPresenter.getCurrentWorkMode()) &&
        mPresenter.getLoopRecordingInterval() < 0) {
      showToast(R.string.preview_tip_loop_rec_error);
      return;
    }

    long interval = 0; // default 0 mean do not use timer
    // The snapshot threshold is the loop length in ms; for example 3 minutes gives 180000.
    long timeThreshold = mPresenter.getLoopRecordingInterval() * 60 * 1000; // snapshot max time

    // timer countdown
    if (WorkModeUtil.RECORDING_MODE.equals(mPresenter.getCurrentWorkMode())) {
      interval = 1000;

      // effective
      if (mPresenter.getLoopRecordingInterval() != 0) {
        counter %= mPresenter.getLoopRecordingInterval() * 60;
      }
      counter *= 1000;
    }

    long counterValue = 0; // stop counter
    // timelapse recording is turned on or not
    if (mPresenter.getTimeLapseRecordingParam() > 0) {
      // calc time by timelapse param
      if (mPresenter.getLoopRecordingInterval() > 0) {
        counter %= mPresenter.getLoopRecordingInterval() *
            60 *
            mPresenter.getTimeLapseRecordingParam() *
            mPresenter.getFPS();
      }
      counterValue = (counter % (mPresenter.getTimeLapseRecordingParam() * mPresenter.getFPS())) * 1000;
      interval = mPresenter.getTimeLapseRecordingParam() * mPresenter.getFPS() * 1000;
      counter = (counter * 1000 / interval) * 1000;
    }

    // Outside recording mode with time-lapse off the interval stays 0, and no timer is started.
    if (interval <= 0) {
      return;
    }

    mRecordingTimeTxtTv.setText(stringForTime(counter));

    RecordingTimer recordingTimer =
        new RecordingTimer(this, timeThreshold, interval, counterValue, counter);
    // Ticks every 1000 ms; updateRecordingState and onStop cancel it.
    mRecTimer.interval(1000, recordingTimer);
  }

  private void setPermission() {
    // Opens this app's system settings page, where the user can grant the location permission.
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);
    startActivity(intent);
  }

  private void initPermissionTextview() {
    String firstHalf = getString(R.string.get_permission_location_remind);

    // The grant text becomes a white HTML link with an empty href; TextViewUtil turns the click
    // into setPermission.
    String subColor = "<font color='#ffffff'><a href=''>";
    String grantPermission = getString(R.string.grant_permission);
    String urlCount = "</a></font>";
    String urlCode = subColor + grantPermission + urlCount;
    String content = firstHalf + urlCode;

    mPermissionTv.setText(
        TextViewUtil.getClickableHtml(content, new TextViewUtil.ClickableCallback() {
          @Override
          public void callback() {
            setPermission();
          }
        }));
    // Without LinkMovementMethod the link span would not receive clicks.
    mPermissionTv.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void showMapPanel(boolean isShow) {
    if (isShow) {
      // The map panel and the spacer view are shown in turn, so one of them fills the same space.
      mMapPanel.setVisibility(View.VISIBLE);
      mWeightView.setVisibility(View.GONE);
    } else {
      mMapPanel.setVisibility(View.GONE);
      mWeightView.setVisibility(View.VISIBLE);
    }
  }

  private IXLocation.XLocationCallback locationCallback =
      (Coordinate values, String coord_type) -> {
        // Fixes that arrive before the map is ready are dropped, not queued.
        if (!mMapReady) {
          return;
        }

        double lat = values.getLatitude();
        double lon = values.getLongitude();

        // For this map type, bd09ll and gcj02 fixes are converted to WGS84, and fixes in any other
        // coordinate type are dropped.
        if (mCurrentMapType == MAP_TYPE_BAIDU) {
          Coordinate newCoord = null;

          if ("bd09ll".equals(coord_type)) {
            newCoord = ConverUtil.transform(ConverUtil.BD09, ConverUtil.WGS84, lat, lon);
          }

          if ("gcj02".equals(coord_type)) {
            newCoord = ConverUtil.transform(ConverUtil.GCJ02, ConverUtil.WGS84, lat, lon);
          }

          if (newCoord == null) {
            return;
          }

          lat = newCoord.getLatitude();
          lon = newCoord.getLongitude();
        }

        mLatList.add(lat);
        mLonList.add(lon);

        // The first accepted fix reveals the map panel and centers the map on it.
        if (mLatList.size() == 1) {
          showMapPanel(true);
          setMapStatus(mLatList.get(0), mLonList.get(0));
        }

        // The whole track is redrawn on each fix, with the previous polyline removed first so only
        // one overlay exists.
        if (mOverlay != null) {
          mOverlay.remove();
        }

        mOverlay = drawPolyline(mLatList, mLonList);

        // The marker goes on the first recorded point, not the latest one; one marker, not one a fix.
        if (mMoveMarker == null) {
          mMoveMarker = addMarker(mLatList.get(0), mLonList.get(0), R.mipmap.ic_map_marker);
        }
      };

  private void setCurrentSetMapStatus() {
    int listSize = mLatList.size();

    // Needs at least two fixes; a single fix was already centered when it arrived.
    if (listSize > 1 && mMapReady) {
      double lat = mLatList.get(listSize - 1);
      double lon = mLonList.get(listSize - 1);
      setMapStatus(lat, lon);
    }
  }

  @Override
  public void handleMessage(Message msg) {
    // Only what 0, sent from onMapReadyCallback, is handled.
    switch (msg.what) {
      case 0:
        setCurrentSetMapStatus();
        break;
      default:
        break;
    }
  }

  // player callbacks: replay on completion, reset retries once prepared, retry on error
  private final IMediaPlayer.OnCompletionListener onCompletionListener = player -> recreatePlayer();

  private final IMediaPlayer.OnPreparedListener onPreparedListener = player -> {
    mPlayerRetryCounter = 0;
    resizePlayerView(mPortrait);
  };

  private final IMediaPlayer.OnErrorListener onErrorListener = (player, what, extra) -> {
    // Up to three reloads after consecutive errors; returning true marks the error as handled.
    if (++mPlayerRetryCounter <= 3) {
      recreatePlayer();
    } else {
      Logger.t("Lercenker").w("player retry three times, will not retry again");
    }
    return true;
  };

  private void releaseHandler() {
    if (mEventHandler != null) {
      // Pending messages are removed so none are delivered after destroy.
      mEventHandler.removeCallbacksAndMessages(null);
      mEventHandler = null;
    }
  }

}
