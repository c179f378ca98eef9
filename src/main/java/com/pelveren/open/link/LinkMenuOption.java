/*
 * A serializable menu option holding a name, extra text, display text and an enabled flag;
 * equality and hashing both use all four fields, so two options that match field by field act as
 * one key.
 */
package com.pelveren.open.link;

import java.io.Serializable;
import java.util.Objects;

public class LinkMenuOption implements Serializable {
    private String name;
    private String extra;
    private String display;
    private boolean enabled;

    public LinkMenuOption() {
    }

    public LinkMenuOption(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain LinkMenuOption, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;
        LinkMenuOption option = (LinkMenuOption) o;
        // Objects.equals lets null fields match; for example, two options built with new
        // LinkMenuOption("x") are equal because extra and display are both null and enabled is
        // false in each.
        return enabled == option.enabled &&
                Objects.equals(name, option.name) &&
                Objects.equals(extra, option.extra) &&
                Objects.equals(display, option.display);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal options share a hash; changing a field
        // through a setter after storing the option in a hash set changes its hash.
        return Objects.hash(name, extra, display, enabled);
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public String getDisplay() {
        return display;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "LinkMenuOption{" +
                "name='" + name + '\'' +
                ", extra='" + extra + '\'' +
                ", display='" + display + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
