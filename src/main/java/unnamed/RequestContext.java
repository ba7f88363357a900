package unnamed;

/**
 * The permission request a {@link DeniedListener} is told about.
 */
public class RequestContext {

    final PermissionRequester requester;

    RequestContext(PermissionRequester requester) {
        this.requester = requester;
    }
}
