/*
 * Immutable pair of byte counts for one memory; both are set once in the constructor.
 */
package unnamed;

/**
 * A memory's total and free bytes, as the camera link's getStorageSpaces answers them.
 */
public class StorageSpaces {

    private final long total;
    private final long free;

    public StorageSpaces(long total, long free) {
        this.total = total;
        this.free = free;
    }

    public long getTotal() {
        return total;
    }

    public long getFree() {
        return free;
    }
}
