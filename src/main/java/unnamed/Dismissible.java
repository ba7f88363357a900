/*
 * A single-method callback for anything that can be dismissed.
 */
package unnamed;

public interface Dismissible {
    void dismiss();
}
