/*
 * Holder for the camera's free and total byte counts. Nothing here keeps free at or below total,
 * or either count non-negative; both are stored exactly as given.
 */
package com.pelveren.open.link;

/**
 * Storage space of the camera, in bytes.
 */
public class LinkSpace {
    private long free;
    private long total;

    public LinkSpace() {
    }

    public LinkSpace(long free, long total) {
        this.free = free;
        this.total = total;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "LinkSpace{free=" + free + ", total=" + total + '}';
    }
}
