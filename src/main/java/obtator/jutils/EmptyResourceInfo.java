/*
 * A ResourceInfo that reports zero for both last-modified time and content length; UrlUtils
 * returns it whenever resource details cannot be read.
 */
package obtator.jutils;

class EmptyResourceInfo implements ResourceInfo {
    EmptyResourceInfo() {
    }

    @Override
    public long getLastModified() {
        return 0L;
    }

    @Override
    public long getContentLength() {
        return 0L;
    }
}
