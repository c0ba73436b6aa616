/*
 * Periodically posts a JSON description of this client (product version, locale, time zone, theme
 * and font size, plus peer, user and private label when known) to the GSTAT bulletins endpoint and
 * hands the response text to a message panel. start checks isQueryAllowed, then runs
 * queryBulletins on one named thread, first at once and then every three minutes; stop shuts that
 * thread down. Peer and user sit in volatile fields written by other threads and are read fresh at
 * each query, so changes apply on the next cycle. A failed request or missing GSTAT URL pushes an
 * empty string to the panel, while waiting for the misc URLs pushes nothing.
 */
package obtator.gstat;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.InstallerType;
import obtator.jfix.SessionState;
import obtator.ji18n.LocaleUtils;
import obtator.jtscomponents.plaf.ThemeManager;
import obtator.jutils.HotBackupUrl;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlConfig;
import jclient.LauncherProperties;

public class GstatMessageManager implements MessageManager {

    private final static Logger logger = LogManager.getLogger(GstatMessageManager.class);

    private final static String bulletinsPath = "/bulletins";
    private final static String threadName = "GstatMessageMgr";
    /**
     * 3 * 60 = 180 seconds, used as a fixed delay measured from the end of one query to the start
     * of the next.
     */
    private final static int refreshIntervalSeconds = 3 * 60;

    private final String productVersion;
    private final GstatMessagePanel msgPanel;
    /**
     * Guards start and stop so each acts once per cycle; after a stop, start can run again and
     * builds a new scheduler.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * True while a misc-URL callback is registered, so repeated queries add at most one callback
     * until it fires.
     */
    private final AtomicBoolean queryPending = new AtomicBoolean(false);

    private ScheduledExecutorService scheduler;
    private volatile String peer;
    private volatile String user;
    private volatile boolean paper;

    /**
     * Created lazily under the class lock in getInstance; the public constructor can still build
     * other, separate managers.
     */
    private static GstatMessageManager instance;

    /**
     * The bulletin manager of the login window, with its own panel; created on first use.
     */
    public static synchronized GstatMessageManager getInstance() {
        if (instance == null) {
            instance = new GstatMessageManager(new GstatMessagePanel());
        }
        return instance;
    }

    public GstatMessageManager(GstatMessagePanel msgPanel) {
        Objects.requireNonNull(msgPanel, "msgPanel is null");

        // When the launcher reports no full version, the session user value is used instead; if
        // both are blank, isQueryAllowed blocks start.
        String fullVersion = LauncherProperties.getFullVersion();

        if (StringUtils.isNotEmpty(fullVersion)) {
            productVersion = fullVersion;
        } else {
            productVersion = SessionState.getUser();
        }

        this.msgPanel = msgPanel;
    }

    @Override
    public Component getMsgPanel() {
        return msgPanel;
    }

    @Override
    public void setPeer(String peer) {
        this.peer = peer;
    }

    @Override
    public void setUser(String user, boolean paper) {
        this.user = user;
        this.paper = paper;
    }

    @Override
    public void start() {
        if (!isQueryAllowed()) {
            return;
        }

        // compareAndSet makes a second start a no-op while the first is still running.
        if (!started.compareAndSet(false, true)) {
            return;
        }

        logger.info("Starting GstatMessageMgr...");

        // A single thread means two queries never overlap, so the panel gets results in request
        // order.
        scheduler = Executors.newScheduledThreadPool(1, r -> new NamedThread(r, threadName));

        // Initial delay 0 sends the first query immediately; with a fixed delay, a slow request
        // pushes all later ones back.
        scheduler.scheduleWithFixedDelay(this::queryBulletins, 0, refreshIntervalSeconds, TimeUnit.SECONDS);
    }

    @Override
    public void stop() {
        // Only a started manager is stopped, and the flag is reset here so a later start is
        // accepted.
        if (!started.compareAndSet(true, false)) {
            return;
        }

        if (scheduler == null) {
            return;
        }
        logger.info("Stopping GstatMessageMgr...");

        // shutdownNow interrupts a query in progress and cancels future runs; the field keeps the
        // dead scheduler until the next start replaces it.
        scheduler.shutdownNow();
    }

