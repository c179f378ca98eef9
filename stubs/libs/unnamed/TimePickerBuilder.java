// Stand-in for the picker library's time picker builder (Android-PickerView's
// com.bigkoo.pickerview.builder.TimePickerBuilder, not served here). Builds a TimePickerView: a
// dialog with a wheel (a platform NumberPicker) for each time field the type shows.
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class TimePickerBuilder {

    final Context context;
    final OnTimeSelectListener selectListener;
    String titleText;
    String cancelText;
    String submitText;
    boolean[] type = {true, true, true, false, false, false};
    boolean dialog;
    Calendar startDate;
    Calendar endDate;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    public TimePickerBuilder setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        this.submitText = text;
        return this;
    }

    /**
     * Which wheels show: year, month, day, hours, minutes, seconds.
     */
    public TimePickerBuilder setType(boolean[] type) {
        if (type != null && type.length == 6) {
            this.type = type.clone();
        }
        return this;
    }

    public TimePickerBuilder isDialog(boolean dialog) {
        this.dialog = dialog;
        return this;
    }

    /**
     * The picked time is kept within start..end.
     */
    public TimePickerBuilder setRangeDate(Calendar start, Calendar end) {
        this.startDate = start;
        this.endDate = end;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }
}
