package app.disposable;

import disposables.EmptyDisposable;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;

/**
 * Utility methods to create {@link Disposable}.
 */
public final class Disposables {

    /**
     * Returns an empty/no-op {@link Disposable}.
     * <p>
     * @return an empty {@link Disposable}.
     */
    public static Disposable empty() {
        // Each call builds a new instance, unlike disposed(), which always returns the same shared
        // instance.
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }

    /**
     * Create a new {@link Disposable} and perform the specified {@link Runnable} action when
     * {@link Disposable#dispose()} is called.
     *
     * @param run
     *            The {@link Runnable} action to perform when {@link Disposable#dispose()} is called.
     * @return a new {@link Disposable}.
     */
    public static Disposable fromRunnable(Runnable run) {
        // A null action is rejected when the Disposable is made, not later when it is disposed.
        ObjectHelper.requireNonNull(run, "run is null");
        return new RunnableDisposable(run);
    }

    /**
     * Returns a disposed {@link Disposable} singleton.
     * <p>
     * @return a disposed {@link Disposable} singleton.
     */
    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }
}
