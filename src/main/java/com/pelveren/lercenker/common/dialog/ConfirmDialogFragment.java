/*
 * Builds an alert dialog that asks to confirm a delete. Cancel only closes it, and ok calls the
 * listener given to setOnConfirmListener, if there is one. The listener sits in a plain field, so
 * a recreated fragment starts without one until it is set again.
 */
package com.pelveren.lercenker.common.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.pelveren.lercenker.R;

/**
 * Asks to confirm a delete, with cancel and ok.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Null until setOnConfirmListener is called. With no listener, ok just closes the dialog.
     */
    private OnConfirmListener mOnConfirmListener;

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.dialog_confirm_message_delete)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    if (mOnConfirmListener != null) {
                        mOnConfirmListener.onConfirm();
                    }
                })
                .create();
    }
}
