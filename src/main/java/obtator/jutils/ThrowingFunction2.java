/*
 * Maps a value to a result and may throw checked exception E.
 */
package obtator.jutils;

@FunctionalInterface
public interface ThrowingFunction2<T, R, E extends Exception> {
    R apply(T t) throws E;
}
