/*
 * Pairs a LinkMenu with two display flags for a settings row. Both flags start true, so a new row
 * is clickable and shows its right tag until a setter turns them off.
 */
package com.pelveren.lercenker.common.entity;

import com.pelveren.open.link.LinkMenu;

/**
 * A row of the settings menu: one camera setting.
 */
public class MenuChild {

    private LinkMenu menu;
    private boolean canClick = true;
    private boolean hasRightTag = true;

    public LinkMenu getMenu() {
        return menu;
    }

    public void setMenu(LinkMenu menu) {
        this.menu = menu;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public boolean hasRightTag() {
        return hasRightTag;
    }

    public void setHasRightTag(boolean hasRightTag) {
        this.hasRightTag = hasRightTag;
    }
}
