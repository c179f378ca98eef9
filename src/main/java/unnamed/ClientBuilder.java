package unnamed;

import android.content.Context;
import android.os.Looper;

final class ClientBuilder extends ServiceApi.ClientBuilderBase {
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiConnection.ConnectionCallbacks callbacks, ApiConnection.FailureListener failureListener) {
        // Any options object that is not a SignInOptions fails here with ClassCastException.
        SignInOptions signInOptions = (SignInOptions) options;
        // The client is always built with default sign-in options and false for its flag.
        return new SignInClient(context, looper, false, settings, SignInOptions.getDefault(), callbacks, failureListener);
    }
}
