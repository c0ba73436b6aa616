/*
 * Each mode decides whether an address may be opened and may rewrite a URL's host. DEFAULT allows
 * everything and leaves URLs unchanged.
 */
package obtator.trader.common.url;

import java.net.MalformedURLException;
import java.net.URL;

import obtator.jconnection.ConnectionParams;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

/**
 * The kind of build the connection targets. Release and beta builds open secure (https) addresses
 * only, and reach the known hosts at their fixed addresses ({@link UrlRegistry#getIpForHost}).
 */
public enum CookbookMode {
    DEFAULT,
    RELEASE,
    BETA;

    /** Null when this mode allows the address, else the message saying why it does not. */
    public BundleTag checkCanConnectURL(final String url) {
        if (this == DEFAULT || (url != null && url.startsWith("https://"))) {
            return null;
        }
        return MessageTags.URL_NOT_ALLOWED;
    }

    /** Https addresses are allowed in every mode. */
    public boolean canBrowseHttpS() {
        return checkCanConnectURL("https://") == null;
    }

    /** The address with its host replaced by the fixed address this mode uses for it. */
    public URL adjustURL(final URL url) throws MalformedURLException {
        if (this == DEFAULT || url == null) {
            return url;
        }
        final String host = UrlRegistry.getIpForHost(new ConnectionParams(url.getHost(), url.getPort()), this);
        // Protocol, port and file (path with query) are kept. The fragment is not part of getFile,
        // so it is dropped. A URL with no port passes -1 along.
        return new URL(url.getProtocol(), host, url.getPort(), url.getFile());
    }
}
