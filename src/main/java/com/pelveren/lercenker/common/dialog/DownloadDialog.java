/*
 * Runs a batch of download tasks in a bottom-anchored, full-width dialog that the back key cannot
 * close. show starts every task through the adapter, which reports back through onComplete.
 * onComplete closes the dialog, shows a toast when nothing failed and passes the result to the
 * dismiss listener. Every dismissal, including the one the cancel button triggers, calls
 * cancelAll. mClearRecord is set only by that button and reset by each show, and it tells the
 * adapter whether to clear the tasks' records while cancelling.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.DownloadListAdapter;
import com.pelveren.lercenker.common.entity.DownloadTask;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.WrapLayoutManager;

import java.util.List;

import unnamed.ToastUtil;

public class DownloadDialog extends Dialog implements DownloadListAdapter.OnCompleteListener {

    private volatile boolean mClearRecord = false;

    public interface OnDownloadDialogDismissListener {
        void onDismiss(boolean hasError);
    }

    private RecyclerView                    mListView;
    private DownloadListAdapter             mAdapter;
    private OnDownloadDialogDismissListener mOnDismissListener = null;
    private AppCompatTextView               mBtnPause;
    private AppCompatTextView               mBtnCancel;


    public DownloadDialog(Context context) {
        super(context, R.style.ThemePopWindow);
        setCancelable(false);
        mAdapter = new DownloadListAdapter(getContext());
        mAdapter.setOnCompleteListener(this);
    }

    public void cancelAll() {
        if (mAdapter != null) {
            // This also runs after a normal finish, because onComplete dismisses the dialog and
            // the dismiss listener calls here.
            mAdapter.cancelAll(mClearRecord);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onComplete(boolean hasError) {
        // The check skips dismissing a dialog that is already closed, as onComplete can also
        // arrive after the cancel button has dismissed it.
        if (isShowing()) {
            dismiss();
        }
        if (!hasError) {
            ToastUtil.showToast(getContext().getString(R.string.download_completed));
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(hasError);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download, null, false);
        mListView = layout.findViewById(R.id.recycler_file_download_list);
        mBtnPause = layout.findViewById(R.id.btn_file_download_pause);
        mBtnCancel = layout.findViewById(R.id.btn_file_download_cancel);
        mBtnPause.setOnClickListener(clickListener);
        mBtnCancel.setOnClickListener(clickListener);
        setContentView(layout);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // MATCH_PARENT width and WRAP_CONTENT height make the sheet span the screen and grow only
        // as tall as its rows.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView.setLayoutManager(new WrapLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mListView.setAdapter(mAdapter);

        // Cancel and dismiss both lead to cancelAll; since setCancelable(false) blocks the back
        // key, dismissal is the usual path.
        setOnCancelListener(onCancelListener);
        setOnDismissListener(onDismissListener);
    }

    public void setData(List<DownloadTask> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This is called from onComplete, which the adapter also reaches once the cancel button has
     * stopped the downloads (with true).
     */
    public void setOnDialogDismissListener(OnDownloadDialogDismissListener listener) {
        mOnDismissListener = listener;
    }

    private OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelAll();
        }
    };

    private OnDismissListener onDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            cancelAll();
        }
    };

    @Override
    public void show() {
        super.show();
        // The labels follow the task count, so setData must come before show, and the buttons
        // exist here because super.show runs onCreate first. Exactly one task gets the
        // single-pause and plain cancel texts; any other count, zero included, gets the all-tasks
        // texts.
        if (mAdapter.getItemCount() == 1) {
            mBtnPause.setText(getContext().getString(R.string.download_single_pause));
            mBtnCancel.setText(getContext().getString(R.string.cancel));
        } else {
            mBtnPause.setText(getContext().getString(R.string.download_all_pause));
            mBtnCancel.setText(getContext().getString(R.string.download_all_cancel));
        }
        // Reset before starting, so a cancel from an earlier show does not make a later plain
        // dismissal clear records.
        mClearRecord = false;
        mAdapter.startAll();
    }

    private AntiShakeClickListener clickListener = new AntiShakeClickListener() {

        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_file_download_pause:
                    // Pausing leaves the dialog open and the tasks in the adapter.
                    mAdapter.pauseAll();
                    break;
                case R.id.btn_file_download_cancel:
                    // Set before dismiss so that the cancelAll reached through the dismiss
                    // listener passes true.
                    mClearRecord = true;
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
