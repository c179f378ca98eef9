/*
 * Shows a percentage progress bar with a title line in a dialog whose view is built in the
 * constructor. setProgress hands each value to a Handler, which updates the bar and the percent
 * text. Values sent while the dialog is not started are dropped, since onStart and onStop toggle
 * mHasStarted.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelveren.lercenker.R;

/**
 * 百分比彈出的條
 */
public class ProgressDialog extends Dialog {
    private ProgressBar mProgress;
    private TextView mPercentageTv;
    private Context mContext;
    private DialogHandler mHandler;
    private boolean mHasStarted;
    private TextView mDisPlayTv = null;

    /**
     * Created in initView with no Looper argument, so it binds to the thread that builds the
     * dialog, and updates reach the views on that thread whichever thread calls setProgress.
     */
    private class DialogHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mProgress.setProgress(msg.what);
            // Example: a progress of 42 sets the bar to 42 and the text to "42%".
            mPercentageTv.setText(String.format("%d", msg.what) + "%");

        }
    }

    public ProgressDialog(@NonNull Context context) {
        this(context,0);
    }

    protected ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        // 设置整个页面显示进度条
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        mPercentageTv = view.findViewById(R.id.dialog_percentage_tv);
        mProgress = view.findViewById(R.id.water_progress);
        mDisPlayTv = view.findViewById(R.id.dialog_dis_tv);
        // The content is added in the constructor, so setTitle and setProgress have their views
        // before the first show.
        addContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler = new DialogHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mHasStarted = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHasStarted = false;
    }



    public void setProgress(int progress){
        if(mHasStarted){
            Message message = mHandler.obtainMessage();
            message.what = progress;
            mHandler.sendMessage(message);
        }
    }

    public void setTitle(String title){
        if(mDisPlayTv != null){
            mDisPlayTv.setText(title);
        }

    }
}
