/*
 * One default RequestOptions instance shared by every image load.
 */
package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Request options shared by image loads.
 */
public final class ImageOptions {

    public static final RequestOptions DEFAULT_OPTIONS = new RequestOptions();
}
