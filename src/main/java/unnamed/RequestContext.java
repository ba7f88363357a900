/*
 * Holds no state; the package-private constructor means only code in this package creates one.
 */
package unnamed;

/**
 * The permission request a {@link DeniedListener} is told about.
 */
public class RequestContext {

    RequestContext() {
    }
}
