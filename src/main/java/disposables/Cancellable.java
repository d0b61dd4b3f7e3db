package disposables;

import app.disposable.Disposable;

/**
 * A container of {@link Disposable}s that can take items in and let them go.
 */
public interface Cancellable {

    /** Keeps the item, or disposes it at once when the container is already disposed. */
    boolean add(Disposable disposable);

    /** Lets the item go without disposing it. */
    boolean remove(Disposable disposable);

    /** Lets the item go and disposes it. */
    boolean delete(Disposable disposable);
}
