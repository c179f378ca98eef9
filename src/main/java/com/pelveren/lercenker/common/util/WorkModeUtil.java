package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.common.entity.WorkMode;

/**
 * The camera's work modes. Top modes follow LinkCode.WorkMode (0 photo, 1 video, 2 playback);
 * 1016 (time-lapse video) and 2001 (timed photo) are sub modes of video and photo.
 */
public class WorkModeUtil {

    public static final WorkMode PHOTO_MODE = new WorkMode(0, -1);
    public static final WorkMode RECORDING_MODE = new WorkMode(1, -1);
    public static final WorkMode PLAYBACK_MODE = new WorkMode(2, -1);
    public static final WorkMode TIME_LAPSE_MODE = new WorkMode(1016, 1);
    public static final WorkMode TIMED_PHOTO_MODE = new WorkMode(2001, 0);

    /**
     * An unknown mode is taken as a top mode of its own.
     */
    public static WorkMode getWorkMode(int mode) {
        switch (mode) {
            case 0:
                return PHOTO_MODE;
            case 1:
                return RECORDING_MODE;
            case 2:
                return PLAYBACK_MODE;
            case 1016:
                return TIME_LAPSE_MODE;
            case 2001:
                return TIMED_PHOTO_MODE;
            default:
                return new WorkMode(mode, -1);
        }
    }
}
