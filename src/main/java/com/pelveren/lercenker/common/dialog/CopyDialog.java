/*
 * Registers itself as CopyModel's task listener in show() and walks mData by index. copyCurrent
 * either starts a copy by id or only polls, and onProgress moves on when a file reaches 100.
 * onError logs the failure, stops polling, shows a toast and ends the run. complete() dismisses
 * the dialog if it is showing and runs the callback at most once. release() cuts the dialog off
 * from CopyModel for good.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelveren.android.base.logger.Logger;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.entity.CopyFileInfo;
import com.pelveren.lercenker.main.model.CopyModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtil;

/**
 * Shows a camera-side copy file by file. Each file with an id is copied with CopyModel, then its
 * progress is polled to 100; a file without an id is a copy already running on the camera, whose
 * progress is only polled. When the last file is done (or the copy fails) the dialog closes and
 * the complete callback runs.
 */
public class CopyDialog extends Dialog implements CopyModel.TaskListener {
    private static final String TAG = "CopyDialog";

    private final TextView mCountTv;
    private final TextView mNameTv;
    private final TextView mPercentTv;
    private final ProgressBar mProgressBar;
    private final List<CopyFileInfo> mData = new ArrayList<>();
    /**
     * Index into mData of the file in progress. Reaching mData.size() means every file is done.
     */
    private int mIndex = 0;
    private CompleteCallback mCompleteCallback;
    /**
     * Never reset, so after release() the progress and error callbacks stay no-ops even if the
     * dialog is shown again.
     */
    private boolean mReleased = false;

    public CopyDialog(@NonNull Context context) {
        super(context, R.style.Theme_Dialog_Copy);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_copy, null);
        mCountTv = view.findViewById(R.id.copy_count_tv);
        mNameTv = view.findViewById(R.id.copy_name_tv);
        mPercentTv = view.findViewById(R.id.copy_percent_tv);
        mProgressBar = view.findViewById(R.id.copy_progress);
        setContentView(view);
        setTitle(R.string.copy_title);
        // a long translation wraps instead of being cut
        ((TextView) findViewById(android.R.id.title)).setSingleLine(false);
        setCancelable(false);
    }

    /**
     * Copies the entries, so later changes to the caller's list don't reach the dialog. null gives
     * an empty list, and show() then completes at once.
     */
    public void setData(List<CopyFileInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void setCompleteCallback(CompleteCallback callback) {
        mCompleteCallback = callback;
    }

    @Override
    public void show() {
        super.show();
        mIndex = 0;
        CopyModel.getInstance().setTaskListener(this);
        copyCurrent();
    }

    private void copyCurrent() {
        // Handles both an empty list and the step past the last file. With 3 files, once index 2
        // reports 100, mIndex becomes 3 and complete() runs.
        if (mIndex >= mData.size()) {
            complete();
            return;
        }
        CopyFileInfo info = mData.get(mIndex);
        mCountTv.setText((mIndex + 1) + "/" + mData.size());
        mNameTv.setText(info.getName());
        showProgress(info.getProgress());
        // A null or empty id marks a copy already running on the camera, so only its progress is
        // queried.
        if (TextUtils.isEmpty(info.getExtra())) {
            CopyModel.getInstance().qrySchedule();
        } else {
            CopyModel.getInstance().startCopy(info.getExtra());
        }
    }

    private void showProgress(int progress) {
        mProgressBar.setProgress(progress);
        mPercentTv.setText(progress + "%");
    }

    @Override
    public void onProgress(int currentProgress) {
        if (mReleased || mIndex >= mData.size()) {
            return;
        }
        mData.get(mIndex).setProgress(currentProgress);
        showProgress(currentProgress);
        if (currentProgress >= 100) {
            mIndex++;
            copyCurrent();
        }
    }

    @Override
    public void onError(int errorId) {
        if (mReleased) {
            return;
        }
        Logger.t(TAG).e("copy failed: %d", errorId);
        CopyModel.getInstance().removeCallback();
        ToastUtil.show(getContext().getString(R.string.copy_fail));
        complete();
    }

    private void complete() {
        if (isShowing()) {
            dismiss();
        }
        if (mCompleteCallback != null) {
            // The field is cleared before the call, so a callback that leads back into complete()
            // cannot fire a second time.
            CompleteCallback callback = mCompleteCallback;
            mCompleteCallback = null;
            callback.onComplete();
        }
    }

    /**
     * Stops polling and ignores later results; call when the owner goes away.
     */
    public void release() {
        mReleased = true;
        mCompleteCallback = null;
        CopyModel.getInstance().removeCallback();
        CopyModel.getInstance().release();
    }

    public interface CompleteCallback {
        void onComplete();
    }
}
