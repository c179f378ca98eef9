package unnamed;

import com.bumptech.glide.load.model.Headers;

/**
 * The request headers of a Glide load (Glide's {@link Headers}, usable as a lambda).
 */
public interface HeaderProvider extends Headers {
}
