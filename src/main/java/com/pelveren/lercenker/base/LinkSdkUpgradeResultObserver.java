package com.pelveren.lercenker.base;

import com.pelveren.open.link.LinkCode;

/**
 * A LinkSdkResultStateObserver for commands after which the camera may change its menu set:
 * the code LINK_ERR_MENU_UPGRADE ("menu in upgrade") goes to upgrade(), where the menu is read again.
 */
public abstract class LinkSdkUpgradeResultObserver extends LinkSdkResultStateObserver {

    @Override
    public void onComplete() {
        if (data != null && data.getCode() == LinkCode.ErrorCode.LINK_ERR_MENU_UPGRADE) {
            cancelLoading();
            upgrade();
            return;
        }
        super.onComplete();
    }

    /**
     * The camera changed its menu set: read it again.
     */
    public abstract void upgrade();
}
