/*
 * Wraps a download link together with a list of hot-backup connection parameters that the supplied
 * CheckHbSitesToken builds from it, and opens HTTP connections to one of those entries.
 * openConnectionAt picks an entry by index, turns its host into a URL adjusted by the logon URL
 * policy, refuses it when the policy blocks it, and applies the read and connect timeouts. getUrl
 * lazily parses and caches the original link, and getPath2 and toString reuse it. The static
 * helpers test and rewrite http and https prefixes and turn URLs inside text into HTML anchors.
 */
package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jconnection.ConnectionParams;
import obtator.jsetting.LogonSettings;
import obtator.trader.common.tag.BundleTag;

public class HotBackupUrl {
    private static final Logger LOG = LogManager.getLogger(HotBackupUrl.class);
    /**
     * Ten seconds. It is the default read timeout, and also the connect-timeout value that
     * openConnectionAt treats as not set.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;
    public static final int RETRY_LIMIT = 2;
    public static final String HTTP_PREFIX = "http://";
    public static final String HTTPS_PREFIX = "https://";
    public static final String PRIMARY_HOST = "download2.vendor.example";
    public static final String BACKUP_HOST = "download.vendor-cn.example";

    private final String link;
    /**
     * Built once in the constructor. Entry 0 is the fallback for any out-of-range index in
     * openConnectionAt.
     */
    private final List<ConnectionParams> hotBackups;
    /**
     * Parsed from link on the first successful getUrl call and cached; null until then.
     */
    private URL url;
    private int readTimeoutMs;
    private int connectTimeoutMs;

    public String getLink() {
        return this.link;
    }

    public int getHotBackupCount() {
        return this.hotBackups.size();
    }

    /**
     * Follows List.get, so an index outside 0 to getHotBackupCount() - 1 throws
     * IndexOutOfBoundsException.
     */
    public ConnectionParams getHotBackup(int index) {
        return this.hotBackups.get(index);
    }

    /**
     * Affects only connections opened afterwards. While the connect timeout is left at the
     * default, it also follows this value.
     */
    public void setReadTimeout(int timeoutMs) {
        this.readTimeoutMs = timeoutMs;
    }

    public HotBackupUrl(String link) {
        this(link, DEFAULT_TIMEOUT_MS, UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES);
    }

    public HotBackupUrl(String link, UrlCreator.CheckHbSitesToken token) {
        this(link, DEFAULT_TIMEOUT_MS, token);
    }

    public HotBackupUrl(String link, int readTimeoutMs, UrlCreator.CheckHbSitesToken token) {
        this(link, readTimeoutMs, DEFAULT_TIMEOUT_MS, token);
    }

    public HotBackupUrl(String link, int readTimeoutMs, int connectTimeoutMs, UrlCreator.CheckHbSitesToken token) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        this.link = link;
        this.readTimeoutMs = readTimeoutMs;
        this.connectTimeoutMs = connectTimeoutMs;
        // The token decides how the backup list is derived from the link; its size is what gets
        // logged below.
        this.hotBackups = token.makeHbList(link);
        // logSize starts as a debug flag of 1 or 0. Without shared args, non-debug mode returns
        // here, and debug mode replaces the flag with the list size. So the message is logged only
        // for lists of two or more entries. With shared args set, the flag never exceeds 1 and
        // nothing is logged.
        int logSize = ProgramUtils.isDebugMode() ? 1 : 0;
        if (sharedArgs == null) {
            if (logSize == 0) {
                return;
            }
            logSize = this.hotBackups.size();
        }

