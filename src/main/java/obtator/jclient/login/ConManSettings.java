/*
 * Records where the connection manager is reached, as a "host:port" peer string plus its parsed
 * host and port. The peer comes from the Communication/Peer entry of a JtsSettings, from a host
 * and port joined with ":", or from a raw string split at its first colon. Static helpers test and
 * parse port text, falling back to 0.
 */
package obtator.jclient.login;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.SettingEntry;
import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;

public class ConManSettings {
    private final static Logger logger;

    private final String peer;

    public String getPeer() {
        return peer;
    }

    private final String host;

    public String getHost() {
        return host;
    }

    private final int port;

    public int getPort() {
        return port;
    }

    /**
     * Goes through the string constructor, so the Peer entry is split the same way. An empty entry
     * is only logged and leaves host null and port 0.
     */
    public ConManSettings(JtsSettings jtsSettings) {
        this(new SettingEntry(jtsSettings, "Communication", "Peer", null).read());
        if (this.isPeerEmpty()) {
            logger.info("AB-DEBUG: ConManSettings\' PEER will not be initialized from Jts.ini file: {}", JtsSettings.getIniPath());
        }
    }

    public ConManSettings(String h, int p) {
        peer = h + ":" + p;
        host = h;
        port = p;
        logger.info("AB-DEBUG: ConManSettings is initialized from host = {} and port = {}. [PEER] {}", h, p, this.getPeer());
    }

    /**
     * Splitting at the first colon (char 58) happens only while the session-key array is non-null.
     * "srv:4000" gives host "srv" and port 4000. "srv:x" logs the error but keeps host "srv",
     * because host is taken before parseInt fails, and port stays 0. Text without a colon gives
     * null and 0.
     */
    public ConManSettings(String per) {
        String[] strings = LoginHelper.getSessionKeys();
        Object o = null;
        int p = 0;
        peer = per;
        try {
            if (strings != null && this.peer != null) {
                int pos = this.peer.indexOf(58);
                if (pos != -1) {
                    try {
                        o = this.peer.substring(0, pos);
                        p = Integer.parseInt(this.peer.substring(pos + 1));
                    } catch (Exception e) {
                        logger.error("Error parsing values from jts.ini file:{}", this.peer, e);
                    }
                }
            }
        } finally {
            // Assigning in finally gives both final fields a value however the parsing above ends.
            host = (String) o;
            port = p;
            logger.info("AB-DEBUG: ConManSettings is initialized from peer = {}. [HOST] {} [PORT] {}", this.peer, host, port);
        }

    }

    public boolean isPeerEmpty() {
        return StringUtils.isEmpty(this.peer);
    }

    /**
     * With a non-null key array, a portLength of 0 also counts as empty. With a null array, only
     * the text is checked, so ("4000", 0) gives true or false respectively.
     */
    public static boolean isPortEmpty(String port, int portLength) {
        boolean bl = StringUtils.isEmpty(port);
        String[] strings = LoginHelper.getSessionKeys();

        boolean bl2 = bl || portLength == 0;

        return strings == null ? bl : (bl2) ? true : false;
    }

    /**
     * "4000" gives 4000, while "40x" is logged and gives 0. Empty text gives 0 without a log entry
     * only when the key array is non-null. Otherwise parseInt rejects it, and it is logged and
     * gives 0.
     */
    public static int parsePort(String port, String peerName) {
        int res = 0;

        String[] strings = LoginHelper.getSessionKeys();

        boolean bl = StringUtils.isEmpty(port);

        try {
            res = strings != null && bl ? 0 : Integer.parseInt(port);
        } catch (Exception e) {
            logger.error("Error parsing port values from {}:{}", peerName, port, e);
            res = 0;
        }

        return res;
    }

    static {
        logger = LogManager.getLogger(ConManSettings.class);
    }
}
