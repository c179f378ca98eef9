/*
 * Pairs a work-mode number with its stream address. The mode is stored as given, so values other
 * than 0 and 1 are kept unchanged, and the url stays null until it is set.
 */
package com.pelveren.open.link;

/**
 * Live stream address for a work mode (0 photo, 1 video).
 */
public class LinkStreamUrl {
    private int mode;
    private String url;

    public LinkStreamUrl() {
    }

    public LinkStreamUrl(int mode, String url) {
        this.mode = mode;
        this.url = url;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "LinkStreamUrl{mode=" + mode + ", url='" + url + "'}";
    }
}
