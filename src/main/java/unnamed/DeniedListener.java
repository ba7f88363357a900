/*
 * Called with the refused permissions and the RequestContext of that request.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Told which permissions the user refused in a {@link PermissionRequester} request.
 */
public interface DeniedListener {
    void onDenied(@NonNull RequestContext context, @NonNull List<String> permissions);
}
