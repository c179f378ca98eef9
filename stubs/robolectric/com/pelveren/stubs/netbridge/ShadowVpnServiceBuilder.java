package com.pelveren.stubs.netbridge;

/*
 * Stand-in for the phone's VPN system, which Robolectric lacks: VpnService.Builder.establish()
 * gives a tun interface (here one end of a pipe) instead of null.
 */

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    // the other end of the interface, where the system would read the VPN's packets
    private ParcelFileDescriptor peer;

    @Implementation
    protected ParcelFileDescriptor establish() {
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            peer = pipe[1];
            return pipe[0];
        } catch (IOException e) {
            return null;
        }
    }
}
