/*
 * Runs the connect screen for the device: a rotating Wi-Fi image spins while it connects, then it
 * opens PreviewActivity on success or shows a retry button on failure. onCreate registers a
 * receiver for the net bridge state broadcast, then either starts the bridge with a five-second
 * fallback timer or binds the process and connects directly. The presenter reports back through
 * the Connection.View methods: connect result, an OTA update offer, upload progress, the install
 * result, or a copy dialog. mConfirmDialog and messageTv are built in onCreate and are shared by
 * the update offer and the install notice.
 */
package com.pelveren.lercenker.main.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.dialog.BleListDialog;
import com.pelveren.lercenker.common.dialog.ConfirmDialog;
import com.pelveren.lercenker.common.dialog.CopyDialog;
import com.pelveren.lercenker.common.dialog.ProgressDialog;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.common.util.FileUtil;
import com.pelveren.lercenker.common.util.NetUtil;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.common.util.UnitConverter;
import com.pelveren.lercenker.main.contract.Connection;
import com.pelveren.lercenker.main.presenter.ConnectionPresenter;
import com.pelveren.lercenker.model.RxLinkSDK;
import com.pelveren.open.android.netbridge.NetBridgeHelper;
import com.pelveren.open.link.LinkCode;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.ToastUtil;

public class ConnectionActivity extends BaseConnectableActivity<Connection.View, ConnectionPresenter>
    implements Connection.View, View.OnClickListener {

  /**
   * Seconds to wait for the bridge state broadcast before openTimer connects anyway.
   */
  private static final int BROADCAST_WAIT_TIME = 5;
  private static final int PERMISSIONS_REQUEST_BLUETOOTH = 110;
  private ImageView mWifiBgImg;
  private TextView mTitleTv;
  private Button mRetryBtn;
  private LinearLayout mPermissionsDetail;
  private ObjectAnimator animation;
  private BleListDialog mBleListDialog;
  private CopyDialog mCopyDialog;
  private ProgressDialog progressDialog;
  private ConfirmDialog mConfirmDialog;
  private TextView messageTv;
  private String title;
  private String content;
  private String progressTitle;
  private boolean mScanBle = true;
  private boolean mWifiState = false;
  private int mRetryNum = 3;
  /**
   * Subscription of the fallback timer; timerCancel disposes it once a connect has been triggered.
   */
  private Disposable mDisposable;
  /**
   * Built during field initialisation on the thread that creates the activity, so delayed posts
   * run on that thread's looper.
   */
  EventHandler mEventHandler = new EventHandler(this);

  private final BroadcastReceiver broadcastReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          // Either branch triggers one connect and then cancels the fallback timer, so the timer
          // does not connect a second time. When started, the connect waits 100 ms, and onDestroy
          // drops it if the activity dies first.
          if ("action_netbridge_state_changed".equals(action)) {
            boolean started = intent.getBooleanExtra("extra_netbridge_state", false);
            if (started) {
              Logger.t("Lercenker").d("connection activity: vpn service started");
              NetUtil.bindProcessToNetwork(ConnectionActivity.this, 0);
              mEventHandler.postDelayed(() -> mPresenter.connect(context), 100);
            } else {
              Logger.t("Lercenker").w("connection activity: vpn service not started");
              NetUtil.bindProcessToNetwork(ConnectionActivity.this, 1);
              mPresenter.connect(context);
            }
            timerCancel();
          }
        }
      };

  /**
   * Reuses the single messageTv as the confirm dialog's body: 18 sp text, 18 dp padding on every
   * side, and a link movement method so links in the text respond to taps.
   */
  private void confirmContent(String content) {
    messageTv.setText(content);
    messageTv.setTextSize(18);
    messageTv.setPadding(UnitConverter.dp2px(this, 18), UnitConverter.dp2px(this, 18),
        UnitConverter.dp2px(this, 18), UnitConverter.dp2px(this, 18));
    messageTv.setMovementMethod(LinkMovementMethod.getInstance());
    mConfirmDialog.setView(messageTv);
  }

  /**
   * Starts the net bridge when on the device Wi-Fi with cellular data enabled,
   * otherwise connects directly; fails when Wi-Fi is disabled.
   */
  private void openNetBridgeOrConnect() {
    if (NetUtil.isWifiEnabled(this)) {
      if (NetUtil.isSpecificWiFi(this) && NetUtil.isCellularEnabled(this)) {
        boolean success = NetBridgeHelper.start(this);
        if (success) {
          // If start returns false, no timer is started and no connect happens here.
          openTimer();
        }
      } else {
        NetUtil.bindProcessToNetwork(this, 1);
        mPresenter.connect(this);
      }
    } else {
      connectDVRFail();
    }
  }

  /**
   * Fires once on the main thread after BROADCAST_WAIT_TIME seconds; the null check skips the
   * connect if the presenter is gone.
   */
  private void openTimer() {
    mDisposable = Observable.timer(BROADCAST_WAIT_TIME, TimeUnit.SECONDS)
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new Consumer<Long>() {
                     @Override
                     public void accept(Long aLong) throws Exception {
                       if (mPresenter != null) {
                         mPresenter.connect(ConnectionActivity.this);
                         timerCancel();
                       }
                     }
                   });
  }

  /**
   * Must run before openNetBridgeOrConnect so that a state broadcast sent as soon as the bridge
   * starts is not missed.
   */
  private void registerNetBridgeStateListener() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_netbridge_state_changed");
    // From API 33 a receiver's export flag can be given at registration. This one is registered as
    // not exported: only the app's own bridge reports its state.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(broadcastReceiver, intentFilter);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connection);
    mWifiBgImg = findViewById(R.id.connection_wifi_bg_img);
    mTitleTv = findViewById(R.id.connection_title_tv);
    mPermissionsDetail = findViewById(R.id.grant_permissions_location_bluetooth_detail);
    mRetryBtn = findViewById(R.id.connection_retry);
    mRetryBtn.setOnClickListener(this);
    // One full turn every 5000 ms, linear and repeated forever, until onStop cancels or
    // connectDVRFail pauses it; retry starts it again.
    animation = ObjectAnimator.ofFloat(mWifiBgImg, "rotation", 0.0f, 360.0f);
    animation.setDuration(5000);
    animation.setRepeatCount(ValueAnimator.INFINITE);
    animation.setInterpolator(new LinearInterpolator());
    animation.start();
    mConfirmDialog = new ConfirmDialog(this);
    messageTv = new TextView(this);
    registerNetBridgeStateListener();
    openNetBridgeOrConnect();
  }

  /**
   * Also cancels the timer and clears pending handler posts, so no connect call reaches a
   * destroyed activity.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    unregisterNetBridgeStateListener();
    if (mCopyDialog != null) {
      if (mCopyDialog.isShowing()) {
        mCopyDialog.dismiss();
      }
      mCopyDialog.release();
    }
    if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
      mConfirmDialog.dismiss();
    }
    timerCancel();
    if (mEventHandler != null) {
      mEventHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override protected void onStop() {
    super.onStop();
    animation.cancel();
  }

  @Override protected void onPause() {
    super.onPause();
    animation.pause();
  }

  /**
   * Needs progressDialog from showUpdateProgress. A non-cancelable dialog with no buttons covers
   * the screen and the screen stays on while the install runs. Only code 0 with data 0 deletes the
   * file at path; every result, and any error, ends by finishing the activity.
   */
  @Override public void sendBinState(int type, String path) {
    progressDialog.cancel();
    confirmContent(getString(R.string.ota_dialog_update));
    mConfirmDialog.hideButtons();
    mConfirmDialog.setCancelable(false);
    mConfirmDialog.show();
    ConnectionActivity.this.getWindow()
        .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    Disposable disposable = RxLinkSDK.softwareUpdate(type, path)
                                .compose(RxHelper.schedulersIO2Main())
                                .subscribe(linkResult -> {
                                  Logger.t("Lercenker")
                                      .e("getSoftwareVersion result: %s", linkResult.toString());
                                  if (linkResult.getCode() == 0) {
                                    int state = linkResult.getData();
                                    if (state == 0) {
                                      FileUtil.deleteFile(path);
                                    }
                                  }
                                  finish();
                                }, throwable -> finish());
    mPresenter.addToBag(disposable);
  }

  /**
   * Leaves the screen retryable: hides the title, shows the retry button, closes any open progress
   * or confirm dialog.
   */
  @Override public void connectDVRFail() {
    animation.pause();
    mTitleTv.setVisibility(View.INVISIBLE);
    mRetryBtn.setVisibility(View.VISIBLE);
    ToastUtil.show(getString(R.string.connect_fail));
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
      mConfirmDialog.dismiss();
    }
  }

  /**
   * Always opens preview forced into video work mode and closes this screen, so back does not
   * return here.
   */
  @Override public void connectDVRSuccess() {
    animation.cancel();
    Intent intent = new Intent(this, PreviewActivity.class);
    intent.putExtra(PreviewActivity.EXTRA_TARGET_FORCE_WORK_MODE, true);
    intent.putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
    startActivity(intent);
    finish();
  }

  /**
   * Only an OK card starts the upload. Progress is seek divided by one percent of filelength:
   * filelength 5000 gives a step of 50, and seek 1250 gives 25. The dialog is shown on every
   * callback. Any other card state skips the update and goes to preview; unlisted states show no
   * toast.
   */
  @Override public void showUpdateProgress(int type, int card) {
    if (card == LinkCode.StorageState.LINK_CARD_OK) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setTitle(progressTitle);
      progressDialog.setCancelable(false);
      RxLinkSDK.setProgress((progress, fileName, filelength, seek) -> {
        int step = (int) (filelength / 100.0);
        int rate = (int) (seek / step);
        if (rate >= 0) {
          progressDialog.setProgress(rate);
        }
        progressDialog.show();
      });
      mPresenter.sendUpgradeFile(type, mPresenter.getOTAPath(type));
    } else {
      switch (card) {
        case LinkCode.StorageState.LINK_CARD_REMOVED:
          ToastUtil.show(getString(R.string.tip_tf_card_none));
          break;
        case LinkCode.StorageState.LINK_CARD_FULL:
          ToastUtil.show(getString(R.string.tip_tf_card_full));
          break;
        case LinkCode.StorageState.LINK_CARD_READ_ONLY:
        case LinkCode.StorageState.LINK_CARD_LOCKED:
        case LinkCode.StorageState.LINK_CARD_UNFORMATTED:
        case LinkCode.StorageState.LINK_CARD_UNKNOWN_FORMAT:
        case LinkCode.StorageState.LINK_CARD_BAD:
        case LinkCode.StorageState.LINK_CARD_ERROR:
          ToastUtil.show(getString(R.string.tip_tf_card_error));
          break;
        default:
          break;
      }
      connectDVRSuccess();
    }
  }

  /**
   * The list holds one CopyFileInfo built from two empty strings and 0; when the copy completes,
   * the screen moves on to preview.
   */
  @Override public void showCopyDialog() {
    ArrayList<CopyFileInfo> list = new ArrayList<>();
    CopyFileInfo copyFileInfo = new CopyFileInfo("", "", 0);
    list.add(copyFileInfo);
    mCopyDialog = new CopyDialog(this);
    mCopyDialog.setCompleteCallback(this::connectDVRSuccess);
    mCopyDialog.setData(list);
    mCopyDialog.show();
  }

  /**
   * Does nothing when no timer was started or it has already been disposed, so it can be called
   * from several paths.
   */
  public void timerCancel() {
    if (mDisposable != null && !mDisposable.isDisposed()) {
      mDisposable.dispose();
    }
  }

  /**
   * The detail text comes from the presenter. Type 1 uses the _fw strings and type 2 the _edog
   * strings; any other type shows no dialog and leaves the screen as it is.
   */
  @Override public void updateOtaState(int type) {
    content = mPresenter.getOTADetail(type);
    if (type == 1) {
      title = getString(R.string.ota_dialog_title_fw);
      progressTitle = getString(R.string.ota_progross_title_fw);
      showUpdateDialog(1);
    } else if (type == 2) {
      title = getString(R.string.ota_dialog_title_edog);
      progressTitle = getString(R.string.ota_progross_title_edog);
      showUpdateDialog(2);
    }
  }

  @NonNull
  @Override protected ConnectionPresenter createPresenter() {
    return new ConnectionPresenter(this);
  }

  /**
   * The dialog can't be dismissed by back or an outside tap. Cancel skips the update and goes to
   * preview; confirm asks the presenter to check device status for this type, which leads on to
   * showUpdateProgress.
   */
  private void showUpdateDialog(int type) {
    mTitleTv.setVisibility(View.INVISIBLE);
    confirmContent(title + "\n" + content);
    mConfirmDialog.setCancelable(false);
    mConfirmDialog.setOnCancelListener(() -> connectDVRSuccess());
    mConfirmDialog.setOnConfirmListener(() -> mPresenter.checkDeviceStatus(type));
    mConfirmDialog.show();
  }

  private void unregisterNetBridgeStateListener() {
    unregisterReceiver(broadcastReceiver);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      // Request code 1 is logged as the VPN permission result: on approval the bridge starts with
      // the fallback timer; on rejection the process is bound and connects directly.
      case 1:
        if (resultCode == RESULT_OK) {
          Logger.t("Lercenker").d("connection activity result: vpn permission was allowed");
          NetBridgeHelper.start(this);
          openTimer();
        } else {
          Logger.t("Lercenker").w("connection activity result: vpn permission was rejected");
          NetUtil.bindProcessToNetwork(this, 1);
          mPresenter.connect(this);
        }
        break;
      default:
        break;
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      // Restores the connecting state that connectDVRFail hid, then repeats the whole
      // bridge-or-connect decision.
      case R.id.connection_retry:
        animation.start();
        mTitleTv.setVisibility(View.VISIBLE);
        mRetryBtn.setVisibility(View.GONE);
        openNetBridgeOrConnect();
        break;
    }
  }

  /**
   * Keeps the activity only through a WeakReference. Here it serves the delayed connect in the
   * broadcast receiver.
   */
  class EventHandler extends Handler {

    WeakReference<Activity> mActivityReference;

    public EventHandler(Activity activity) {
      mActivityReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      String content = msg.obj.toString();
    }
  }
}
