/*
 * Binder interface for the remote calls a map view host forwards to a play-services map delegate.
 * These cover the host's create, start, resume, pause, stop, destroy, low-memory and save-state
 * events, ambient enter and exit, a readiness check and map-callback registration. Every call can
 * throw RemoteException because it crosses an IInterface boundary.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzar;

public interface MapViewDelegate extends IInterface {
    IGoogleMapDelegate getMapDelegate() throws RemoteException;

    /**
     * This create overload passes a wrapped object and GoogleMapOptions along with the Bundle. The
     * overload below passes only the Bundle.
     */
    void onCreate(IObjectWrapper wrapper, GoogleMapOptions options, Bundle bundle) throws RemoteException;

    void onDestroy() throws RemoteException;

    void onEnterAmbient() throws RemoteException;

    void onExitAmbient() throws RemoteException;

    IObjectWrapper getInfoWindow(IObjectWrapper first, IObjectWrapper second, Bundle bundle) throws RemoteException;

    void onCreate(Bundle bundle) throws RemoteException;

    void onLowMemory() throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    /**
     * The delegate writes its state into the given Bundle. onRestoreState later receives a Bundle
     * to read back.
     */
    void onSaveInstanceState(Bundle bundle) throws RemoteException;

    void onStart() throws RemoteException;

    void onStop() throws RemoteException;

    boolean isReady() throws RemoteException;

    void onRestoreState(Bundle bundle) throws RemoteException;

    /**
     * Registers the callback (play-services' binder map-ready callback) that receives the map
     * through this delegate.
     */
    void setOnMapCallback(zzar callback) throws RemoteException;
}
