/*
 * Contract for the live preview screen. The presenter loads the menu as an RxJava Observable of
 * LinkResult, switches work mode, toggles picture-in-picture and recording audio, captures while
 * recording, and releases with a Context. The view gets back work mode, battery, resolution,
 * recording time and state, the live stream URL, device key-value states, menu lists and several
 * on/off switches.
 */
package com.pelveren.lercenker.main.contract;

import android.content.Context;

import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.open.link.LinkMenu;
import com.pelveren.open.link.LinkResult;

import io.reactivex.Observable;

import java.util.List;

public interface Preview {
    interface View {
        void updateWorkMode(WorkMode mode);

        void updateBatteryState(int batteryState);

        void updateResolution(String resolution);

        void updateRecordingTime(int timeSeconds);

        void notifyLoadingStateChanged(boolean isLoading);

        void updateRecordingState(boolean recording, boolean withSound);

        void updateVideoBtn(boolean enable);

        void workModeAdapterInit(List<LinkMenu> list);

        void menuFragmentReloadMenu();

        void enableScrollChange(boolean enable);

        void updateMenuList(List<LinkMenu> list);

        void showToast(int resId);

        void updateLiveStream(String url);

        void updateDeviceState(int key, int value);

        void updateTimedPictureState(boolean isEnable);

        void updateMapState(boolean switchResult);

        void updatePIPState(boolean switchResult);

        void updateRecordingAudio(boolean micStatus);

        void updateTFCardState(int state);

        void updateRecordingAnimationState();
    }

    interface Presenter {
        /**
         * The two flags say whether this load is a fresh reload or a further page. The Observable
         * is returned rather than consumed, so the caller subscribes and picks the threads.
         */
        Observable<LinkResult<List<LinkMenu>>> loadMenu(boolean refresh, boolean loadMore);

        void setPIPStyle();

        void changeWorkMode(WorkMode mode);

        void release(Context context);

        void captureWhileRecording();

        void setRecordingAudio();

    }
}
