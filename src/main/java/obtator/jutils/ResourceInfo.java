/*
 * Describes a resource by its last-modified time and content length, as read from a URL
 * connection.
 */
package obtator.jutils;

public interface ResourceInfo {
    long getLastModified();

    long getContentLength();
}
