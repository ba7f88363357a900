/*
 * Empty View and Presenter markers for screens that need no contract methods.
 */
package unnamed;

/**
 * The contract of screens whose presenter is DefaultPresenter and adds nothing of its own.
 */
public interface DefaultContract {

    interface View {
    }

    interface Presenter {
    }
}
