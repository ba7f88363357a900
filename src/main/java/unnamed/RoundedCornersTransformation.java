/*
 * A Glide bitmap transformation that rounds an image's corners by a fixed pixel radius. The radius
 * also feeds the disk cache key, equals and hashCode, so two instances with the same radius share
 * cached results.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class RoundedCornersTransformation extends BitmapTransformation {
    private static final String ID = "com.bumptech.glide.load.resource.bitmap.RoundedCorners";
    /**
     * Written first into every disk cache key, so keys differ from those of other transformation
     * types.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int roundingRadius;

    public RoundedCornersTransformation(int roundingRadius) {
        // A radius of zero or less fails here with an IllegalArgumentException.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");
        this.roundingRadius = roundingRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // The radius is added as 4 big-endian bytes (the ByteBuffer default), so different radii
        // produce different cache keys.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(roundingRadius).array();
        messageDigest.update(radiusData);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth,
                               int outHeight) {
        // outWidth and outHeight are ignored; only the radius shapes the result.
        return TransformationUtils.roundedCorners(pool, toTransform, roundingRadius);
    }

    /**
     * equals and hashCode depend only on the radius, matching updateDiskCacheKey.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof  RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;
            return roundingRadius == other.roundingRadius;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(-569625254, Util.hashCode(roundingRadius));
    }
}
