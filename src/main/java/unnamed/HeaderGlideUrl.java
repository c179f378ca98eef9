package unnamed;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * A Glide URL loaded with the given headers.
 */
public class HeaderGlideUrl extends GlideUrl {
    public HeaderGlideUrl(String url, HeaderProvider headers) {
        super(url, headers);
    }
}
