package com.pelveren.lercenker.main.contract;

import com.pelveren.lercenker.adapter.ExpandableBaseAdapter;
import com.pelveren.lercenker.common.entity.MenuChild;
import com.pelveren.lercenker.common.entity.MenuGroup;
import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.open.link.LinkMenu;

import java.util.List;

/**
 * Contract between the camera settings menu (the preview's drawer) and its presenter.
 */
public interface Menu {
    interface View {
        WorkMode getCurrentWorkMode();

        String getStringByID(int id);

        void initializeMenuAdapter(List<ExpandableBaseAdapter.ItemData<MenuGroup, MenuChild>> menuList);

        void notifyLoadingStateChanged(boolean isOpen);

        /**
         * linkMenu is the setting that changed, or null when only the shown values changed.
         */
        void notifyMenuStateChanged(LinkMenu linkMenu);

        void reLoadMenu();

        void showToast(int messageResId);

        void updateMenuItem(List<LinkMenu> linkMenuList);

        void updateSystemReset();
    }

    interface Presenter {
        void formatStorage(int storageId);

        void setMenuState(LinkMenu menu, int newOptIndex);

        void setWiFiPassphrase(String passphrase);

        void setWiFiSSID(String ssid);

        void systemReset();
    }
}
