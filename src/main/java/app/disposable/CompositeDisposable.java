package app.disposable;

import io.reactivex.internal.util.ExceptionHelper;
import internal.ObjectList;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;

import disposables.Cancellable;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other disposables.
 */
public final class CompositeDisposable implements Disposable, Cancellable {

    /**
     * The synchronized-protected collection of disposables.
     */
   ObjectList<Disposable> disposables;

    /**
     * Indicates this container has been disposed/cancelled and further
     * disposables are disposed on arrival.
     */
    volatile boolean disposed;

    /**
     * Returns true if this container has been disposed.
     *
     * @return true if this container has been disposed
     */
    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        // This is a lock-free fast path. The volatile flag is checked again under the lock, so
        // only one caller takes the list and disposes it.
        if (disposed) {
            return;
        }
        ObjectList<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = disposables;
            // After the list is cleared under the lock, later add and remove calls see disposed
            // and never touch it. Disposal runs after the lock is released, so the disposables'
            // own code runs without this lock held.
            disposables = null;
        }

        disposeAll(set);
    }

    /**
     * Adds a disposable to this container or disposes it if the container has been disposed.
     *
     * @param disposable the disposable to add, not null
     * @return true if successful, false if this container has been disposed
     */
    @Override
    public boolean add(final Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    ObjectList<Disposable> ds = disposables ;
                    // The list is created on the first add.
                    if (ds == null) {
                        ds = new ObjectList<>();
                        disposables = ds;
                    }
                    ds.add(disposable);
                    return true;
                }
            }
        }
        // This is reached only when the container is already disposed. The item is disposed at
        // once, and false tells the caller it was not kept.
        disposable.dispose();
        return false;
    }

    /**
     * Atomically removes the given disposable, if contained within, then disposes it.
     *
     * @param disposable the disposable to remove and dispose, not null
     * @return true if the operation was successful
     * @see #remove(Disposable)
     */
    @Override
    public boolean delete(Disposable disposable) {
        if (remove(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * Removes (but does not dispose) the given disposables if contained within.
     * @param disposable the disposable to remove, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean remove(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            ObjectList<Disposable> set = disposables;
            if (set != null && set.remove(disposable)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every item is disposed even if some throw. Each error is reported; then a single error is
     * rethrown wrapped, and two or more are rethrown as a CompositeException.
     */
    void disposeAll(ObjectList<Disposable> set) {
        if (set == null) {
            return;
        }
        List<Throwable> errors = null;
        
          for (Object opt : set.values()) {
            if (opt instanceof Disposable) {
              Disposable o = (Disposable) opt;
              try {
                o.dispose();
              } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                  errors = new ArrayList<>();
                }
                errors.add(ex);
              }
            }
          }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }

            throw new CompositeException(errors);
        }
    }

}
