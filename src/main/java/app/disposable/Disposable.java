package app.disposable;

/**
 * Represents a disposable resource.
 *
 * <p>Call {@link #dispose} to dispose the resource. 
 */
public interface Disposable {

    /**
     * Returns true if this resource has been disposed.
     *
     * @return true if this resource has been disposed
     */
    boolean isDisposed();

    /**
     * Dispose the resource and prevent further interactions with it.
     *
     * <p>This method can be called multiple times and should do nothing if the resource is already disposed.
     */
    void dispose();
}
