package com.pelveren.open.link;

final class LinkConstants {
    /**
     * Tag of the link library's log calls (Link, NetworkBinder).
     */
    public static final String LOG_TAG = "ADSE_LINK_SDK";

    public LinkConstants() {
    }
}
