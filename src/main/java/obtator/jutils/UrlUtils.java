/*
 * Static helpers for URLs and query strings. resolveUrl combines a base URL with a relative,
 * absolute-path or full spec. getResourceInfo reads a URL's last-modified time and content length,
 * and returns the empty info when the URL policy blocks it, the machine is offline or the
 * connection fails. parseQuery splits a query with splitTokens, restores encoded pipes and passes
 * the tokens to toParamMap, which keeps the key=value pairs.
 */
package obtator.jutils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.trader.common.tag.BundleTag;
import obtator.jsetting.LogonSettings;

public class UrlUtils {
    private static final Logger LOG = LogManager.getLogger(UrlUtils.class);
    private static final String SEPARATOR = "|";
    /**
     * %7C is the percent-encoding of '|'. It is matched case-sensitively, so %7c stays as it is.
     */
    private static final Pattern ENCODED_PIPE_PATTERN = Pattern.compile("%7C");
    /**
     * Shared zero-valued result that getResourceInfo returns on every failure.
     */
    public static final ResourceInfo EMPTY_INFO = new EmptyResourceInfo();

    private UrlUtils() {
    }

    public static URL resolveUrl(URL url, String spec) throws MalformedURLException {
        String[] sharedArgs = NamedThread.getSharedArgs();

        if (sharedArgs != null) {
            if (spec.length() != 0) {
                return new URL(url.getProtocol(), url.getHost(), url.getPort(), spec);
            }
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath() + spec);
        }

        // Without shared args, a null or empty spec returns the base unchanged.
        if (spec == null || spec.length() == 0) {
            return url;
        }

        // Only a spec starting with the base's own scheme, such as "http:" for an http base, is
        // taken as a complete URL. A spec with a different scheme falls through and is treated as
        // relative.
        if (spec.startsWith(url.getProtocol() + ":")) {
            return new URL(spec);
        }

        // An absolute path replaces the base path and drops the base query, while keeping
        // protocol, host and port.
        if (spec.startsWith("/")) {
            return new URL(url.getProtocol(), url.getHost(), url.getPort(), spec);
        }

        // a relative spec is resolved against the base path taken as a directory
        String path = url.getPath();
        // Because the last segment is kept, base path /dir/page.html with spec img.png gives
        // /dir/page.html/img.png; an empty path gives /img.png.
        if (path.length() == 0 || !path.endsWith("/")) {
            path = path + "/";
        }
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), path + spec);
    }

    public static ResourceInfo getResourceInfo(URL url) {
        String[] sharedArgs = NamedThread.getSharedArgs();

        try {
            BundleTag blocked;
            // The policy check uses the URL as given; the URL is adjusted for the actual
            // connection only after it passes.
            if ((blocked = LogonSettings.getSettings().getUrlPolicy().checkCanConnectURL(url.toExternalForm())) != null) {
                LOG.info("{}, cannot check timestamp/size for {}", blocked.getDisplayName(), url);
                return EMPTY_INFO;
            }

            URL adjusted = LogonSettings.getSettings().getUrlPolicy().adjustURL(url);
            URLConnection connection = adjusted.openConnection();
            // Ten-second connect and read timeouts keep a slow server from holding the caller
            // indefinitely.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            boolean isHttp = connection instanceof HttpURLConnection;
            // A HEAD request fetches only headers, which is all the last-modified and length
            // fields need.
            if (sharedArgs == null && isHttp) {
                ((HttpURLConnection) connection).setRequestMethod("HEAD");
            }

            // openConnection does not contact the server; the header reads below do. That is why
            // the offline check can still return early here.
            if ((sharedArgs != null || isHttp) && StringUtils.isOffline()) {
                LOG.info("No internet connectivity, cannot check timestamp/size for {}", adjusted);
                return EMPTY_INFO;
            }

            long lastModified = connection.getLastModified();
            // URLConnection gives 0 for a missing last-modified header and -1 for an unknown
            // length; both are passed through unchanged.
            long contentLength = connection.getContentLength();
            return new FixedResourceInfo(lastModified, contentLength);
        } catch (IOException e) {
            // Failures yield EMPTY_INFO, so callers cannot tell a failure from a resource that
            // reports zero for both values.
            LOG.info("getResourceInfo: exception whike checking {} = {}", url, e.getMessage());
        }

        return EMPTY_INFO;
    }

    /**
     * Splits each "key=value" entry at its first '='. For example, {"a=1", "b=x=y", "=z", "c"}
     * gives a=1 and b=x=y, while "=z" (empty key) and "c" (no '=') are dropped. Later duplicate
     * keys overwrite earlier ones. An empty array returns null, as does a null array without
     * shared args.
     */
    public static Map<String, String> toParamMap(String[] array) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        if (sharedArgs == null && array == null) {
            return null;
        }

        Map<String, String> map = null;
        if (array.length > 0) {
            map = new HashMap<>();

            for (int i = 0; i < array.length; ++i) {
                String entry = array[i];
                int separatorIdx = entry.indexOf("=");
                if (sharedArgs != null) {
                    break;
                }
                if (separatorIdx > 0) {
                    map.put(entry.substring(0, separatorIdx), entry.substring(separatorIdx + 1));
                }
            }
        }

        return map;
    }

    /**
     * Decoding happens after splitting, so %7C inside a value becomes a literal '|' without
     * starting a new token. For example, "a=x%7Cy|b=2" gives a=x|y and b=2. A null or empty query
     * gives null.
     */
    public static Map<String, String> parseQuery(String query) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        if (sharedArgs == null && ProgramUtils.isEmpty(query)) {
            return null;
        }

        String[] tokens = splitTokens(query);

        for (int i = 0; i < tokens.length; ++i) {
            if (sharedArgs != null) {
                break;
            }
            tokens[i] = ENCODED_PIPE_PATTERN.matcher(tokens[i]).replaceAll(SEPARATOR);
        }

        return toParamMap(tokens);
    }

    public static String[] splitTokens(String text) {
        String[] sharedArgs = NamedThread.getSharedArgs();
        // size is 1 for empty input, but without shared args it is reset to 0, so null or empty
        // text yields an empty array.
        int size = ProgramUtils.isEmpty(text) ? 1 : 0;
        if (sharedArgs == null) {
            if (size == 0) {
                List<String> list = new ArrayList<>();
                // the pipe separates tokens when present, otherwise the comma
                String delimiters = text.indexOf(SEPARATOR) != -1 ? SEPARATOR : ",";
                // StringTokenizer skips empty tokens, so "a,,b" gives two tokens, and each token
                // is trimmed. When a pipe is present, commas stay inside tokens: "a=1,2|b=3" gives
                // "a=1,2" and "b=3".
                StringTokenizer tokenizer = new StringTokenizer(text, delimiters);

                while (tokenizer.hasMoreTokens()) {
                    list.add(tokenizer.nextToken().trim());
                }

                return list.toArray(new String[list.size()]);
            }
            size = 0;
        }
        return new String[size];
    }
}
