/*
 * Serializable description of one camera setting. The full constructor sets every field except
 * order, which stays 0 until setOrder is called. The options list is assigned directly, so later
 * changes to the caller's list show through getOptions.
 */
package com.pelveren.open.link;

import java.io.Serializable;
import java.util.List;

/**
 * A camera setting: its command (LinkCode.Command), name, options and the index of the active one.
 * rule is null, or "format#max#min" for time pickers. order is set by the app.
 */
public class LinkMenu implements Serializable {
    private int cmd;
    private String name;
    private List<LinkMenuOption> options;
    /**
     * Index into options; nothing here checks that it falls inside the list's range, and it is
     * stored as given even when the list is null or empty.
     */
    private int active;
    private int order;
    private boolean enabled;
    private String rule;

    public LinkMenu() {
    }

    /**
     * The order field is not a parameter here, so a menu built this way keeps order 0.
     */
    public LinkMenu(int cmd, String name, List<LinkMenuOption> options, int active, boolean enabled, String rule) {
        this.cmd = cmd;
        this.name = name;
        this.options = options;
        this.active = active;
        this.enabled = enabled;
        this.rule = rule;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LinkMenuOption> getOptions() {
        return options;
    }

    public void setOptions(List<LinkMenuOption> options) {
        this.options = options;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    @Override
    public String toString() {
        // Options print through the list's own toString, so each option's text appears inline
        // after the other fields.
        return "LinkMenu{cmd=" + cmd + ", name='" + name + "', active=" + active + ", enabled=" + enabled
                + ", rule='" + rule + "', options=" + options + '}';
    }
}
