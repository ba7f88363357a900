/*
 * Wraps a PermissionHelper so the forward-to-settings callback can show its dialog: the positive
 * button opens the app's settings page, and the negative one ends the request.
 */
package unnamed;

import java.util.List;

/**
 * Handed to the forward-to-settings callback: for permissions refused for good, offers the app's
 * system settings page, or gives up.
 */
public class MediaRationale {

    private final PermissionHelper request;

    MediaRationale(PermissionHelper request) {
        this.request = request;
    }

    public void showRationale(List<String> permissions, String message, String positiveText, String negativeText) {
        request.showDialog(message, positiveText, negativeText, request::openAppSettings);
    }
}
