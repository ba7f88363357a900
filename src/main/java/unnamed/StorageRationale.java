/*
 * Wraps a PermissionHelper for the rationale step: showRationale shows the helper's dialog with
 * the given texts and passes a callback that requests the same permissions again.
 */
package unnamed;

import java.util.List;

/**
 * Handed to the explain-reason callback: shows why the refused permissions are needed and asks
 * for them again, or gives up.
 */
public class StorageRationale {

    private final PermissionHelper request;

    StorageRationale(PermissionHelper request) {
        this.request = request;
    }

    public void showRationale(List<String> permissions, String message, String positiveText, String negativeText) {
        request.showDialog(message, positiveText, negativeText, () -> request.request(permissions));
    }
}
