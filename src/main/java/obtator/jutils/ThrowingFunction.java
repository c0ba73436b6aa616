/*
 * Function from T to R whose apply may throw the checked type E.
 */
package obtator.jutils;

@FunctionalInterface
public interface ThrowingFunction<T, R, E extends Throwable> {
  
  public R apply(T arg) throws E;
}
