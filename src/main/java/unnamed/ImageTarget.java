package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * A load target of the picture's own size. Subclasses take the result in onResourceReady; a
 * cleared load needs nothing released here.
 */
public abstract class ImageTarget<T> extends CustomTarget<T> {

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