    /**
     * Builds the request parameters, POSTs them as JSON, concatenates the response lines and
     * passes the result to the panel on the scheduler thread.
     */
    public void queryBulletins() {
        // the callback clears the pending flag once the misc URLs have been requested again
        if (!UrlConfig.isMiscUrlsReceived() && queryPending.compareAndSet(false, true)) {
            logger.warn("Misc URLs have not been received. Resending request...");
            UrlConfig.addCallback(() -> queryPending.set(false));
            return;
        }

        // Reached when the misc URLs are present, or when they are missing but a callback is
        // already pending; in that case a missing URL falls to the warning branch below.
        String gstatUrl = UrlConfig.getGstatUrl();

        String content = "";

        if (StringUtils.isNotEmpty(gstatUrl)) {
            // The font size comes from the Swing Panel.font default, so a 13-point font is sent as
            // "13px".
            UrlParams urlParams = UrlParams
                    .create()
                    .setProductVersion(productVersion)
                    .setLocale(LocaleUtils.getCurrentLocale())
                    .setTimeZone(TimeZone.getDefault())
                    .setDark(ThemeManager.isDark())
                    .setFontSize(UIManager.getFont("Panel.font").getSize());

            if (StringUtils.isNotEmpty(peer)) {
                urlParams = urlParams.setPeer(peer);
            }

            if (StringUtils.isNotEmpty(user)) {
                urlParams = urlParams.setUser(user, paper);
            }

            // The private label is sent only for white-labeled install4j installs, and only when
            // the launcher provides a non-empty value.
            if (InstallerType.getInstance().isInstall4jWhiteLabeled()) {
                String privateLabel = LauncherProperties.getPrivateLabel();

                if (StringUtils.isNotEmpty(privateLabel)) {
                    urlParams = urlParams.setPrivateLabel(privateLabel);
                }
            }

            String data = urlParams.toJson();

            String url = gstatUrl + bulletinsPath;

            HotBackupUrl keepAlive = new HotBackupUrl(url);
            HttpURLConnection connection = null;

            // maskUser replaces the user value with asterisks so the user name does not reach the
            // log.
            logger.info("Sending a request to GSTAT [url={},data='{}']...", url, UrlParams.maskUser(data));

            try {
                connection = keepAlive.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("POST");

                StringBuilder contentBuilder = new StringBuilder();

                // The body must be fully written and the stream closed before the response is
                // read; getInputStream throws an IOException for HTTP error statuses, which leaves
                // content empty.
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(data.getBytes(StandardCharsets.UTF_8));
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    // readLine strips line terminators, so a multi-line response is joined without
                    // separators.
                    while ((line = br.readLine()) != null) {
                        contentBuilder.append(line);
                    }
                }

                content = contentBuilder.toString();

                // The full body is logged only at trace level; otherwise just the status and
                // length are.
                if (logger.isTraceEnabled()) {
                    logger.trace("Received response [errorCode={},contentLen={},content={}].",
                            connection.getResponseCode(), connection.getContentLength(),
                            content);
                } else {
                    logger.info("Received response [errorCode={},contentLen={}].",
                            connection.getResponseCode(), connection.getContentLength());
                }
            } catch (IOException ex) {
                // Only the message is logged, and content stays the empty string, which clears the
                // panel below.
                logger.error("Error sending request: {}", ex.getMessage());
            } finally {
                if (connection != null) {
                    // Runs on both success and failure so the connection is released every cycle.
                    connection.disconnect();
                }
            }
        } else {
            logger.warn("Could not connect to GSTAT (GSTAT URL is not available).");
        }

        msgPanel.updateContent(content);
    }

    /**
     * Refuses only when the product version is blank, or when the misc URLs have arrived and still
     * give no GSTAT URL. If the URLs have not arrived yet, it allows the start and leaves
     * queryBulletins to wait for them. For example, version "1.0" with URLs not received gives
     * true, while version "1.0" with URLs received and a blank URL gives false.
     */
    private boolean isQueryAllowed() {
        boolean isQueryAllowed = true;

        boolean miscUrlsReceived = UrlConfig.isMiscUrlsReceived();
        String gstatUrl = UrlConfig.getGstatUrl();

        if (StringUtils.isBlank(productVersion)) {
            isQueryAllowed = false;

            logger.warn("Querying GSTAT is not supported [gstatUrl={},fullVersion={}].",
                    gstatUrl, productVersion);
        } else {
            if (miscUrlsReceived) {
                if (StringUtils.isBlank(gstatUrl)) {
                    logger.warn("Querying GSTAT is not supported [gstatUrl={},fullVersion={}].",
                            gstatUrl, productVersion);

                    isQueryAllowed = false;
                }
            }
        }

        return isQueryAllowed;
    }
}
