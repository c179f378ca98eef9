/*
 * Shows OTA download tasks in a bottom-anchored, full-width dialog that the back key cannot close,
 * with one button whose meaning changes. When the adapter reports completion, onComplete relabels
 * the button as an error or completed notice and records whether the download succeeded. Pressing
 * the button cancels the tasks unless they succeeded, then empties the task list held by
 * OtaCloudManager and closes the dialog.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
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

import com.pelveren.cloud.ota.OtaCloudManager;
import com.pelveren.cloud.ota.entity.OtaDownloadTask;
import com.pelveren.lercenker.R;
import com.pelveren.lercenker.adapter.OtaDownloadListAdapter;
import com.pelveren.lercenker.common.view.AntiShakeClickListener;
import com.pelveren.lercenker.common.view.WrapLayoutManager;

import java.util.List;

public class OtaDownloadDialog extends Dialog implements OtaDownloadListAdapter.OnCompleteListener {

    private RecyclerView             mListView;
    private OtaDownloadListAdapter   mAdapter;
    private AppCompatTextView        mBtnCancel;
    /**
     * Set only by onComplete: true after a finish without error and false after an error. It stays
     * false until the adapter reports.
     */
    private boolean                  isComplete = false;


    public OtaDownloadDialog(Context context) {
        super(context, R.style.ThemePopWindow);
        setCancelable(false);
        mAdapter = new OtaDownloadListAdapter(getContext());
        mAdapter.setOnCompleteListener(this);
    }

    public void cancelAll() {
        if (mAdapter != null) {
            mAdapter.cancelAll(true);
        }
    }

    @Override
    public void onComplete(boolean isError) {
        // This writes to mBtnCancel, which onCreate sets on the first show.
        isComplete = !isError;
        if(isError){
            mBtnCancel.setText(getContext().getString(R.string.download_error));
        }else{
            mBtnCancel.setText(getContext().getString(R.string.download_completed));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_download_ota, null, false);
        mListView = layout.findViewById(R.id.recycler_file_download_list);
        mBtnCancel = layout.findViewById(R.id.btn_file_download_cancel);
        mBtnCancel.setOnClickListener(clickListener);
        setContentView(layout);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView.setLayoutManager(new WrapLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mListView.setAdapter(mAdapter);
    }

    public void setData(List<OtaDownloadTask> data) {
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void show() {
        super.show();
        // Each show puts back the cancel label, replacing a completed or error text from an
        // earlier round.
        mBtnCancel.setText(getContext().getString(R.string.cancel));
    }

    private AntiShakeClickListener clickListener = new AntiShakeClickListener() {

        @Override
        protected void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.btn_file_download_cancel:
                    // After an error isComplete is false, so the cancel runs then as well; only a
                    // clean finish skips it.
                    if(!isComplete){
                        cancelAll();
                    }
                    // The shared list is emptied on every press, whatever the outcome.
                    OtaCloudManager.getInstance().getOtaDownloadTaskList().clear();
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
