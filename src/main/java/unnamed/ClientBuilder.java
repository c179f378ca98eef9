/*
 * Factory used by an Api registration to build the play-services sign-in client. buildClient
 * receives the connection's context, looper, settings and listeners and hands them to a new
 * SignInClientImpl.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.SignInOptions;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class ClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failureListener) {
        // The options argument must be a SignInOptions, or this cast throws ClassCastException.
        SignInOptions signInOptions = (SignInOptions) options;
        // The client is always built with the sign-in extras of the settings and false for its flag.
        return new SignInClientImpl(context, looper, false, settings, SignInClientImpl.createBundleFromClientSettings(settings), callbacks, failureListener);
    }
}
