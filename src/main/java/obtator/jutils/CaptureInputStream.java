/*
 * Passes reads through to a wrapped stream while copying the first 10 MiB of returned bytes into a
 * fixed heap buffer, which getCapturedBytes copies out on request. Bytes past that limit, and
 * bytes consumed by skip, reach the caller but are not recorded.
 */
package obtator.jutils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Arrays;

public class CaptureInputStream extends FilterInputStream {
    private static final int BUFFER_SIZE=10*1024*1024;

    private final Path path;
    private final ByteBuffer buffer=ByteBuffer.allocate(BUFFER_SIZE);

    public CaptureInputStream(final InputStream delegate,final Path path) {
        super(delegate);
        this.path=path;
    }

    @Override
    public int read() throws IOException {
        final int i = super.read();
        if(i==-1) return i;
        // Once the buffer is full, the byte is still returned but is not recorded.
        if(buffer.remaining()<1) return i;
        buffer.put((byte)i);
        return i;
    }
    @Override
    public int read(final byte[] b,final int off,final int len) throws IOException {
        final int r=super.read(b,off,len);
        if(r<=0) return r;
        // Only the part that fits is kept: with 4 bytes of room and r=10, just b[off..off+3] are
        // stored.
        final int remaining=Math.min(r,buffer.remaining());
        if(remaining<=0) return r;
        buffer.put(b,off,remaining);
        return r;
    }

    public Path getPath() { return path; }
    public byte[] getCapturedBytes() {
        // The copy is sized to the buffer position, so 3 captured bytes give a 3-byte array.
        return Arrays.copyOf(buffer.array(),buffer.position());
    }
}
