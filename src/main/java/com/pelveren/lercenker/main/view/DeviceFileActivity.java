/*
 * Hosts the device-side file list fragment and keeps the work mode it was opened with. Back goes
 * first to the fragment; only when the fragment does not consume it does the activity reopen
 * PreviewActivity forced into that mode. The activity also closes when Wi-Fi disconnects.
 */
package com.pelveren.lercenker.main.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseConnectableActivity;
import com.pelveren.lercenker.common.entity.FileBusinessEntity.DataSource;
import com.pelveren.lercenker.main.contract.Default;
import com.pelveren.lercenker.main.presenter.DefaultPresenter;
import com.pelveren.open.link.LinkCode;

import unnamed.ToastUtil;

public class DeviceFileActivity extends BaseConnectableActivity<Default.View, DefaultPresenter>
    implements Default.View {
  private FileManagerContainerFragment mFileListFragment;
  /**
   * Video mode is the default, kept when the intent is null or lacks the extra.
   */
  private int mWorkMode = LinkCode.WorkMode.LINK_WORKMODE_VIDEO;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_file);
    // A recreated activity gets its list fragment back from the fragment manager.
    mFileListFragment = (FileManagerContainerFragment) getSupportFragmentManager()
        .findFragmentById(R.id.fl_device_file_page_container);
    // Only a fresh start adds a fragment; after recreation the restored one is reused, so no
    // second copy is stacked.
    if (mFileListFragment == null) {
      mFileListFragment = FileManagerContainerFragment.newInstance(DataSource.DEVICE);
      getSupportFragmentManager()
          .beginTransaction()
          .add(R.id.fl_device_file_page_container, mFileListFragment)
          .commit();
    }
    initData();
  }

  private void initData() {
    if (getIntent() == null) {
      Logger.t("Lercenker").w("device file activity page get null intent");
      return;
    }
    mWorkMode = getIntent().getIntExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
    Logger.i("Lercenker", "mWorkMode -- " + mWorkMode);
  }

  @Override
  public void onBackPressed() {
    // A false return means the fragment has nothing left to go back through.
    if (!mFileListFragment.onBackPressed()) {
      Intent intent = new Intent(this, PreviewActivity.class);
      intent.putExtra(PreviewActivity.EXTRA_TARGET_FORCE_WORK_MODE, true);
      intent.putExtra(PreviewActivity.EXTRA_TARGET_WORK_MODE, mWorkMode);
      startActivity(intent);
      finish();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onWifiStateChanged(boolean isConnected) {
    super.onWifiStateChanged(isConnected);
    // Losing Wi-Fi ends the page, since the device list can't be reached without it.
    if (!isConnected) {
      ToastUtil.show(getString(R.string.wifi_disconnected));
      finish();
    }
  }

  @NonNull
  @Override
  protected DefaultPresenter createPresenter() {
    return new DefaultPresenter(this);
  }
}
