package unnamed;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Result;

/**
 * Receives a result of a play-services Result subtype; the result is annotated as never null.
 */
public interface ResultCallback<R extends Result> {
    void onResult(@NonNull R result);
}
