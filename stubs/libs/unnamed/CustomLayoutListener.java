// Stand-in for the picker library's custom-layout listener (Android-PickerView's
// com.bigkoo.pickerview.listener.CustomListener, not served here): called with the inflated custom
// layout so the caller can bind its title and buttons.
package unnamed;

import android.view.View;

public interface CustomLayoutListener {
    void customLayout(View v);
}
