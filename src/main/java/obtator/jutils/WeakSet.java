/*
 * A set built on WeakHashMap keys, so an element can vanish once nothing else holds a strong
 * reference to it; add stores each element with a null value.
 */
package obtator.jutils;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<T> implements Iterable<T> {
    private final WeakHashMap<T, Object> items = new WeakHashMap<>();

    public WeakSet() {
    }

    public void clear() {
        this.items.clear();
    }

    public boolean contains(T item) {
        // Membership uses equals and hashCode, as WeakHashMap does.
        return this.items.containsKey(item);
    }

    @Override
    public Iterator<T> iterator() {
        // Iterates the live key view. Elements may vanish between steps as they are collected, and
        // changing the set other than through the iterator makes the iteration fail fast.
        return this.items.keySet().iterator();
    }

    public void add(T item) {
        this.items.put(item, null);
    }

    public void remove(T item) {
        this.items.remove(item);
    }

    public Set<T> keySet() {
        return this.items.keySet();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
