package unnamed;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 *
 * 带重复删除的双端队列
 *
 * 提供从队列中删除重复项的队列。
 *
 * @param <E> the type of elements held in this collection
 */
public final class UniqueDeque<E> {
    public final LinkedList<E> items = new LinkedList<>();
    /**
     * Keyed by exact runtime class, so a subclass counts as a different type from its parent.
     */
    public final Map<Class<?>, E> typeIndex = new HashMap<>();

    /**
     * Adds an array of class instances to the list.
     */
    public UniqueDeque<E> addAll(E... items) {
        // A null array is ignored; null elements are then skipped one by one.
        if (items == null) {
            return this;
        }
        for (E item : items) {
            addLast(item);
        }
        return this;
    }

    public UniqueDeque<E> addFirst(E item) {
        if (item == null) {
            return this;
        }
        putByClass(item);
        items.addFirst(item);
        return this;
    }

    /**
     * Adds a class instance to the list and type mapper.
     */
    public UniqueDeque<E> addLast(E extension) {
        if (extension == null) {
            return this;
        }
        putByClass(extension);
        items.addLast(extension);
        return this;
    }

    public LinkedList<E> copyItems() {
        return new LinkedList<>(items);
    }

    /**
     * Keeps at most one item per class: an earlier item of the same class leaves the list before
     * the new one is added.
     */
    public final void putByClass(E extension) {
        E e = typeIndex.remove(extension.getClass());
        if (e != null) {
            // remove uses equals, dropping the first element equal to the old item.
            items.remove(e);
        }
        typeIndex.put(extension.getClass(), extension);
    }
}
