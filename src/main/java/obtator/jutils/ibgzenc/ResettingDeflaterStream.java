/*
 * Compresses like DeflaterOutputStream, but if a deflate step throws, it resets the Deflater
 * before rethrowing. The caller still sees the failure, and the deflater holds no half-finished
 * state.
 */
package obtator.jutils.ibgzenc;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class ResettingDeflaterStream extends DeflaterOutputStream {

    public ResettingDeflaterStream(OutputStream os, Deflater defl, int sz) {
        super(os, defl, sz);
    }

    @Override
    protected void deflate() throws IOException {
        // Catching Exception and rethrowing it compiles because the only checked exception
        // super.deflate declares is IOException.
        try {
            super.deflate();
        } catch (Exception e) {
            def.reset();
            throw e;
        }
    }
}
