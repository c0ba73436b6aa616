/*
 * Static checks and a de-duplication over arrays, collections and string lists.
 */
package obtator.jutils;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

/**
 * Null-safe helpers for arrays and collections.
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /** A null array contains nothing. */
    public static <T> boolean contains2(T[] array, T element) {
        if (array == null) {
            return false;
        }
        for (T item : array) {
            // Objects.equals lets a null element match null entries.
            if (Objects.equals(item, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Keeps the first occurrence of each entry, in order. */
    public static void removeDuplicates(List<String> list) {
        // LinkedHashSet keeps the order in which entries were first seen, so [b, a, b] becomes [b,
        // a]. The list must be modifiable and not null.
        LinkedHashSet<String> unique = new LinkedHashSet<>(list);
        list.clear();
        list.addAll(unique);
    }
}
