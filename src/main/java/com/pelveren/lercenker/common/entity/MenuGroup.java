package com.pelveren.lercenker.common.entity;

/**
 * A group row of the settings menu.
 */
public class MenuGroup {

    public enum GroupType {
        VIDEO, PHOTO, QUALITY, DEVICE, VERSION
    }

    public GroupType groupType;

    /**
     * true: the group is folded (down arrow); false: its rows show (up arrow).
     */
    public boolean rightAnimStatus = false;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
