/*
 * Creates and decorates RxJava Schedulers through two optional static handler functions.
 * initScheduler calls the supplied Callable itself when no init handler is set, and otherwise
 * hands the Callable to the handler. On either path, a null result ends in a NullPointerException.
 * decorateScheduler returns the given Scheduler unchanged unless a scheduler handler is set, in
 * which case the handler's result replaces it. Errors thrown by a Callable or handler leave
 * through ExceptionHelper.wrapOrThrow.
 */
package app.scheduler.hooks;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.functions.Function;

public final class SchedulerHooks {

    private volatile static Function<Callable<Scheduler>, Scheduler> onInitHandler;

    private volatile static Function<Scheduler, Scheduler> onSchedulerHandler;

    /**
     * Any Throwable from the handler, checked or not, leaves through ExceptionHelper.wrapOrThrow, so
     * callers need no throws clause.
     */
    static <T, R> R applyHandler(Function<T, R> f, T param) {
        try {
            return f.apply(param);
        } catch(Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

    static Scheduler applyInitHandler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> callable) {
        Scheduler scheduler = applyHandler(f, callable);
        // A handler that returns null fails here with a NullPointerException that is thrown
        // directly, outside the wrapping done in applyHandler.
        Objects.requireNonNull(scheduler, "Scheduler Callable returned null");
        return scheduler;
    }

    static Scheduler callInitScheduler(Callable<Scheduler> initScheduler) {
        try {
            Scheduler scheduler = initScheduler.call();
            if (scheduler == null) {
                // Thrown inside the try, so this NullPointerException also goes through
                // ExceptionHelper.wrapOrThrow.
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch(Throwable e) {
            throw ExceptionHelper.wrapOrThrow(e);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> initScheduler) {
        Objects.requireNonNull(initScheduler, "scheduler == null");
        // Read into a local once, so the null check and the call see the same handler even if the
        // volatile field changes in between.
        Function<Callable<Scheduler>, Scheduler> f = onInitHandler;
        if (f == null) {
            return callInitScheduler(initScheduler);
        }
        return applyInitHandler(f, initScheduler);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return applyHandler(f, scheduler);
    }

}
