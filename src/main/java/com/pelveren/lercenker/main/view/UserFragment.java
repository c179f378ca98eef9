/*
 * Loads a bundled user-agreement page into the inherited WebView, choosing the asset by the stored
 * language setting.
 */
package com.pelveren.lercenker.main.view;

import com.pelveren.lercenker.base.BaseWebFragment;
import com.pelveren.lercenker.common.util.MultiLanguageUtil;

public class UserFragment extends BaseWebFragment {
    @Override
    public void loadUrl() {
        String index="";
        // A setting of 3 selects the "-hant" page; any other value selects the English one.
        if(MultiLanguageUtil.getInstance().getLanguageSetting()==3){
            index="file:///android_asset/useragreement-hant.html";
        }else{
            index="file:///android_asset/useragreement-en.html";
        }
        mWebView.loadUrl(index);
    }
}
