/*
 * Error type that holds only a message. It extends Throwable directly, so a catch (Exception)
 * block does not catch it.
 */
package com.pelveren.lercenker.excption;

import androidx.annotation.Nullable;

public class LinkConnectError extends Throwable {

    public LinkConnectError(@Nullable String message) {
        super(message);
    }
}
