/*
 * Checks the static scheduler hooks with no handler installed: initScheduler calls the given
 * Callable and returns its scheduler, and decorateScheduler hands its argument back unchanged.
 */
package app.scheduler.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.junit.Test;

public class SchedulerHooksTest {

    /** F3: with no handler set, the Callable's scheduler is returned and decorate keeps it. */
    @Test
    public void initAndDecorateReturnTheScheduler() {
        final Scheduler scheduler = Schedulers.trampoline();
        assertSame(scheduler, SchedulerHooks.initScheduler(() -> scheduler));
        assertSame(scheduler, SchedulerHooks.decorateScheduler(scheduler));
    }

    @Test
    public void initErrorsLeaveUnchecked() {
        NullPointerException none = assertThrows(NullPointerException.class,
                () -> SchedulerHooks.initScheduler(() -> null));
        // A Callable that returns null is reported as a NullPointerException with exactly this
        // message.
        assertEquals("Scheduler Callable returned null", none.getMessage());
        final IOException checked = new IOException("no scheduler");
        // A checked exception thrown by the Callable comes out wrapped in a RuntimeException whose
        // cause is that same object.
        RuntimeException wrapped = assertThrows(RuntimeException.class,
                () -> SchedulerHooks.initScheduler(() -> { throw checked; }));
        assertSame(checked, wrapped.getCause());
    }
}
