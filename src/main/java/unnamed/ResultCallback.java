package unnamed;

import androidx.annotation.RecentlyNonNull;

/**
 * Receives a result of an ApiResult subtype; the result is annotated as never null.
 */
public interface ResultCallback<R extends ApiResult> {
    void onResult(@RecentlyNonNull R result);
}
