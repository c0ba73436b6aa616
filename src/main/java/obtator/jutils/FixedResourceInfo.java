/*
 * An immutable ResourceInfo whose last-modified time and content length are fixed at construction;
 * UrlUtils.getResourceInfo fills it from a connection's headers.
 */
package obtator.jutils;

class FixedResourceInfo implements ResourceInfo {
    final long lastModified;
    final long contentLength;

    FixedResourceInfo(long lastModified, long contentLength) {
        this.lastModified = lastModified;
        this.contentLength = contentLength;
    }

    @Override
    public long getLastModified() {
        return this.lastModified;
    }

    @Override
    public long getContentLength() {
        return this.contentLength;
    }
}
