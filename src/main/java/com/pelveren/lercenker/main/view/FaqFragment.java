/*
 * Shows the FAQ in a web view with a fixed title, loading a bundled asset page chosen by the
 * language setting.
 */
package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.R;
import com.pelveren.lercenker.base.BaseWebFragment;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;

public class FaqFragment extends BaseWebFragment {

  @Override public void setTitle(String title) {
    mTitleTV.setText(getString(R.string.setting_menu_item_title_faq));
  }

  @Override public void loadUrl() {
    String CHINESE_HANT = "file:///android_asset/LercenkerFAQ_Hant.html";
    String ENGLISH = "file:///android_asset/LercenkerFAQ_En.html";
    // Only language setting 3 picks the _Hant page; every other value loads the English page.
    String url = (MultiLanguageUtil.getInstance().getLanguageSetting() == 3)
        ? CHINESE_HANT : ENGLISH;
    mWebView.loadUrl(url);

  }
}
