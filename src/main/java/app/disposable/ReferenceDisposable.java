package app.disposable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for Disposables that wrap a value in an AtomicReference and dispose this
 * value exactly once.
 *
 * @param <T> the wrapped value type
 */
abstract class ReferenceDisposable<T> extends AtomicReference<T> implements Disposable {

    ReferenceDisposable(T value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    /**
     * Called once the current value has been cleared by dispose.
     * @param value the value that was just cleared
     */
    protected abstract void onDisposed(T value);

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        // The plain read skips the atomic write once disposed. getAndSet then gives the value to
        // just one of several racing callers, so onDisposed runs at most once.
        if (get() != null) {
            T value = getAndSet(null);
            if (value != null) {
                onDisposed(value);
            }
        }
    }

}
