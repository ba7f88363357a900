/*
 * Receives the overall result and the granted and refused permissions of one request.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The outcome of a {@link PermissionRequester} request.
 */
public interface GrantedListener {
    void onResult(boolean allGranted, @NonNull List<String> granted, @NonNull List<String> refused);
}
