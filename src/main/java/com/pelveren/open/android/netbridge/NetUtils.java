package com.pelveren.open.android.netbridge;

import android.net.Network;

import java.io.FileDescriptor;
import java.lang.reflect.Method;

/**
 * Address and socket helpers for NetBridgeService.
 */
public final class NetUtils {

    private NetUtils() {
    }

    /**
     * Dotted IPv4 text of an address int in network order, lowest byte first (as DhcpInfo holds it).
     */
    public static String toIp(int addr) {
        return (addr & 0xFF) + "." + ((addr >> 8) & 0xFF) + "." + ((addr >> 16) & 0xFF) + "."
                + ((addr >> 24) & 0xFF);
    }

    /**
     * Binds the native socket fd to the network. Throws when the fd cannot be wrapped or bound.
     */
    public static boolean bindToNetwork(int fd, Network network) throws Exception {
        FileDescriptor fileDescriptor = new FileDescriptor();
        Method setInt = FileDescriptor.class.getDeclaredMethod("setInt$", int.class);
        setInt.setAccessible(true);
        setInt.invoke(fileDescriptor, fd);
        network.bindSocket(fileDescriptor);
        return true;
    }
}
