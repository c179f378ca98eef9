/*
 * Turns a Bitmap resource into a BitmapDrawable resource as a Glide transcoder, pairing the bitmap
 * with the Resources given at construction. All three constructors end in the Resources one, which
 * rejects null, so transcode only has to wrap the incoming resource.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    private final Resources resources;

    /**
     * The bitmapPool argument is ignored; only the Resources are kept.
     */
    @Deprecated
    public BitmapDrawableTranscoder(@NonNull Resources resources, BitmapPool bitmapPool) {
        this(resources);
    }

    @Override
    @Nullable
    public Resource<BitmapDrawable> transcode(@NonNull Resource<Bitmap> resource, @NonNull Options options) {
        // LazyBitmapDrawableResource.obtain wraps the bitmap resource rather than building a
        // drawable here. The options are not consulted.
        return LazyBitmapDrawableResource.obtain(this.resources, resource);
    }

    public BitmapDrawableTranscoder(@NonNull Resources resources) {
        // Preconditions.checkNotNull throws NullPointerException for null Resources, so transcode
        // can use the field without checking it.
        this.resources = Preconditions.checkNotNull(resources);
    }

    public BitmapDrawableTranscoder(@NonNull Context context) {
        this(context.getResources());
    }
}
