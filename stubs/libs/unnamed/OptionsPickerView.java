// Stand-in for the picker library's options picker (Android-PickerView's
// com.bigkoo.pickerview.view.OptionsPickerView, not served here): a dialog with one wheel (a
// platform NumberPicker) showing the options; returnData() reports the option on the wheel.
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker mWheel;
    private final View mContent;
    private List<T> mItems = new ArrayList<>();
    private OnDismissListener mOnDismissListener;

    OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);
        // The builder's visible item count is never applied to this wheel, unlike the library's
        // picker.
        mWheel = new NumberPicker(builder.context);
        mWheel.setWrapSelectorWheel(false);
        mWheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setTag("options_wheel");

        if (builder.layoutRes != 0) {
            mContent = LayoutInflater.from(builder.context).inflate(builder.layoutRes, null);
            // The library finds the wheel's place by view id. This stub looks it up by tag and
            // falls back to the layout's root.
            View holder = mContent.findViewWithTag("optionspicker");
            ViewGroup parent = holder instanceof ViewGroup ? (ViewGroup) holder : (ViewGroup) mContent;
            parent.addView(mWheel, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (builder.customLayoutListener != null) {
                builder.customLayoutListener.customLayout(mContent);
            }
        } else {
            LinearLayout layout = new LinearLayout(builder.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(mWheel);
            LinearLayout buttons = new LinearLayout(builder.context);
            buttons.setGravity(Gravity.END);
            Button cancel = new Button(builder.context);
            cancel.setText(android.R.string.cancel);
            cancel.setTag("cancel");
            cancel.setOnClickListener(v -> dismiss());
            Button submit = new Button(builder.context);
            submit.setText(android.R.string.ok);
            submit.setTag("submit");
            // OK here only reports the choice and leaves the dialog open, unlike the library's
            // submit button, which also dismisses it.
            submit.setOnClickListener(v -> returnData());
            buttons.addView(cancel);
            buttons.addView(submit);
            layout.addView(buttons);
            mContent = layout;
        }
        mDialog.setContentView(mContent);
        mDialog.setOnDismissListener(d -> {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss(this);
            }
        });
    }

    public void setPicker(List<T> items) {
        mItems = items == null ? new ArrayList<>() : new ArrayList<>(items);
        String[] labels = new String[Math.max(1, mItems.size())];
        labels[0] = "";
        for (int i = 0; i < mItems.size(); i++) {
            T item = mItems.get(i);
            labels[i] = item == null ? "" : item.toString();
        }
        // The labels must not be shorter than the range while it changes.
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(labels.length - 1);
        mWheel.setDisplayedValues(labels);
    }

    public void setSelectOptions(int option) {
        if (option >= mWheel.getMinValue() && option <= mWheel.getMaxValue()) {
            mWheel.setValue(option);
        }
    }

    /**
     * Reports the option on the wheel to the select listener.
     */
    public void returnData() {
        if (mBuilder.selectListener != null && !mItems.isEmpty()) {
            // Only the one wheel's index is reported, and options2 and options3 are always 0,
            // since there are no linked wheels.
            mBuilder.selectListener.onOptionsSelect(mWheel.getValue(), 0, 0, mContent);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss(Object o);
    }
}