        if (logSize > 1) {
            StringBuilder message = new StringBuilder("For link '").append(this.link);
            message.append("' generated Hot Backup PGL with size=").append(this.hotBackups.size());
            LOG.info(message.toString());
        }
    }

    public URL getUrl() throws MalformedURLException {
        String[] sharedArgs = NamedThread.getSharedArgs();

        try {
            // With shared args set, the cached field is returned as it is, possibly null.
            if (sharedArgs != null) {
                return this.url;
            }
            if (this.url == null) {
                // Parsing happens once. A malformed link is never cached, so every call parses it
                // again and throws again.
                this.url = new URL(this.link);
            }
            return this.url;
        } catch (MalformedURLException e) {
            throw unwrapException(e);
        }
    }

    public HttpURLConnection openConnection() throws MalformedURLException, IOException {
        return this.openConnectionAt(0);
    }

    public HttpURLConnection openConnectionAt(int hotBackupIdx) throws MalformedURLException, IOException {
        String[] sharedArgs = NamedThread.getSharedArgs();

        ConnectionParams params;
        // A negative index without shared args, or an index at or past the list size, falls back
        // to entry 0. For example, with three entries, index 5 uses entry 0 and index 2 uses entry
        // 2. An empty list throws on every path.
        if (sharedArgs == null && hotBackupIdx < 0) {
            params = this.hotBackups.get(0);
        } else if (hotBackupIdx < this.hotBackups.size()) {
            params = this.hotBackups.get(hotBackupIdx);
        } else {
            params = this.hotBackups.get(0);
        }

        // toUrl has already applied the policy's adjustURL, so the block check below sees the
        // adjusted address.
        URL target = toUrl(params);
        // A non-null tag means the policy forbids the address. Its display name becomes the
        // IOException message, and no connection is opened.
        BundleTag blocked = LogonSettings.getSettings().getUrlPolicy().checkCanConnectURL(target.toExternalForm());
        if (blocked != null) {
            throw new IOException(blocked.getDisplayName());
        }

        // The cast requires the adjusted URL to use an HTTP-based scheme; any other scheme fails
        // here with ClassCastException.
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setReadTimeout(this.readTimeoutMs);
        // a connect timeout left at the default follows the read timeout
        int connectTimeout;
        // For example, a read timeout of 30000 with the connect timeout left at 10000 connects
        // with 30000, while an explicit 5000 stays 5000. A connect timeout deliberately set to
        // 10000 cannot be told apart from the default.
        if (sharedArgs != null || this.connectTimeoutMs != DEFAULT_TIMEOUT_MS) {
            connectTimeout = this.connectTimeoutMs;
        } else {
            connectTimeout = this.readTimeoutMs;
        }
        connection.setConnectTimeout(connectTimeout);
        return connection;
    }

    /**
     * Returns the path part of the link, or null after logging when the link cannot be parsed.
     */
    public String getPath2() {
        try {
            return this.getUrl().getPath();
        } catch (MalformedURLException e) {
            LOG.catching(e);
            return null;
        }
    }

    /**
     * Returns null for null params. Otherwise it parses the entry's host string as a complete URL
     * and lets the logon URL policy adjust it, so getHost must include a scheme, not just a host
     * name.
     */
    public static URL toUrl(ConnectionParams params) throws MalformedURLException {
        try {
            if (params == null) {
                return null;
            }
        } catch (Exception e) {
            throw e;
        }
        try {
            return LogonSettings.getSettings().getUrlPolicy().adjustURL(new URL(params.getHost()));
        } catch (MalformedURLException e) {
            throw unwrapException(e);
        }
    }

    @Override
    public String toString() {
        String[] sharedArgs = NamedThread.getSharedArgs();
        // Prefers the URL once getUrl has cached it. Otherwise it uses the raw link, shown as
        // "empty URL" when the link is null or empty and no shared args are set.
        if (sharedArgs == null && this.url != null) {
            return this.url.toString();
        }
        String text = this.link;
        if (sharedArgs == null) {
            text = !ProgramUtils.isEmpty(text) ? this.link : "empty URL";
        }
        return text;
    }

    public static boolean isWebUrl(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        boolean result = isHttpUrl(text);
        if (sharedArgs != null) {
            return result;
        }
        return result || isHttpsUrl(text);
    }

    /**
     * Without shared args, null or empty text is false and otherwise the exact lowercase prefix
     * decides. With shared args set, only non-emptiness is tested.
     */
    public static boolean isHttpsUrl(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        boolean result = StringUtils.isNotEmpty(text);
        if (sharedArgs == null) {
            if (!result) {
                return false;
            }
            result = text.startsWith("https://");
        }
        return result;
    }

    public static boolean isHttpUrl(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        boolean result = StringUtils.isNotEmpty(text);
        if (sharedArgs == null) {
            if (!result) {
                return false;
            }
            result = text.startsWith("http://");
        }
        return result;
    }

    public static String linkifyHttp(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        // The case-insensitive "http" test skips the regex for text that cannot hold a link.
        if (sharedArgs == null && !StringUtils.isEmpty(text) && text.toLowerCase().contains("http")) {
            return text.replaceAll("(?<!\")(http|https)://[^\\s<]+", "<a href=\"$0\">$0</a>");
        }
        return text;
    }

    public static String toHttps(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        String result = text;
        if (sharedArgs == null) {
            if (isHttpUrl(result)) {
                result = HTTPS_PREFIX + text.substring("http://".length());
            } else {
                result = text;
            }
        }

        return result;
    }

    /**
     * Returns the exception it receives, so the catch blocks that use it rethrow the original.
     */
    private static MalformedURLException unwrapException(MalformedURLException e) {
        return e;
    }
}
