// Stand-in for the picker library's options picker builder (Android-PickerView's
// com.bigkoo.pickerview.builder.OptionsPickerBuilder, not served here). Builds an
// OptionsPickerView: a dialog with one wheel (a platform NumberPicker) of options.
package unnamed;

import android.content.Context;
import android.view.View;

public class OptionsPickerBuilder {

    final Context context;
    final OnOptionsSelectListener selectListener;
    int layoutRes;
    CustomLayoutListener customLayoutListener;
    int itemVisibleCount = 5;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    /**
     * A layout of the caller's own: the wheel goes into its view tagged "optionspicker" (or at its
     * end); the caller binds the rest in customLayout.
     */
    public OptionsPickerBuilder setLayoutRes(int res, CustomLayoutListener listener) {
        this.layoutRes = res;
        this.customLayoutListener = listener;
        return this;
    }

    public OptionsPickerBuilder setItemVisibleCount(int count) {
        this.itemVisibleCount = count;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }
}
