package com.pelveren.cloud.ota;

public final class R {

    private R() {
    }
}
