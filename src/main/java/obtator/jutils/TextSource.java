/*
 * Supplies text on demand through its single text method.
 */
package obtator.jutils;

public interface TextSource {
    public String text();
}
