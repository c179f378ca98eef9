/*
 * Contract pairing a presenter, which starts a connection from a Context, with view callbacks for
 * connect success or failure, OTA state and progress, and a copy prompt.
 */
package com.pelveren.lercenker.main.contract;

import android.content.Context;

public interface Connection {
    interface View {
        void sendBinState(int otaState, String fileName);

        void updateOtaState(int state);

        void showUpdateProgress(int progress, int remaining);

        void connectDVRSuccess();

        void showCopyDialog();

        void connectDVRFail();
    }

    interface Presenter {
        void connect(Context context);
    }
}
