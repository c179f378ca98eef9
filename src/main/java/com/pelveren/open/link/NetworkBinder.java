/*
 * Binds single sockets, raw socket descriptors or the whole process to an Android Network, and
 * reads socket descriptors through hidden platform members via reflection. The public methods
 * return false for null or invalid input rather than throwing. They use the public Network or
 * ConnectivityManager call on newer API levels and a reflective or older call below them.
 * configureProcessNetwork finds a network by transport type and binds the process to the first
 * match; the other binders affect one socket only.
 */
package com.pelveren.open.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.Socket;

class NetworkBinder {
    /**
     * Values for the type argument of configureProcessNetwork; any other value is only logged and
     * yields false.
     */
    public interface BindType {
        /**
         * Clear network channel binding
         */
        int BIND_CLEAR = 0;
        /**
         * Bind to WiFi channel
         */
        int BIND_WIFI = 1;
        /**
         * Bind to cellular channel
         */
        int BIND_MOBILE = 2;
    }

    public NetworkBinder() {
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static FileDescriptor socketFileDescriptor(Socket socket) throws ReflectiveOperationException {
        Class<?> socketCls = Class.forName("java.net.Socket");
        Method getFileDescriptorMethod = socketCls.getDeclaredMethod("getFileDescriptor$");
        getFileDescriptorMethod.setAccessible(true);

        return (FileDescriptor) getFileDescriptorMethod.invoke(socket);
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static int socketFd(Socket socket) throws ReflectiveOperationException {
        Class<?> socketCls = Class.forName("java.net.Socket");
        Method getFileDescriptorMethod = socketCls.getDeclaredMethod("getFileDescriptor$");
        getFileDescriptorMethod.setAccessible(true);

        FileDescriptor fd = (FileDescriptor) getFileDescriptorMethod.invoke(socket);
        Class<?> fdCls = Class.forName("java.io.FileDescriptor");
        Method fdGetIntMethod = fdCls.getDeclaredMethod("getInt$");
        fdGetIntMethod.setAccessible(true);

        return (Integer) fdGetIntMethod.invoke(fd);
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static FileDescriptor datagramFileDescriptor(DatagramSocket socket) throws ReflectiveOperationException {
        Class<?> socketCls = Class.forName("java.net.DatagramSocket");
        Method getFileDescriptorMethod = socketCls.getDeclaredMethod("getFileDescriptor$");
        getFileDescriptorMethod.setAccessible(true);

        return (FileDescriptor) getFileDescriptorMethod.invoke(socket);
    }

    /**
     * Builds an empty FileDescriptor and writes the given int into its private "descriptor" field,
     * so an int handle can be passed to APIs that take a FileDescriptor.
     */
    private static FileDescriptor createFileDescriptor(int fd) throws ReflectiveOperationException {
        FileDescriptor fileDescriptor = new FileDescriptor();

        Class<?> cls = fileDescriptor.getClass();
        Field field = cls.getDeclaredField("descriptor");
        field.setAccessible(true);
        field.setInt(fileDescriptor, fd);

        return fileDescriptor;
    }

    @SuppressLint("DiscouragedPrivateApi")
    private static int datagramFd(DatagramSocket socket) throws ReflectiveOperationException {
        Class<?> socketCls = Class.forName("java.net.DatagramSocket");
        Method getFileDescriptorMethod = socketCls.getDeclaredMethod("getFileDescriptor$");
        getFileDescriptorMethod.setAccessible(true);

        FileDescriptor fd = (FileDescriptor) getFileDescriptorMethod.invoke(socket);
        Class<?> fdCls = Class.forName("java.io.FileDescriptor");
        Method fdGetIntMethod = fdCls.getDeclaredMethod("getInt$");
        fdGetIntMethod.setAccessible(true);

        return (Integer) fdGetIntMethod.invoke(fd);
    }

    /**
     * Reads the private netId field of a Network; a null network gives -1 without any reflection.
     */
    private static int getNetId(Network network) throws ReflectiveOperationException {
        if (network == null) {
            return -1;
        }

        Class<?> networkCls = Class.forName("android.net.Network");
        Field fieldNetId = networkCls.getDeclaredField("netId");
        fieldNetId.setAccessible(true);

        return fieldNetId.getInt(network);
    }

    @SuppressLint({"PrivateApi", "SoonBlockedPrivateApi"})
    private static boolean bindSocketToNetworkId(int socketId, int netId) throws ReflectiveOperationException {
        Class<?> netUtilCls = Class.forName("android.net.NetworkUtils");
        Method bindMethod = netUtilCls.getDeclaredMethod("bindSocketToNetwork", int.class, int.class);
        bindMethod.setAccessible(true);

        int result = (Integer) bindMethod.invoke(null, socketId, netId);
        return result == 0;
    }

    public static boolean bindFdToNetwork(int socketFd, Network network) throws ReflectiveOperationException, IOException {
        // A negative descriptor or null network returns false before any platform call is made.
        if (network == null || socketFd < 0) {
            return false;
        }

        // On API 23 and up, the int is wrapped through createFileDescriptor and bound with the
        // public Network.bindSocket(FileDescriptor), which signals failure by throwing
        // IOException, so reaching the return means success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FileDescriptor fileDescriptor = createFileDescriptor(socketFd);
            network.bindSocket(fileDescriptor);
            return true;
        } else {
            // Below API 23 the network is turned into its netId and bound through the reflective
            // helper; because null was already rejected above, getNetId never returns -1 here.
            int netId = getNetId(network);
            return bindSocketToNetworkId(socketFd, netId);
        }
    }

    /**
     * @param socket  socket instance
     * @param network network for bind
     * @return return true if success
     * @throws IOException
     */
    public static boolean bindSocketToNetwork(Socket socket, Network network) throws IOException {
        if (network == null || socket == null) {
            return false;
        }

        // Network.bindSocket signals failure with IOException, so true is returned only after it
        // completes.
        network.bindSocket(socket);
        return true;
    }

    /**
     * @param socket  socket instance
     * @param network network for bind
     * @return return true if success
     * @throws IOException
     */
    public static boolean bindDatagramSocketToNetwork(DatagramSocket socket, Network network) throws IOException {
        if (network == null || socket == null) {
            return false;
        }

        // Binding a DatagramSocket is only attempted on API 22 and above; older versions log an
        // error and return false without touching the socket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            network.bindSocket(socket);
        } else {
            Log.e(LinkConstants.LOG_TAG, "Android version " + Build.VERSION.SDK_INT
                    + " do not support bind DatagramSocket to Network");
            return false;
        }

        return true;
    }

    public static boolean configureProcessNetwork(Context context, int type) {
        boolean result = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (type == BindType.BIND_CLEAR) {
            // clear network bind
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passing null removes any process binding; API 23 and up use the instance method
                // bindProcessToNetwork, and older versions use the static
                // setProcessDefaultNetwork.
                result = connectivityManager.bindProcessToNetwork(null);
            } else {
                result = ConnectivityManager.setProcessDefaultNetwork(null);
            }
            Log.i(LinkConstants.LOG_TAG, "net channel config clear: " + result);

        } else if (type == BindType.BIND_WIFI || type == BindType.BIND_MOBILE) {
            // Scans every network and returns on the first whose legacy type matches the request;
            // for example, BIND_WIFI with a mobile and then a Wi-Fi network skips the mobile one
            // and binds the Wi-Fi one.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // getNetworkInfo can return null, and such networks are skipped.
                if (networkInfo != null &&
                        networkInfo.getType() == ConnectivityManager.TYPE_WIFI && type == BindType.BIND_WIFI) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        result = connectivityManager.bindProcessToNetwork(network);
                    } else {
                        result = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Log.i(LinkConstants.LOG_TAG, "config to wifi channel: " + result);
                    return result;

                } else if (networkInfo != null &&
                        networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && type == BindType.BIND_MOBILE) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        result = connectivityManager.bindProcessToNetwork(network);
                    } else {
                        result = ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    Log.i(LinkConstants.LOG_TAG, "config to mobile channel: " + result);
                    return result;

                }
            }
        } else {
            Log.w(LinkConstants.LOG_TAG, "undefined bind type: " + type);
        }

        // Reached when clearing, when no network matched the requested type (result stays false),
        // or when the type is unknown.
        return result;
    }

}
