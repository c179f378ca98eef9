/*
 * Gives an alert dialog a fixed Cancel and OK pair whose clicks come back to this class and go on
 * to the confirm or cancel callback. The constructor installs both buttons with this as their
 * listener. The icon and Message forms of setButton are overridden to do nothing, so only the
 * text-and-listener form can replace a button.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;

public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private OnConfirmListener mOnConfirmListener;

    private OnCancelListener mOnCancelListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        super.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
        super.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void hideButtons() {
        // getButton only has buttons once the dialog has been created, so call this after show.
        super.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.INVISIBLE);
        super.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // AlertDialog closes itself after either button runs this, so a missing listener just
        // means the click only closes the dialog.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm();
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (mOnCancelListener != null) {
                mOnCancelListener.onCancel();
            }
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    /**
     * Ignored, so an icon or Message cannot replace the buttons set up in the constructor.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, Drawable icon, DialogInterface.OnClickListener listener) {
    }

    @Override
    public void setButton(int whichButton, CharSequence text, Message msg) {
    }

    /**
     * This form stays working; PolicyDialog uses it to relabel both buttons while keeping this
     * class as their listener.
     */
    @Override
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        super.setButton(whichButton, text, listener);
    }

    /**
     * ConfirmDialog自己不使用setOnDismissListener
     * 使用cancel和confirm的回调
     *
     * @param listener 参数
     */
    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
