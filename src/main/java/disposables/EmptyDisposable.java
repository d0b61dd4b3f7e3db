package disposables;

import app.disposable.Disposable;

/**
 * The shared, already disposed {@link Disposable}: it holds nothing, so dispose has nothing to do.
 */
public enum EmptyDisposable implements Disposable {
    INSTANCE;

    @Override
    public boolean isDisposed() {
        return true;
    }

    @Override
    public void dispose() {
    }
}
