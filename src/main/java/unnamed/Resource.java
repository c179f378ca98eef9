/*
 * Generic handle for a loaded value that exposes its class, the value itself, a size and a recycle
 * call.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface Resource<Z> {
    @NonNull
    Class<Z> getResourceClass();

    @NonNull
    Z get();

    int getSize();

    void recycle();
}
