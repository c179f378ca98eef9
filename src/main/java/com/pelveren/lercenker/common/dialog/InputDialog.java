/*
 * Builds an AlertDialog holding one single-line text field, padded 20 dp on each side, with cancel
 * and OK buttons that both just close it. setEditDefault fills the field and moves the cursor to
 * its end, and getEditContext reads the text back.
 */
package com.pelveren.lercenker.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.common.util.UnitConverter;

/**
 * A dialog with one line of text input, OK and cancel. Callers replace the OK button's click
 * listener after show() to check the input before closing.
 */
public class InputDialog extends AlertDialog {

    private final EditText mEditText;

    public InputDialog(@NonNull Context context) {
        super(context);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        // The plain text class together with setSingleLine keeps line breaks out of the value.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        FrameLayout container = new FrameLayout(context);
        int padding = UnitConverter.dp2px(context, 20);
        container.setPadding(padding, 0, padding, 0);
        container.addView(mEditText);
        setView(container);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                (dialog, which) -> dismiss());
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
                (dialog, which) -> dismiss());
    }

    public void setEditDefault(String text) {
        // null shows as an empty field, so the selection set next always gets a valid length.
        mEditText.setText(text == null ? "" : text);
        mEditText.setSelection(mEditText.getText().length());
    }

    public String getEditContext() {
        return mEditText.getText().toString();
    }
}
