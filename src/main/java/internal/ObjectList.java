package internal;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list of a container that guards it with its own lock, so it holds no lock itself.
 *
 * @param <E> the item type
 */
public final class ObjectList<E> {

    private final List<E> items = new ArrayList<>();

    public boolean add(E item) {
        return items.add(item);
    }

    public boolean remove(Object item) {
        return items.remove(item);
    }

    /**
     * A copy of the items, so the caller can walk it after the container's lock is released.
     */
    public Object[] values() {
        return items.toArray();
    }
}
