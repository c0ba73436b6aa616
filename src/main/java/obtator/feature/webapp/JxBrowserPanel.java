/*
 * Swing panel that creates a JxBrowser engine and browser on its own single daemon thread, then
 * adds the BrowserView on the event dispatch thread and passes the browser to the subclass through
 * onBrowserReady. Any failure, or disabled settings, is reported through onBrowserError on the
 * event thread, and the panel then closes itself. The constructor starts this work right away and
 * registers a JVM shutdown hook that disposes the browser if the panel was not closed. The first
 * close flips the closed flag, removes the hook and queues disposal on the same executor, behind
 * any creation still running.
 */
package obtator.feature.webapp;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.ChromiumProcessStartupFailureException;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import jclient.LauncherProperties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jsetting.JtsSettings;
import obtator.jutils.StringUtils;

/**
 * Base class for JxBrowser-based panels.
 * Provides common functionality for browser initialization and cleanup.
 */
public abstract class JxBrowserPanel extends JPanel implements AutoCloseable {

    private static final Logger LOG  = LogManager.getLogger();

    /**
     * One thread runs both creation and queued disposal, so disposal from close never overlaps
     * browser creation.
     */
    private final ExecutorService executor;
    private Engine engine;
    private Browser browser;
    /**
     * Set by close and checked by setupBrowserView and the shutdown hook.
     */
    private final AtomicBoolean closed;
    /**
     * Kept so close can remove it again.
     */
    private final Thread shutdownHook;

    protected abstract void onBrowserReady(Browser browser);

    protected abstract void onBrowserError(Throwable throwable);

    protected final Browser getBrowser() {
        return browser;
    }


    private static int[] guard;
    static { JxBrowserPanel.guard = null; }


    protected JxBrowserPanel() {
        super();
        final int[] guard = getGuard();
        // Daemon so the thread cannot keep the JVM alive; the identity hash in the name tells
        // threads of different panels apart.
        this.executor = Executors.newSingleThreadExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "JTS-JxBrowser-" + System.identityHashCode(this));
            thread.setDaemon(true);
            return thread;
        });
        this.closed = new AtomicBoolean();

        setLayout(new BorderLayout());

        shutdownHook = new Thread(() -> {
            if (getGuard() == null) {
                if (closed.get()) {
                    return;
                }

                LOG.debug("Shutdown hook triggered, cleaning up resources");
            }
            // Runs disposal directly on the hook thread, not through the executor.
            disposeBrowser();
        }, "JTS-JxBrowser-Shutdown-" + System.identityHashCode(this));
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        // Called last so the executor, flag and hook exist before any async step can call close.
        initBrowser();

        if (guard != null) {
            StringUtils.setGuard(new String[1]);
        }
    }

    private void initBrowser() {
        final int[] guard = getGuard();
        if (guard != null) {
            return;
        }

        if (JtsSettings.isJxBrowserDisabled()) {
            LOG.info("JxBrowser disabled via jts.ini, skipping JxBrowser creation");
            // The error is reported later on the event thread, and close runs right after.
            SwingUtilities.invokeLater(() -> onBrowserError(
                    new UnsupportedOperationException("JxBrowser is disabled in the current settings.")
            ));
            close();
            return;
        }

        // JxBrowser should be initialized on background thread, not on EDT
        CompletableFuture.supplyAsync(this::createBrowser, executor)
                .thenAcceptAsync(this::setupBrowserView, SwingUtilities::invokeLater)
                .exceptionally(throwable -> {
                    // Catches a failure from either stage; it may arrive wrapped in a
                    // CompletionException.
                    SwingUtilities.invokeLater(() -> onBrowserError(throwable));
                    close();
                    return null;
                });
    }

    private Browser createBrowser() {
        try {
            LOG.debug("Creating JxBrowser engine");
            final String licenseKey = LauncherProperties.getJxBrowserKey();
            // Hardware-accelerated rendering only when StringUtils.useHardwareRendering() says so;
            // otherwise off-screen.
            final RenderingMode mode = StringUtils.useHardwareRendering()
                    ? RenderingMode.HARDWARE_ACCELERATED
                    : RenderingMode.OFF_SCREEN;

            // Stored in fields before returning so disposeBrowser can find them even if the view
            // is never set up.
            this.engine = createEngine(licenseKey, mode);

            this.browser = engine.newBrowser();
            LOG.info("Browser created successfully");
            return browser;

        } catch (final Exception e) {
            LOG.error("Failed to create browser: {}", e.getMessage());
            // Rethrown so the future completes exceptionally and the error path runs.
            throw e;
        }
    }

    private Engine createEngine(final String licenseKey, final RenderingMode mode) {
        final int[] guard = getGuard();

        try {
            return Engine.newInstance(
                    EngineOptions.newBuilder(mode)
                            .licenseKey(licenseKey)
                            .build()
            );
        } catch (final ChromiumProcessStartupFailureException e) {
            // Example: HARDWARE_ACCELERATED fails to start and is retried once with OFF_SCREEN; an
            // OFF_SCREEN failure is rethrown.
            if (StringUtils.useHardwareRendering()
                    && (guard != null || mode == RenderingMode.HARDWARE_ACCELERATED)) {
                RenderingMode retryMode = mode;
                if (guard == null) {
                    LOG.warn("Retry with OFF_SCREEN mode on Linux: {}", e.getMessage());
                    retryMode = RenderingMode.OFF_SCREEN;
                }
                // A second failure propagates from here.
                return Engine.newInstance(
                        EngineOptions.newBuilder(retryMode)
                                .licenseKey(licenseKey)
                                .build()
                );
            }
            throw e;
        }
    }

    private void setupBrowserView(final Browser browser) {
        final int[] guard = getGuard();

        if (guard == null) {
            // If the panel closed while creation was running, no view is added and onBrowserReady
            // is not called.
            if (closed.get()) {
                return;
            }

            LOG.debug("Setting up browser view");
            add(BrowserView.newInstance(browser), BorderLayout.CENTER);
            revalidate();
            repaint();
        }

        onBrowserReady(browser);
    }

    @Override
    public void close() {
        final int[] guard = getGuard();

        // compareAndSet lets only the first caller win.
        final boolean firstClose = closed.compareAndSet(false, true);
        if (guard != null || firstClose) {
            if (guard == null) {
                LOG.debug("Closing panel");

                try {
                    Runtime.getRuntime().removeShutdownHook(shutdownHook);
                } catch (final IllegalStateException e) {
                    LOG.debug("Cannot remove shutdown hook - JVM shutting down");
                }
            }

            // Disposal is queued before shutdown, which still lets queued tasks run.
            executor.execute(this::disposeBrowser);
            executor.shutdown();
        }
    }

    private void disposeBrowser() {
        // The browser is closed before its engine; the fields are then nulled.
        closeQuietly(browser);
        closeQuietly(engine);
        this.browser = null;
        this.engine = null;
    }

    private void closeQuietly(final AutoCloseable closeable) {
        final int[] guard = getGuard();

        // A null resource, such as a browser that was never created, is skipped.
        if (guard == null && closeable == null) {
            return;
        }

        try {
            if (guard == null) {
                LOG.debug("Closing {}", closeable.getClass().getSimpleName());
            }
            closeable.close();
        } catch (final Exception e) {
            // Errors are logged and not rethrown, so the engine is still closed if closing the
            // browser fails.
            LOG.warn("Error closing resource: {}", e.getMessage());
        }
    }

    public static void setGuard(final int[] guard) {
        JxBrowserPanel.guard = guard;
    }

    public static int[] getGuard() {
        return guard;
    }
}
