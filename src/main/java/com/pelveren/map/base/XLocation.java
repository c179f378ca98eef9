package com.pelveren.map.base;

/**
 * base of the location sources
 */
public abstract class XLocation implements IXLocation {

    protected XLocationCallback callback;
    /**
     * update interval in ms
     */
    protected int scanSpan = 1000;
    /**
     * 0 high accuracy, 1 balanced, 2 device sensors / low power
     */
    protected int locationMode = 0;

    public XLocation setPriority(int locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public XLocation setLocationCallback(XLocationCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void release() {
        this.callback = null;
    }
}
