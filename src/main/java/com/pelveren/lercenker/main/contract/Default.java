package com.pelveren.lercenker.main.contract;

/**
 * Contract for screens that need no calls of their own beyond the presenter's Rx bag.
 */
public interface Default {
    interface View {
    }

    interface Presenter {
    }
}
