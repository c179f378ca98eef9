/*
 * Contract whose view shows an update dialog, forced or optional, and receives permission results;
 * the presenter declares nothing.
 */
package com.pelveren.lercenker.main.contract;

public interface Home {
    interface View {
        void showUpdateDialog(boolean isUpgradeForce);

        void permissionResult(String type);
    }

    interface Presenter {
    }
}
