package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Disk cache strategies for image loads.
 */
public final class CacheStrategy {

    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;
}
