package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zai;
import com.google.android.gms.signin.internal.zak;

/**
 * Every callback is a no-op, so all sign-in, sign-out, revoke, resolve and record results are
 * discarded. Only onLoad is not final, so subclasses can handle just that response.
 */
public class EmptySignInCallbacks extends SignInCallbacksStub {
    @Override
    public final void onSignInResult(Status status, GoogleSignInAccount googleSignInAccount) throws RemoteException {
    }

    @Override
    public final void onSignOutResult(Status status) throws RemoteException {
    }

    @Override
    public final void onRevokeResult(Status status) throws RemoteException {
    }

    @Override
    public void onLoad(zak response) throws RemoteException {
    }

    @Override
    public final void onResolve(ConnectionResult connectionResult, zaa resolution) throws RemoteException {
    }

    @Override
    public final void onRecord(zai record) throws RemoteException {
    }
}
