package com.pelveren.lercenker.common.entity;

import com.pelveren.open.link.LinkCode;

import java.util.Objects;

/**
 * A camera work mode (LinkCode.WorkMode, or a sub mode such as 1016 time-lapse video or 2001 timed
 * photo). parent is the top mode a sub mode belongs to, -1 for a top mode.
 */
public class WorkMode {

    private int mode;
    private int parent;

    /**
     * Video recording, the camera's default mode.
     */
    public WorkMode() {
        this(LinkCode.WorkMode.LINK_WORKMODE_VIDEO, -1);
    }

    public WorkMode(int mode, int parent) {
        this.mode = mode;
        this.parent = parent;
    }

    public int getMode() {
        return mode;
    }

    public int getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WorkMode)) {
            return false;
        }
        WorkMode other = (WorkMode) o;
        return mode == other.mode && parent == other.parent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, parent);
    }

    @Override
    public String toString() {
        return "WorkMode{mode=" + mode + ", parent=" + parent + "}";
    }
}
