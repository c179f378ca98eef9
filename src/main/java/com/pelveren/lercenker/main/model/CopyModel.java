/*
 * Singleton that starts a file copy on the device through RxLinkSDK, then polls its progress once
 * a second on a Handler and pushes the values to a single TaskListener. startCopy resets the
 * failure counter and, on success, calls qrySchedule to begin polling. Polling stops when progress
 * reaches 100 or when removeCallback is called. Results come back on the main thread through
 * RxHelper.schedulersIO2Main.
 */
package com.pelveren.lercenker.main.model;

import android.os.Handler;
import android.text.TextUtils;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.base.LinkSdkResultStateObserver;
import com.pelveren.lercenker.common.util.RxHelper;
import com.pelveren.lercenker.excption.LinkSdkException;
import com.pelveren.lercenker.model.RxLinkSDK;

public class CopyModel {
    /**
     * Number of failed progress queries that are tolerated before onError is reported.
     */
    private static final int MAX_COUNT = 5;
    private static CopyModel mCopyModel;
    /**
     * new Handler() binds to the looper of the thread that first calls getInstance, so that thread
     * needs a looper and it runs every poll.
     */
    private Handler mHandler = new Handler();
    /**
     * Reset only in startCopy, so failures count across every poll of one copy.
     */
    private int copyProgressOnFailCount = 0;
    private TaskListener mTaskListener;

    // Polls the copy progress once per second until it reaches 100
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            qryScheduleInternal();
            // The repost happens before the asynchronous query result arrives, so the stop in
            // onSuccess has to cancel this pending post.
            mHandler.postDelayed(this, 1000);
        }
    };

    public static CopyModel getInstance() {
        if (mCopyModel == null) {
            synchronized (CopyModel.class) {
                if (mCopyModel == null) {
                    mCopyModel = new CopyModel();
                }
            }
        }
        return mCopyModel;
    }

    private void qryScheduleInternal() {
        try {
            RxLinkSDK.getFileCopyProgress().compose(RxHelper.schedulersIO2Main()).subscribe(new LinkSdkResultStateObserver() {
                @Override
                public void onSuccess(Integer result) {
                    // At 100 the poll step has already reposted itself; removeCallbacks drops that
                    // pending post and ends the loop.
                    if (result == 100) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                    // Only values from 1 to 100 reach the listener; 0 and out-of-range values are
                    // dropped without notice.
                    if (result > 0 && result <= 100) {
                        if (null != mTaskListener) {
                            mTaskListener.onProgress(result);
                        }
                    }
                }

                @Override
                public void onFail(LinkSdkException e) {
                    Logger.e("Lercenker", "\u6587\u4ef6\u62f7\u8d1d\u67e5\u8be2\u5931\u8d25 onFail" + e.getCode());
                    // Counter trace: the first five failures only raise the count from 0 to 5.
                    // From the sixth failure on, each one reports onError, and polling keeps
                    // running in both cases.
                    if (copyProgressOnFailCount < MAX_COUNT) {
                        copyProgressOnFailCount += 1;
                    } else if (null != mTaskListener) {
                        mTaskListener.onError(e.getCode());
                    }
                }

                @Override
                public void onState(Integer errorId) {
                    Logger.e("Lercenker", "\u6587\u4ef6\u62f7\u8d1d\u67e5\u8be2\u5931\u8d25 " + errorId);
                    if (null != mTaskListener) {
                        mTaskListener.onError(errorId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call posts the poller again. Two calls without removeCallback in between start two
     * chains that each repost themselves, and one removeCallbacks clears both.
     */
    public void qrySchedule() {
        mHandler.post(mRunnable);
    }

    /**
     * Only drops the static reference. Pending polls and the listener stay with the old object,
     * and the next getInstance builds a new one.
     */
    public void release() {
        if (mCopyModel != null) {
            mCopyModel = null;
        }
    }

    public void removeCallback() {
        mHandler.removeCallbacks(mRunnable);
    }

    public void setTaskListener(TaskListener mTaskListener) {
        this.mTaskListener = mTaskListener;
    }

    /**
     * A null or empty command does nothing, but the failure counter is still reset.
     */
    public void startCopy(String cmd) {
        copyProgressOnFailCount = 0;
        if (!TextUtils.isEmpty(cmd)) {
            RxLinkSDK.copyFile(cmd).compose(RxHelper.schedulersIO2Main()).subscribe(new LinkSdkResultStateObserver() {
                @Override
                public void onSuccess(Integer result) {
                    Logger.d("Lercenker", "Success " + cmd);
                    // Polling begins only after the copy command succeeds; a failure or state
                    // result only logs.
                    qrySchedule();
                }

                @Override
                public void onFail(LinkSdkException e) {
                    Logger.e("Lercenker", "\u6587\u4ef6\u62f7\u8d1d\u64cd\u4f5c\u5931\u8d25 " + e);
                }

                @Override
                public void onState(Integer errorId) {
                    Logger.d("Lercenker", "startCopy State " + errorId);
                }
            });
        }
    }

    public interface TaskListener {
        void onProgress(int currentProgress);

        void onError(int errorId);
    }
}
