package com.pelveren.stubs.netbridge;

/*
 * Stand-in for the native netbridge library behind NetBridgeService (its jni_* methods and the
 * System.loadLibrary of its static block). It keeps each bridge's state by handle: jni_run blocks
 * the service's event thread, as the packet relay does, until jni_stop; it relays no packets.
 * It extends Robolectric's VpnService shadow, so shadowOf(service) keeps working.
 */

import com.pelveren.open.android.netbridge.NetBridgeService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(NetBridgeService.class)
public class ShadowNetBridgeService extends ShadowVpnService {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, Bridge> BRIDGES = new ConcurrentHashMap<>();

    private static final class Bridge {
        boolean started;
        boolean stopRequested;
        int tunFd = -1;
    }

    /** The static block minus its System.loadLibrary. */
    @Implementation
    protected static void __staticInitializer__() {
        ReflectionHelpers.setStaticField(NetBridgeService.class, "TAG", "NetBridgeService");
        ReflectionHelpers.setStaticField(NetBridgeService.class, "LOCK", new Object());
    }

    @Implementation
    protected long jni_init(int sdk) {
        long handle = NEXT_HANDLE.getAndIncrement();
        BRIDGES.put(handle, new Bridge());
        return handle;
    }

    @Implementation
    protected int jni_get_mtu() {
        return 1500;
    }

    @Implementation
    protected void jni_start(long handle, int loglevel) {
        Bridge b = BRIDGES.get(handle);
        if (b != null) {
            synchronized (b) {
                b.started = true;
                b.stopRequested = false;
            }
        }
    }

    /** Blocks until jni_stop, like the relay loop. */
    @Implementation
    protected void jni_run(long handle, int tun, boolean fwd53, int rcode) {
        Bridge b = BRIDGES.get(handle);
        if (b == null) {
            return;
        }
        synchronized (b) {
            b.tunFd = tun;
            while (b.started && !b.stopRequested) {
                try {
                    b.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            b.tunFd = -1;
        }
    }

    @Implementation
    protected void jni_stop(long handle) {
        Bridge b = BRIDGES.get(handle);
        if (b != null) {
            synchronized (b) {
                b.stopRequested = true;
                b.notifyAll();
            }
        }
    }

    @Implementation
    protected void jni_clear(long handle) {
        Bridge b = BRIDGES.get(handle);
        if (b != null) {
            synchronized (b) {
                b.started = false;
            }
        }
    }

    @Implementation
    protected void jni_done(long handle) {
        jni_stop(handle);
        BRIDGES.remove(handle);
    }
}
