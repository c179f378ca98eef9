// Stand-in for the picker library's time picker (Android-PickerView's
// com.bigkoo.pickerview.view.TimePickerView, not served here): a dialog with a title, a wheel (a
// platform NumberPicker) for each shown field of year, month, day, hours, minutes, seconds, and
// cancel / submit buttons. Submit reports the picked time, kept within the range date.
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class TimePickerView {

    // Calendar fields of the six wheels, in type order, with their ranges.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final TimePickerBuilder mBuilder;
    private final Dialog mDialog;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private Calendar mDate = Calendar.getInstance();

    TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
        mDialog = new Dialog(builder.context);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(builder.context);
        title.setTag("title");
        title.setGravity(Gravity.CENTER);
        title.setText(builder.titleText);
        root.addView(title);

        LinearLayout wheels = new LinearLayout(builder.context);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setTag("wheel_" + i);
            wheel.setMinValue(MIN[i]);
            wheel.setMaxValue(MAX[i]);
            wheel.setFormatter(value -> String.format(java.util.Locale.US, "%02d", value));
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mWheels[i] = wheel;
            wheels.addView(wheel);
        }
        root.addView(wheels);

        LinearLayout buttons = new LinearLayout(builder.context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(builder.context);
        cancel.setTag("cancel");
        cancel.setText(builder.cancelText != null ? builder.cancelText : builder.context.getString(android.R.string.cancel));
        cancel.setOnClickListener(v -> mDialog.dismiss());
        Button submit = new Button(builder.context);
        submit.setTag("submit");
        submit.setText(builder.submitText != null ? builder.submitText : builder.context.getString(android.R.string.ok));
        submit.setOnClickListener(v -> {
            mDialog.dismiss();
            if (mBuilder.selectListener != null) {
                mBuilder.selectListener.onTimeSelect(pickedTime().getTime(), v);
            }
        });
        buttons.addView(cancel);
        buttons.addView(submit);
        root.addView(buttons);

        mDialog.setContentView(root);
    }

    /**
     * Puts the wheels at date.
     */
    public void setDate(Calendar date) {
        mDate = (Calendar) (date == null ? Calendar.getInstance() : date).clone();
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null) {
                int value = mDate.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                mWheels[i].setValue(value);
            }
        }
    }

    public void show() {
        mDialog.show();
    }

    private Calendar pickedTime() {
        Calendar picked = (Calendar) mDate.clone();
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null) {
                int value = mWheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                picked.set(FIELDS[i], value);
            }
        }
        if (mBuilder.startDate != null && picked.before(mBuilder.startDate)) {
            picked = (Calendar) mBuilder.startDate.clone();
        }
        if (mBuilder.endDate != null && picked.after(mBuilder.endDate)) {
            picked = (Calendar) mBuilder.endDate.clone();
        }
        return picked;
    }
}
