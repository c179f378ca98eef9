package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zad;
import com.google.android.gms.signin.internal.zak;

/**
 * Every callback is a no-op, so all sign-in, sign-out, revoke, resolve and record results are
 * discarded. Only the load response (zab, the one call the served stub zad declares) is not final,
 * so subclasses can handle just that response.
 */
public class EmptySignInCallbacks extends zad {
    public final void onSignInResult(Status status, GoogleSignInAccount googleSignInAccount) throws RemoteException {
    }

    public final void onSignOutResult(Status status) throws RemoteException {
    }

    public final void onRevokeResult(Status status) throws RemoteException {
    }

    @Override
    public void zab(zak response) throws RemoteException {
    }

    public final void onResolve(ConnectionResult connectionResult, zaa resolution) throws RemoteException {
    }

    public final void onRecord(zai record) throws RemoteException {
    }
}
