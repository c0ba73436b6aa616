package obtator.jconnection.service;

import obtator.jconnection.AuthSession;
import obtator.jutils.StringUtils;

/**
 * Writes incoming and outgoing service messages to the service log files.
 */
public class ServiceLogWriter extends BaseLogWriter {

    private static final int PAD_WIDTH = 10; //pad the source name to this width.

    private static final String OUT_TAG = svcOutDir;
    private static final String IN_TAG = svcInDir;

    private final AuthSession connection;
    private final String sourceName;
    private final String tag;
    private byte[] prefixBytes; //source name and tag written before every entry

    @Override
    protected byte[] getPrefixBytes() {
        return this.prefixBytes;
    }

    @Override
    public boolean isEnabled() {
        return this.connection.getSettings().isFileLogEnabled();
    }

    public ServiceLogWriter(AuthSession connection, String sourceName, String tag) {
        this.connection = connection;
        this.sourceName = sourceName;
        this.tag = tag;
        // Built once per writer. The source name is padded to 10 characters so that entries line
        // up in the shared files.
        this.prefixBytes = (StringUtils.pad(this.sourceName, ' ', PAD_WIDTH) + "|" + this.tag + ": ")
                .getBytes();
    }

    /**
     * Calls writeLog directly once isEnabled has been checked. inPath must already be set,
     * because a null path throws.
     */
    public void logIn(String data) {
        if (!isEnabled()) return;
        writeLog(IN_TAG, inPath, this.prefixBytes, null, data);
    }

    public void logOut(String data) {
        if (!isEnabled()) return;
        writeLog(OUT_TAG, outPath, this.prefixBytes, null, data);
    }
}
