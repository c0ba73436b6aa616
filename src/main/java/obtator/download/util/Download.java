/*
 * Minimal status contract: whether a download has finished and whether it failed.
 */
package obtator.download.util;

public interface Download {

    boolean isComplete();

    boolean hasFailed();
}
