/*
 * Checks a composite of disposables through its add, remove, delete and dispose calls, and the
 * Disposables factories that build its items. Each test counts how often actions ran in a small
 * int array that the runnable actions capture, then compares it with an expected array. The
 * composite's disposed state carries over between calls within a test. Disposing first and adding
 * afterwards shows that a late item is disposed at once rather than held.
 */
package app.disposable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.reactivex.exceptions.CompositeException;

import java.util.Arrays;

import org.junit.Test;

public class CompositeDisposableTest {

    /** F1: held items are disposed together, once; removed ones are not, deleted ones at once. */
    @Test
    public void disposesWhatItHoldsOnce() {
        // One counter per item: slot 0 for the item that stays, 1 for the removed one and 2 for
        // the deleted one, and each action increments only its own slot.
        final int[] runs = new int[3];
        CompositeDisposable composite = new CompositeDisposable();
        Disposable kept = Disposables.fromRunnable(() -> runs[0]++);
        Disposable removed = Disposables.fromRunnable(() -> runs[1]++);
        Disposable deleted = Disposables.fromRunnable(() -> runs[2]++);
        assertTrue(composite.add(kept));
        composite.add(removed);
        composite.add(deleted);
        // remove takes the item out without disposing it, while delete disposes it at once, which
        // is why the array reads {0, 0, 1} before the composite itself is disposed.
        assertTrue(composite.remove(removed));
        assertTrue(composite.delete(deleted));
        assertArrayEquals(new int[] {0, 0, 1}, runs);

        composite.dispose();
        // The second dispose must not run the kept action again, so slot 0 stays at 1, not 2.
        composite.dispose();
        assertArrayEquals(new int[] {1, 0, 1}, runs);
        assertTrue(composite.isDisposed());
        // Once disposed, the composite holds nothing, so removing the kept item reports false.
        assertFalse(composite.remove(kept));
    }

    @Test
    public void disposesWhatIsAddedAfterDispose() {
        CompositeDisposable composite = new CompositeDisposable();
        composite.dispose();
        Disposable late = Disposables.empty();
        // add returns false on a disposed composite, and the refused item is disposed rather than
        // silently dropped.
        assertFalse(composite.add(late));
        assertTrue(late.isDisposed());
    }

    /** Every item is disposed even when some throw; one error comes out as itself, more together. */
    @Test
    public void disposeErrorsComeOutTogether() {
        final IllegalStateException first = new IllegalStateException("first");
        final IllegalStateException second = new IllegalStateException("second");
        CompositeDisposable composite = new CompositeDisposable();
        // Items go in as first, empty, second, and the expected exception list keeps that order.
        composite.add(Disposables.fromRunnable(() -> { throw first; }));
        Disposable between = Disposables.empty();
        composite.add(between);
        composite.add(Disposables.fromRunnable(() -> { throw second; }));
        CompositeException both = assertThrows(CompositeException.class, composite::dispose);
        assertEquals(Arrays.asList(first, second), both.getExceptions());
        // The middle item throws nothing and is still disposed, even though the item before it
        // threw.
        assertTrue(between.isDisposed());

        CompositeDisposable single = new CompositeDisposable();
        single.add(Disposables.fromRunnable(() -> { throw first; }));
        // With a single failing item, the same exception object is rethrown instead of being
        // wrapped in a CompositeException.
        assertSame(first, assertThrows(IllegalStateException.class, single::dispose));
    }

    /** F2: fromRunnable runs its action on the first dispose only; empty() is new, disposed() shared. */
    @Test
    public void factories() {
        final int[] runs = new int[1];
        Disposable d = Disposables.fromRunnable(() -> runs[0]++);
        assertFalse(d.isDisposed());
        d.dispose();
        d.dispose();
        assertEquals(1, runs[0]);
        assertTrue(d.isDisposed());

        assertFalse(Disposables.empty().isDisposed());
        // empty() gives a new object on each call, while disposed() gives the same instance each
        // time.
        assertNotSame(Disposables.empty(), Disposables.empty());
        assertTrue(Disposables.disposed().isDisposed());
        assertSame(Disposables.disposed(), Disposables.disposed());
        // A null action is refused when the factory is called, not later at dispose.
        assertThrows(NullPointerException.class, () -> Disposables.fromRunnable(null));
    }
}
