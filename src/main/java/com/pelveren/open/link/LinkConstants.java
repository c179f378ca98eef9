package com.pelveren.open.link;

final class LinkConstants {
    /**
     * Tag used by every log call in NetworkBinder.
     */
    public static final String LOG_TAG = "ADSE_LINK_SDK";

    public LinkConstants() {
    }
}
