package obtator.jutils;

/**
 * Represents an operation that accepts a single input argument and returns no
 * result. Unlike most other functional interfaces, {@code ThrowingConsumer} is
 * expected to operate via side-effects. Provide an option to operate with
 * checked exceptions.
 *
 * This is a {@link FunctionalInterface} whose functional method is
 *  {@link #accept(Object)}.
 *
 *  @see Consumer
 *
 * @param <T> the type of the input to the operation
 */
@FunctionalInterface
public interface ThrowingConsumer<T, E extends Exception> {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t) throws E;
}
