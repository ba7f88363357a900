package unnamed;

/**
 * The look of the app's toasts: the platform's plain text toast.
 */
public class AppToastStyle {
}
