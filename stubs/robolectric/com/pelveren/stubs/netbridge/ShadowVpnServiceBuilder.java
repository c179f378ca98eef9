package com.pelveren.stubs.netbridge;

/*
 * Stand-in for the phone's VPN system, which Robolectric lacks: VpnService.Builder keeps the
 * addresses, routes and DNS servers it is given (the real ones parse them with libcore calls the
 * JVM has not) and establish() gives a tun interface (here one end of a pipe) instead of null.
 */

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

    @RealObject
    private VpnService.Builder realBuilder;

    private final List<String> addresses = new ArrayList<>();
    private final List<String> routes = new ArrayList<>();
    private final List<String> dnsServers = new ArrayList<>();
    // the other end of the interface, where the system would read the VPN's packets
    private ParcelFileDescriptor peer;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return realBuilder;
    }

    /** null without an address, as the system refuses such an interface. */
    @Implementation
    protected ParcelFileDescriptor establish() {
        if (addresses.isEmpty()) {
            return null;
        }
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            peer = pipe[1];
            return pipe[0];
        } catch (IOException e) {
            return null;
        }
    }
}
