/*
 * Keeps one non-cancelable loading dialog per Context in a process-wide singleton and tracks which
 * one show and cancel act on. init creates or reuses the dialog for a Context and makes it
 * current, so it must come before show. release cancels and forgets one Context's dialog, and
 * clear does the same for all of them.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelveren.lercenker.R;

import java.util.HashMap;
import java.util.Map;

public class LoadingDialog {


    private volatile static LoadingDialog mInstance;
    private static Dialog mCurrentDialog;
    /**
     * Each entry keeps its Context referenced until release or clear removes it.
     */
    private HashMap<Context, Dialog> mWindowCache;
    private final static Object DIALOG_LOCK = new Object();


    private LoadingDialog() {
        mWindowCache = new HashMap<>();
    }

    private Dialog createNewDialog(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null, false);
        Dialog newDialog = new Dialog(context, R.style.Theme_Dialog_Loading);
        newDialog.setCancelable(false);
        newDialog.setContentView(layout);
        newDialog.setCanceledOnTouchOutside(false);
        return newDialog;
    }


    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock ensures only one gets created.
     */
    public static LoadingDialog getInstance() {
        if (mInstance == null) {
            synchronized (LoadingDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoadingDialog();
                }
            }
        }
        return mInstance;
    }


    public void cancel() {
        synchronized (DIALOG_LOCK) {
            if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                mCurrentDialog.cancel();
            }
        }
    }

    public void clear() {
        for (Map.Entry<Context, Dialog> entry : mWindowCache.entrySet()) {
            Dialog dialog = entry.getValue();
            if (dialog != null) {
                dialog.cancel();
            }
        }
        mWindowCache.clear();
        mCurrentDialog = null;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        Dialog dialog = mWindowCache.get(context);
        if (dialog == null) {
            dialog = createNewDialog(context);
            mWindowCache.put(context, dialog);
        }
        synchronized (DIALOG_LOCK) {
            mCurrentDialog = dialog;
        }
    }

    public void release(Context context) {
        if (context == null) {
            return;
        }
        Dialog dialog = mWindowCache.get(context);
        if (dialog != null) {
            dialog.cancel();
            synchronized (DIALOG_LOCK) {
                // The current dialog is cleared only if it belongs to this Context, so releasing
                // another screen leaves the active one in place.
                if (mCurrentDialog != null && mCurrentDialog == dialog) {
                    mCurrentDialog = null;
                }
            }
        }
        mWindowCache.remove(context);
    }



    public void show() {
        synchronized (DIALOG_LOCK) {
            // A dialog that is already visible is not shown again, so repeated show calls do
            // nothing extra.
            if (mCurrentDialog != null && !mCurrentDialog.isShowing()) {
                mCurrentDialog.show();
            }
        }
    }
}
