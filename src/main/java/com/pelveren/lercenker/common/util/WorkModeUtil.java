package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.common.entity.WorkMode;
import com.pelveren.open.link.LinkCode;

/**
 * The camera's work modes. Top modes follow LinkCode.WorkMode (0 photo, 1 video, 2 playback);
 * 1016 (time-lapse video) and 2001 (timed photo) are sub modes of video and photo.
 */
public class WorkModeUtil {

    public static final WorkMode PHOTO_MODE = new WorkMode(LinkCode.WorkMode.LINK_WORKMODE_PHOTO, -1);
    public static final WorkMode RECORDING_MODE = new WorkMode(LinkCode.WorkMode.LINK_WORKMODE_VIDEO, -1);
    public static final WorkMode PLAYBACK_MODE = new WorkMode(LinkCode.WorkMode.LINK_WORKMODE_PLAYBACK, -1);
    public static final WorkMode TIME_LAPSE_MODE = new WorkMode(LinkCode.Command.LINK_CMD_TIMELAPSE_REC, LinkCode.WorkMode.LINK_WORKMODE_VIDEO);
    public static final WorkMode TIMED_PHOTO_MODE = new WorkMode(LinkCode.Command.LINK_CMD_TIMER_PHOTO, LinkCode.WorkMode.LINK_WORKMODE_PHOTO);

    /**
     * An unknown mode is taken as a top mode of its own.
     */
    public static WorkMode getWorkMode(int mode) {
        switch (mode) {
            case LinkCode.WorkMode.LINK_WORKMODE_PHOTO:
                return PHOTO_MODE;
            case LinkCode.WorkMode.LINK_WORKMODE_VIDEO:
                return RECORDING_MODE;
            case LinkCode.WorkMode.LINK_WORKMODE_PLAYBACK:
                return PLAYBACK_MODE;
            case LinkCode.Command.LINK_CMD_TIMELAPSE_REC:
                return TIME_LAPSE_MODE;
            case LinkCode.Command.LINK_CMD_TIMER_PHOTO:
                return TIMED_PHOTO_MODE;
            default:
                return new WorkMode(mode, -1);
        }
    }
}
