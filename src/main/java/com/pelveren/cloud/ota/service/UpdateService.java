/*
 * Android service that drives OTA update checks. On creation it sets up the downloader, registers
 * network listeners that only log, and registers a receiver for ACTION_LOAD_UPDATE. A matching
 * broadcast calls loadTasks with mode 1. loadTasks turns the manager's capacity into task types
 * and runs one OtaNetTask check per type on a pool thread. Mode 2 runs the same checks only on an
 * unmetered network and can be started through triggerLoad.
 */
package com.pelveren.cloud.ota.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Network;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.android.corebase.download.XDownload;
import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.task.OtaNetTask;

import java.util.Arrays;
import java.util.List;

import unnamed.CapacityUtil;
import unnamed.NetworkUtil;
import unnamed.OtaNetworkManager;
import unnamed.ThreadPoolUtil;

public class UpdateService extends Service {
  private static final String TAG = "OTAManager";

  /**
   * Static entry that lets the receiver, and other callers, start loadTasks with a chosen mode on
   * a given service instance.
   */
  public static void triggerLoad(UpdateService updateService, int state) {
    updateService.loadTasks(state);
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means clients cannot bind; the service is only started and driven by
    // broadcasts.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The downloader is initialised with this service before any OtaNetTask builds a download
    // through XDownload.getInstance().
    XDownload.getInstance().init(this, 15, 3, "");
    Logger.t(TAG).e("UpdateService onCreate  : ");
    OtaNetworkManager.getInstance().init(this);
    // One listener is registered for both cellular and Wi-Fi. It only logs, so network changes
    // never start a check by themselves.
    OtaNetworkManager.getInstance().addListener(OtaNetworkManager.cellularType, networkListener);
    OtaNetworkManager.getInstance().addListener(OtaNetworkManager.wifiType, networkListener);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("ACTION_LOAD_UPDATE");
    // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
    // deliver ACTION_LOAD_UPDATE to it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(updateReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(updateReceiver, intentFilter);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Undoes onCreate: releases the network manager and unregisters the receiver registered there.
    OtaNetworkManager.getInstance().release();
    unregisterReceiver(updateReceiver);
  }

  /**
   * Created with the service object, before onCreate registers it, so it already exists when
   * registerReceiver runs.
   */
  public BroadcastReceiver updateReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          Logger.t(TAG).e("LocalBroadcastManager onreceiver  : ");
          // Every broadcast with this action starts checks in mode 1, which ignores whether the
          // network is metered.
          if ("ACTION_LOAD_UPDATE".equals(intent.getAction())) {
            triggerLoad(UpdateService.this, 1);
          }
        }
      };

  public final OtaNetworkManager.OtaListener networkListener =
      new OtaNetworkManager.OtaListener() {
        @Override
        public void onNetworkAvailable(int type, Network network) {

          Logger.t(TAG).e("NetMonitor onAvailable  : ");
        }

        @Override
        public void onNetworkLost(int type, Network network) {
        }
      };

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // Keeps Service's default start behavior; start intents carry no work, and checks come only
    // from the broadcast.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * type is the check mode handed to runTask, not an OTA task type. Each capacity index i becomes
   * task type i + 1, e.g. caps [0, 1] start tasks of type 1 and 2. Each task gets its own
   * OtaNetTask and runs on its own pool thread.
   */
  public final void loadTasks(int type) {
    List<Integer> caps = CapacityUtil.toTypeList(OtaCloudManager.getInstance().getOtaCapacity());

    // The list is wrapped in a one-element array, so the log shows nested brackets, e.g. "[[0,
    // 1]]".
    Logger.t(TAG).e(type + " caps:" + Arrays.toString(new List[] {caps}));

    for (Integer cap : caps) {
      int taskType = cap + 1;
      OtaNetTask otaNetTask = new OtaNetTask(taskType);
      ThreadPoolUtil.execute(() -> runTask(type, otaNetTask));
    }
  }

  // type 1 always checks; type 2 checks only when the network is not metered
  private void runTask(int type, OtaNetTask otaNetTask) {
    try {
      // Each pool thread waits half a second before checking. An interrupt during the wait is
      // rethrown unchecked and ends that task with no check.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    // A mode other than 1 or 2 skips the check entirely.
    if (type == 1) {
      otaNetTask.checkVersion();
    } else if (type == 2) {
      if (!NetworkUtil.isMetered(this)) {
        otaNetTask.checkVersion();
      }
    }
  }
}
