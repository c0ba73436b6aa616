/*
 * Shows login progress in a frame with two layouts, chosen by whether the login dialog manager is
 * enabled and whether the splash runs standalone: a stacked splash with image, progress bar and
 * footer, or a compact column passed to the login dialog. Callers drive it through updateProgress,
 * which advances the bar one step per distinct text and source pair no more often than every 200
 * ms and grows the bar's maximum as needed, and through setMessage and setMessageText, which post
 * the message onto the event thread. setVisible starts a monitor that runs only after a restart,
 * startCountdown starts a close countdown on a java.util.Timer, and the constructor registers a
 * listener on the parent frame; stopMonitor, reset and dispose tear these down. Most methods run
 * their main logic only when WelcomeScreen.flowGuard() returns null. Loaded splash images go into
 * a shared static set so that flushImages can release them.
 */
package obtator.feature.welcome;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import feature.search.recorder.WindowSource;
import jutils.IntegerDigitsDecimalFormat;
import obtator.autoupdate.InstallerType;
import obtator.gstat.MessageManager;
import obtator.jclient.LoginDialogsMgr;
import obtator.jconnection.AuthSession;
import obtator.jconnection.ConnectionManager;
import obtator.jfix.SessionState;
import obtator.jtscomponents.PanelSettings;
import obtator.jtscomponents.html.HtmlPaneFactory;
import obtator.jutils.NamedThread;
import obtator.jutils.StringUtils;
import obtator.jutils.thread.Snoozer2;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.Destroyable;
import obtator.trader.common.KeyboardIcons;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;

/**
 * Acts as its own WindowSource: while the login dialog is visible it reports that dialog instead,
 * and it meets Destroyable by disposing itself.
 */
public class SplashScreen extends JFrame implements WindowSource, Destroyable {
    static final Logger LOG = LogManager.getLogger(SplashScreen.class);
    private static final Color progressColor;
    private static final Color darkProgressColor;
    private static final Color trackColor;
    private static final Color grayTextColor;
    private static final Color blackColor;
    private static final Color whiteColor;
    private static final Color backgroundColor;
    private static final Border panelBorder;
    private static final Border footerBorder;
    private static final int imageExtraHeight = 20;
    /**
     * Interval in milliseconds (300000, five minutes) handed to the monitor that setVisible
     * creates with timeoutAction after a restart.
     */
    private static int monitorTimeoutMillis = 300000;
    static final String splashLogPrefix = "SPLASH ";
    /**
     * Floor for the bar's maximum: reset raises the maximum back to at least 40 but never lowers
     * one that has grown.
     */
    private static final int progressMaximum = 40;
    /**
     * Headroom kept above the current step; updateProgress adds one to the maximum once the step
     * passes the maximum minus 5.
     */
    private static final int progressMargin = 5;
    /**
     * Minimum gap between counted steps; updateProgress applies the same 200 ms threshold.
     */
    private static final int minStepMillis = 200;
    /**
     * Period of the close countdown; startCountdown schedules its task every 1000 ms.
     */
    private static final int timerPeriodMillis = 1000;
    private static final String emptyText = "";
    private static final String zeroText = "0";
    private static final BundleTag cancelPendingTag = new BundleTag("Cancel_pending");
    private static final BundleTag loginTag = new BundleTag("Login");
    private static final BundleTag loggingInTag = new BundleTag("Logging_in");
    private static final BundleTag loggingInDemoTag = new BundleTag("Logging_in_to_demo");
    private static final BundleTag noIspTag = new BundleTag("No_ISP_connectivity");
    /**
     * Shared by all instances and filled by every splash image load; as a HashSet it keeps one
     * entry when the same Image is added twice, and no code here removes entries.
     */
    private static Set<Image> loadedImages;
    final JLabel messageLabel;
    private final JLabel serverLabel;
    private final JPanel contentPanel;
    private final JProgressBar progressBar;
    /**
     * Counted steps since the last reset; the bar value is kept at the larger of itself and this
     * count, so the reconnect decrement never moves the bar back.
     */
    private int currentStep;
    /**
     * Time of the last counted step; zero means none yet, which makes updateProgress use an
     * elapsed value of -1 and count the next call.
     */
    private long lastStepTime;
    private final DecimalFormat elapsedFormat;
    private JLabel progressLabel;
    Image splashImage;
    private Snoozer2 monitor;
    private final Runnable onClose;
    private final MessageManager statusMonitor;
    private final boolean standalone;
    private boolean reconnecting;
    private boolean canCancel;
    /**
     * With lastSource, the pair from the last counted step, which updateProgress compares to
     * detect a new step; the constructor seeds both with "init", and setMessageText and reset null
     * them so the next update counts.
     */
    private String lastMessage;
    private String lastSource;
    /**
     * Text last set through setMessageText; while it is non-null, unforced setMessage calls are
     * ignored, and reset clears it.
     */
    String pendingText;
    /**
     * Countdown state read by SplashCloseTimer; a false countdownStarted means the task was
     * scheduled with a 3000 ms initial delay.
     */
    int countdownSeconds;
    boolean countdownStarted;
    private Timer countdownTimer;
    private SplashCloseTimer countdownTask;
    private final JComponent htmlPanel;
    private final JComponent iconLabel;
    /**
     * Set when a step is counted and cleared when a reconnect update takes a step back, so a run
     * of reconnect updates subtracts at most one step.
     */
    private boolean progressDirty;
    private boolean disconnected;
    private final Runnable timeoutAction;
    final JFrame parentFrame;
    final Color background;
    /**
     * Registered on parentFrame by the constructor and removed again in dispose.
     */
    private final WindowListener windowHandler;
    /**
     * Reset to 0 whenever stopMonitor cancels an existing monitor.
     */
    int progressStep;

    int getCurrentStep() {
        return this.currentStep;
    }

    void setProgressStep(int progressStep) {
        this.progressStep = progressStep;
    }

    /**
     * Returns the login dialog instead of this frame while that dialog is visible, so window-based
     * consumers follow whichever window is on screen.
     */
    public Window getWindow() { return LoginDialogsMgr.isLoginDialogVisible() ? LoginDialogsMgr.getLoginDialog() : this; }

    /**
     * max is the bar's starting maximum; onClose runs from closeSplashScreen; a non-null
     * statusMonitor in standalone mode has its panel embedded and is started here.
     */
    public SplashScreen(JFrame parent, int max, Runnable onClose, boolean standalone, MessageManager statusMonitor, String serverAddress) {
        // Each labelled block below takes the branches described in its comment when this value is
        // null.
        String dummyString = WelcomeScreen.flowGuard();
        this.messageLabel = new JLabel();
        this.serverLabel = new JLabel();
        this.contentPanel = new JPanel();
        this.elapsedFormat = new IntegerDigitsDecimalFormat("0000");
        this.timeoutAction = new LoginFailureExit(this);
        this.windowHandler = new WindowStateListener(this);
        this.parentFrame = parent;
        this.progressStep = 0;
        this.standalone = standalone;
        this.statusMonitor = statusMonitor;
        this.setTitle(loginTag.getDisplayName());
        this.setIconImage(KeyboardIcons.AppIcon.getIconImage());
        this.onClose = onClose;
        ((JComponent)this.getContentPane()).setOpaque(false);
        SplashCloseAction closeAction = new SplashCloseAction(this);
        Box barPanel = null;
        this.background = backgroundColor;
        // Labels are drawn black when the installer is white-labeled and white otherwise.
        Color labelColor = InstallerType.getInstance().isInstall4jWhiteLabeled() ? blackColor : whiteColor;
        boolean loginDialogEnabled = LoginDialogsMgr.isEnabled();
        boolean draw;
        // Decides draw, which both adds the setup and close button bar and makes the frame
        // undecorated. With the login dialog enabled, draw equals standalone and no image is
        // loaded. With it disabled and not standalone, the private splash image is loaded and draw
        // is true. With it disabled and standalone, draw follows
        // JDialog.isDefaultLookAndFeelDecorated and no image is used.
        decoration: {
            if (dummyString == null) {
                if (loginDialogEnabled) {
                    draw = standalone;
                    this.splashImage = null;
                    if (dummyString == null) {
                        break decoration;
                    }
                    StringUtils.checkAll(new String[4]);
                }
                // From here loginDialogEnabled holds standalone, so the test below chooses image
                // loading when not standalone and the look-and-feel default when standalone.
                loginDialogEnabled = standalone;
            }
            if (dummyString == null) {
                if (!loginDialogEnabled) {
                    this.splashImage = PrivateSplashScreen.loadSplashImage(false);
                    // Recorded so that flushImages can release it later.
                    loadedImages.add(this.splashImage);
                    draw = true;
                    if (dummyString != null) {
                        loginDialogEnabled = JDialog.isDefaultLookAndFeelDecorated();
                        draw = loginDialogEnabled;
                        this.splashImage = null;
                    }
                } else {
                    loginDialogEnabled = JDialog.isDefaultLookAndFeelDecorated();
                    draw = loginDialogEnabled;
                    this.splashImage = null;
                }
            } else {
                draw = loginDialogEnabled;
                this.splashImage = null;
            }
        }
        if (draw) {
            // The leading glue pushes both buttons to the right edge, with 8 pixel gaps after each
            // of them.
            barPanel = new Box(0);
            barPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 5));
            barPanel.setOpaque(false);
            barPanel.setAlignmentY(0.0f);
            LauncherIconButton setupButton = new LauncherIconButton(this, new WelcomeAction(this), KeyboardIcons.SetupIcon);
            LauncherIconButton closeButton = new LauncherIconButton(this, closeAction, KeyboardIcons.CloseIcon);
            barPanel.add(Box.createHorizontalGlue());
            barPanel.add(setupButton);
            barPanel.add(Box.createHorizontalStrut(8));
            barPanel.add(closeButton);
            barPanel.add(Box.createHorizontalStrut(8));
        }
        this.progressLabel = new JLabel();
        this.progressLabel.setForeground(labelColor);
        this.progressLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        // Starts the progress label at a single space so it has its height before any real text
        // arrives.
        this.setProgressText(null, false);
        this.progressBar = new JProgressBar(0, max);
        this.progressBar.setForeground(progressColor);
        this.progressBar.setBackground(trackColor);
        this.progressBar.setPreferredSize(new Dimension(592, 10));
        this.progressBar.setBorderPainted(false);
        this.messageLabel.setForeground(labelColor);
        // Keeps the message label at least 13 pixels tall while empty and lets it stretch inside
        // box layouts.
        this.messageLabel.setMinimumSize(new Dimension(this.messageLabel.getMinimumSize().width, 13));
        this.messageLabel.setMaximumSize(new Dimension(4096, 4096));
        this.serverLabel.setForeground(grayTextColor);
        // Fills the server label from the current session host straight away.
        this.updateHostLabel();
        JPanel barUp = new JPanel();
        barUp.setOpaque(false);
        barUp.setLayout(new FlowLayout(0, 5, 0));
        barUp.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
        barUp.add(this.progressBar);
        this.contentPanel.setOpaque(true);
        this.contentPanel.setBackground(this.background);
        this.contentPanel.setLayout(new BorderLayout());
        this.contentPanel.setBorder(panelBorder);
        JPanel logoPanel = new JPanel();
        logoPanel.setOpaque(false);
        // With the login dialog enabled and not standalone, a compact column goes west: the logo,
        // then the progress and message labels above a thin 300x3 bar in the darker color, and the
        // progress label is not also placed east. Otherwise the server and message labels flow
        // west and the progress label sits east.
        layout: {
            content: {
                if (dummyString == null) {
                    if (LoginDialogsMgr.isEnabled()) {
                        if (dummyString != null) {
                            break content;
                        }
                        if (!this.standalone) {
                            this.progressLabel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
                            this.messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
                            this.progressBar.setPreferredSize(new Dimension(300, 3));
                            this.progressBar.setAlignmentX(0.0f);
                            this.progressBar.setOpaque(false);
                            this.progressBar.setForeground(darkProgressColor);
                            logoPanel.setLayout(new GridBagLayout());
                            logoPanel.setAlignmentX(0.0f);
                            GridBagConstraints logoCons = new GridBagConstraints();
                            logoCons.fill = 1;
                            logoCons.gridx = 0;
                            logoCons.gridy = 0;
                            logoCons.weighty = 1.0;
                            logoPanel.add(ComponentHelper.createLogo(), logoCons);
                            logoCons.gridy = 1;
                            // A gridheight of 0 is GridBagConstraints.REMAINDER, so the label box
                            // takes the rest of the column below the logo.
                            logoCons.gridheight = 0;
                            logoPanel.add(ComponentHelper.createBoxPanelWith(1, new Component[] {this.progressLabel, this.messageLabel}), logoCons);
                            this.contentPanel.setOpaque(false);
                            this.contentPanel.add(logoPanel, "West");
                            if (dummyString == null) {
                                break layout;
                            }
                        }
                    }
                    logoPanel.setLayout(new FlowLayout(0));
                    logoPanel.add(this.serverLabel);
                    logoPanel.add(this.messageLabel);
                    this.contentPanel.add(logoPanel, "West");
                }
            }
            this.contentPanel.add(this.progressLabel, "East");
        }
        // The footer holds the link pane east and the no-connection label west; both stay hidden
        // until setDisconnected, updateProgress or showRightPanel reveals one.
        JPanel footerPanel = new JPanel();
        footerPanel.setLayout(new BorderLayout());
        footerPanel.setOpaque(true);
        footerPanel.setBackground(this.background);
        this.htmlPanel = this.createHtmlPanel();
        this.iconLabel = this.createIconLabel(labelColor);
        this.htmlPanel.setVisible(false);
        this.iconLabel.setVisible(false);
        footerPanel.add(this.htmlPanel, "East");
        footerPanel.add(this.iconLabel, "West");
        footerPanel.setBorder(footerBorder);
        // splashHolder is a vertical box; when standalone with a status monitor, that monitor's
        // panel goes in first and the monitor starts now, to be stopped in dispose.
        JPanel splashHolder = new JPanel();
        splashHolder.setOpaque(false);
        JPanel mainPanel = splashHolder;
        if (dummyString == null) {
            mainPanel.setLayout(new BoxLayout(splashHolder, 1));
            if (standalone) {
                MessageManager statusMonitorTmp = this.statusMonitor;
                if (dummyString == null) {
                    if (statusMonitorTmp != null) {
                        splashHolder.add(this.statusMonitor.getMsgPanel());
                        statusMonitorTmp = this.statusMonitor;
                        statusMonitorTmp.start();
                    }
                } else {
                    statusMonitorTmp.start();
                }
            }
            // From here mainPanel is a separate BorderLayout panel; splashHolder is attached to
            // it, at the south, only in the stacked layout.
            mainPanel = new JPanel();
        }
        mainPanel.setOpaque(false);
        mainPanel.setLayout(new BorderLayout());
        loginDialogEnabled = draw;
        if (dummyString == null) {
            // barPanel exists only when draw is true, which is the value tested here.
            if (loginDialogEnabled) {
                mainPanel.add((Component)barPanel, "North");
            }
            loginDialogEnabled = LoginDialogsMgr.isEnabled();
        }
        if (dummyString == null) {
            // Without the login dialog, the pane from WelcomeScreen.createPane fills the center
            // whenever that call returns one.
            if (!loginDialogEnabled) {
                loginDialogEnabled = standalone;
                if (dummyString == null) {
                    JLayeredPane welcomeImagePanel = WelcomeScreen.createPane(loginDialogEnabled, this, 1.0f);
                    if (welcomeImagePanel != null) {
                        mainPanel.add((Component)welcomeImagePanel, "Center");
                    }
                    loginDialogEnabled = LoginDialogsMgr.isEnabled();
                }
            } else {
                loginDialogEnabled = LoginDialogsMgr.isEnabled();
            }
        }
        // With the login dialog enabled and not standalone, the bar, content panel, link pane and
        // no-connection label are wrapped into a column inside barPos, sized from the jclient
        // splash's scaled width and height and added east, and splashHolder is never attached. In
        // every other case they stack inside splashHolder, which goes south.
        south: {
            holder: {
                side: {
                    if (dummyString == null) {
                        if (!loginDialogEnabled) {
                            break side;
                        }
                        if (dummyString != null) {
                            break holder;
                        }
                        loginDialogEnabled = this.standalone;
                    }
                    if (!loginDialogEnabled) {
                        JPanel barsPanel = new JPanel();
                        barsPanel.setLayout(new BoxLayout(barsPanel, 1));
                        barsPanel.setOpaque(false);
                        // A Swing component has one parent, so adding htmlPanel and iconLabel to
                        // these wrap panels takes them out of footerPanel, which this layout then
                        // leaves unused.
                        barsPanel.add((Component)createWrapPanel(barUp, 0, 5, 0));
                        barsPanel.add((Component)createWrapPanel(this.contentPanel, 0, 5, 0));
                        barsPanel.add((Component)createWrapPanel(this.htmlPanel, 10, 5, 0));
                        barsPanel.add((Component)createWrapPanel(this.iconLabel, 10, 5, 0));
                        JPanel barPos = new JPanel();
                        barPos.setPreferredSize(new Dimension(obtator.jclient.SplashScreen.scaledContentWidth(), obtator.jclient.SplashScreen.scaledHeight()));
                        barPos.setOpaque(false);
                        barPos.setAlignmentX(0.0f);
                        barPos.setLayout(new GridBagLayout());
                        GridBagConstraints bpcons = new GridBagConstraints();
                        // A fill of 2 is HORIZONTAL, so the column spans the width of barPos less
                        // its 50 pixel left inset.
                        bpcons.fill = 2;
                        bpcons.gridx = 0;
                        bpcons.gridy = 0;
                        bpcons.weightx = 1.0;
                        bpcons.insets = new Insets(0, 50, 0, 0);
                        barPos.add((Component)barsPanel, bpcons);
                        mainPanel.add((Component)barPos, "East");
                        if (dummyString == null) {
                            break south;
                        }
                    }
                }
                splashHolder.add(barUp);
                splashHolder.add(this.contentPanel);
                splashHolder.add(footerPanel);
            }
            mainPanel.add((Component)splashHolder, "South");
        }
        this.add((Component)mainPanel);
        // setUndecorated throws once the frame is displayable, so it has to come before the pack
        // call below, which makes the frame displayable.
        this.setUndecorated(draw);
        this.setResizable(false);
        // 0 is DO_NOTHING_ON_CLOSE; closing goes through closeAction, the escape key listener and,
        // when standalone, the window close listener.
        this.setDefaultCloseOperation(0);
        this.addKeyListener(new EscapeKeyListener(this));
        if (dummyString == null) {
            if (standalone) {
                this.addWindowListener(new WindowCloseListener(this));
            }
            ComponentHelper.bindCancelAction(this, closeAction);
        }
        JFrame frameRef = this;
        if (dummyString == null) {
            if (((SplashScreen)frameRef).splashImage != null) {
                // Sizes the frame to the splash image plus imageExtraHeight, so a 600x400 image
                // gives a 600x420 frame.
                this.setPreferredSize(new Dimension(this.splashImage.getWidth(null), this.splashImage.getHeight(null) + 20));
            }
            this.pack();
            StringUtils.centerOnScreen(this);
            WindowDragger.addDragListener(this);
            // Seeds the last pair so that the first updateProgress call with any other text or
            // source counts as a new step.
            this.lastMessage = "init";
            this.lastSource = "init";
            frameRef = this.parentFrame;
        }
        if (dummyString == null) {
            // Without a parent frame no listener is registered; dispose checks for the same null
            // before removing it.
            if (frameRef == null) return;
            frameRef = this.parentFrame;
        }
        frameRef.addWindowListener(this.windowHandler);
    }

    /**
     * align takes FlowLayout constants, so the 0 passed here means LEFT; hgap and vgap become the
     * flow gaps around the one component.
     */
    public static JPanel createWrapPanel(Component component, int hgap, int vgap, int align) {
        JPanel wrap = new JPanel(new FlowLayout(align, hgap, vgap));
        wrap.add(component);
        wrap.setOpaque(false);
        return wrap;
    }

    /**
     * Replaces the splash image with the variant loaded with true and records it for flushImages;
     * this method does not resize or repaint the frame.
     */
    public void showNoAdSplash() {
        LOG.info("Splashscreen: should not show ads");
        this.splashImage = PrivateSplashScreen.loadSplashImage(true);
        loadedImages.add(this.splashImage);
    }

    /**
     * Hides the parent frame; does nothing for a standalone splash or when there is no parent.
     */
    public void hideFrame() {
        String str = WelcomeScreen.flowGuard();
        JFrame thisRef = this;
        if (str == null) {
            if (((SplashScreen)thisRef).standalone) return;
            thisRef = this.parentFrame;
        }
        if (str == null) {
            if (thisRef == null) return;
            thisRef = this.parentFrame;
        }
        thisRef.setVisible(false);
    }

    /**
     * Skips the same cases as hideFrame. A hidden parent is shown and then brought to the front; a
     * parent that is already visible is left alone and not raised.
     */
    public void showFrame() {
        String str = WelcomeScreen.flowGuard();
        JFrame thisRef = this;
        if (str == null) {
            if (((SplashScreen)thisRef).standalone) return;
            thisRef = this.parentFrame;
        }
        if (str == null) {
            if (thisRef == null) return;
            thisRef = this.parentFrame;
        }
        if (str == null) {
            if (thisRef.isVisible()) return;
            this.parentFrame.setVisible(true);
            thisRef = this.parentFrame;
        }
        thisRef.toFront();
    }

    @Override
    protected JRootPane createRootPane() {
        return new SplashRootPane(this);
    }

    @Override
    public void dispose() {
        String str = WelcomeScreen.flowGuard();
        this.stopMonitor();
        JFrame thisRef = this;
        cleanup: {
            if (str == null) {
                if (((SplashScreen)thisRef).statusMonitor != null) {
                    this.statusMonitor.stop();
                }
                if (str != null) {
                    break cleanup;
                }
                thisRef = this.parentFrame;
            }
            if (thisRef != null) {
                this.parentFrame.removeWindowListener(this.windowHandler);
            }
        }
        super.dispose();
        if (!LoginDialogsMgr.isEnabled()) {
            SplashScreen.flushImages();
        }
    }

    /**
     * Cancels an existing monitor and resets progressStep; the reference is kept, so setVisible
     * later calls start() on the same object instead of creating a new one.
     */
    final void stopMonitor() {
        String str = WelcomeScreen.flowGuard();
        Snoozer2 monitorTmp = this.monitor;
        if (str == null) {
            if (monitorTmp == null) return;
            this.progressStep = 0;
            LOG.info("SPLASH Stop monitor");
            monitorTmp = this.monitor;
        }
        monitorTmp.cancel();
    }

    /**
     * Flushes the three fallback images from KeyboardIcons and every image in loadedImages;
     * Image.flush frees their cached pixel data, which is rebuilt if an image is drawn again. The
     * set itself is not emptied.
     */
    public static void flushImages() {
        String str = WelcomeScreen.flowGuard();
        KeyboardIcons.PrivateSplashFallbackImage.getImage().flush();
        KeyboardIcons.PublicSplashFallbackImage.getImage().flush();
        KeyboardIcons.GatewaySplashImage.getImage().flush();
        for (Image image : loadedImages) {
            image.flush();
            if (str != null) {
                break;
            }
        }
    }

    @Override
    public void destroy() {
        this.dispose();
    }

    @Override
    public void setVisible(boolean b) {
        String str = WelcomeScreen.flowGuard();
        boolean thisRef = LoginDialogsMgr.isEnabled();
        parent: {
            if (str == null) {
                if (!thisRef) {
                    thisRef = this.standalone;
                    if (str == null) {
                        if (!thisRef) {
                            thisRef = b;
                            if (str == null) {
                                if (thisRef) {
                                    JFrame parentTmp = this.parentFrame;
                                    if (str == null) {
                                        if (parentTmp == null) {
                                            thisRef = b;
                                            break parent;
                                        }
                                        parentTmp = this.parentFrame;
                                    }
                                    thisRef = parentTmp.isVisible();
                                    if (str == null) {
                                        if (thisRef) {
                                            this.parentFrame.setVisible(false);
                                        }
                                        thisRef = b;
                                    }
                                } else {
                                    thisRef = b;
                                }
                            }
                        } else {
                            thisRef = b;
                        }
                    }
                } else {
                    thisRef = b;
                }
            }
        }
        monitorSetup: {
            if (str == null) {
                if (!thisRef) {
                    this.stopMonitor();
                    thisRef = LoginDialogsMgr.isEnabled();
                    break monitorSetup;
                }
                thisRef = this.standalone;
            }
            if (str == null) {
                if (thisRef) {
                    thisRef = LoginDialogsMgr.isEnabled();
                } else {
                    // the timeout monitor only runs when the application was restarted
                    thisRef = StringUtils.isNotEmpty(System.getProperty("restart"));
                    if (str == null) {
                        if (thisRef) {
                            Snoozer2 monitorTmp = this.monitor;
                            if (str == null) {
                                if (monitorTmp == null) {
                                    // A first show creates the monitor with monitorTimeoutMillis
                                    // and timeoutAction; later shows call start() on the instance
                                    // that stopMonitor kept.
                                    this.monitor = Snoozer2.snoozeRepeatedly(monitorTimeoutMillis, this.timeoutAction);
                                    if (str != null) {
                                        monitorTmp = this.monitor;
                                        monitorTmp.start();
                                    }
                                } else {
                                    monitorTmp = this.monitor;
                                    monitorTmp.start();
                                }
                            } else {
                                monitorTmp.start();
                            }
                            LOG.info("SPLASH Starting monitor");
                            if (str != null) {
                                this.stopMonitor();
                            }
                        }
                        thisRef = LoginDialogsMgr.isEnabled();
                    }
                }
            }
        }
        if (str == null) {
            if (!thisRef) {
                super.setVisible(b);
                return;
            }
            thisRef = this.standalone;
        }
        if (!thisRef) {
            // The dialog gets this frame's background color and splash image, does not take the
            // whole space and cannot be closed, and its close action is routed to
            // closeSplashScreen.
            PanelSettings settings = new PanelSettings();
            settings.setVisible(b);
            settings.setBackground(this.background);
            settings.setBackgroundImage(this.splashImage);
            settings.setTakeWholeSpace(false);
            settings.setCloseOperation(0);
            settings.setCanBeClosed(false);
            settings.setCloseAction(() -> this.closeSplashScreen());
            LoginDialogsMgr.showLoginDialog(this, settings);
            if (null == str) return;
        }
        super.setVisible(b);
    }

    /**
     * A null or empty text leaves a single space. A demo login shows the demo tag and drops
     * progressText; otherwise the login tag is formatted with progressText.
     */
    public void setProgressText(String progressText, boolean demo) {
        String str = WelcomeScreen.flowGuard();
        String string = " ";
        if (str == null) {
            if (StringUtils.isNotEmpty(progressText)) {
                if (demo) {
                    string = loggingInDemoTag.getDisplayName();
                    if (str != null) {
                        string = loggingInTag.formatArgs(progressText);
                    }
                } else {
                    string = loggingInTag.formatArgs(progressText);
                }
            }
            this.progressLabel.setText(string);
        }
    }

    /**
     * true swaps the link pane for the no-connection label. false hides the label and, when the
     * last counted source was "reconnect", lets showRightPanel decide whether to show the link
     * pane again.
     */
    public void setDisconnected(boolean disconnected) {
        String str = WelcomeScreen.flowGuard();
        this.disconnected = disconnected;
        boolean disconnectedTmp = this.disconnected;
        if (str == null) {
            if (disconnectedTmp) {
                this.htmlPanel.setVisible(false);
                this.iconLabel.setVisible(true);
                if (null == str) return;
            }
            this.iconLabel.setVisible(false);
            disconnectedTmp = "reconnect".equals(this.lastSource);
        }
        if (!disconnectedTmp) return;
        this.showRightPanel();
    }

    /**
     * Counts a step only when no step has been counted yet, or at least 200 ms have passed since
     * the last one, and the source is not "reconnect". Calls at 0, 150 and 400 ms with distinct
     * texts count the first and the third; the 150 ms call is dropped, not deferred.
     */
    void updateProgress(String text, String source) {
        String str = WelcomeScreen.flowGuard();
        long now = System.currentTimeMillis();
        long diff;
        if (str == null) {
            diff = this.lastStepTime == 0L ? -1L : now - this.lastStepTime;
        } else {
            diff = this.lastStepTime;
        }
        // A reconnect update shows the link pane unless the splash is marked disconnected, and it
        // never counts a step.
        this.reconnecting = "reconnect".equals(source);
        boolean showLogoTmp = this.reconnecting;
        if (str == null) {
            if (showLogoTmp) {
                if (!this.disconnected) {
                    this.showRightPanel();
                }
            }
            showLogoTmp = this.disconnected;
        }
        if (showLogoTmp) {
            this.iconLabel.setVisible(true);
        }
        showLogoTmp = this.reconnecting;
        if (str == null) {
            showLogoTmp = this.reconnecting ? !"wait".endsWith(text) : true;
        }
        // canCancel is read by startCountdown to decide whether the countdown first waits 3000 ms.
        this.canCancel = showLogoTmp;
        if ((diff == -1L || diff >= 200L) && !this.reconnecting) {
            this.lastStepTime = now;
            // A call is a new step when its source or text differs from the last counted pair;
            // repeating the same pair still updates lastStepTime and logs, but does not advance
            // the bar.
            boolean newStep = !StringUtils.isEqual(source, this.lastSource) || !StringUtils.isEqual(text, this.lastMessage);
            this.lastMessage = text;
            this.lastSource = source;
            if (str == null) {
                if (newStep) {
                    this.progressBar.setValue(Math.max(this.progressBar.getValue(), ++this.currentStep));
                    this.progressDirty = true;
                }
                LOG.info("SPLASH {} step {} {}.{}", this.elapsedFormat.format(diff), this.currentStep, text, source);
                // Keeps the maximum ahead of the step. With a maximum of 40, step 36 exceeds 35
                // and the maximum becomes 41; step 37 exceeds 36 and it becomes 42. The bar
                // therefore approaches full but never reaches it.
                newStep = this.currentStep > this.progressBar.getMaximum() - 5;
            }
            if (newStep) {
                this.progressBar.setMaximum(this.progressBar.getMaximum() + 1);
            }
            newStep = SwingUtilities.isEventDispatchThread();
            // On the event thread the bar is painted synchronously, because a queued repaint could
            // not run while this call is still using that thread.
            if (newStep) {
                Dimension size = this.progressBar.getSize();
                this.progressBar.paintImmediately(0, 0, size.width, size.height);
            }
        } else if (this.reconnecting && this.progressDirty) {
            --this.currentStep;
            this.progressDirty = false;
        }
        // The welcome screen status is set to emptyText whenever StringUtils.getCachedValue
        // returns null.
        if (StringUtils.getCachedValue() == null) {
            WelcomeScreen.setStatusText(emptyText);
        }
    }

    /**
     * Unforced messages are dropped while a pending text is set, so text from setMessageText stays
     * until reset clears it, a forced call replaces it or setMessageText receives null.
     */
    public void setMessage(boolean force, String msg) {
        String str = WelcomeScreen.flowGuard();
        if (str == null && this.pendingText != null) {
            if (!force) return;
        }
        this.setMessageText(msg, false);
    }

    public void setMessageText(String msg, boolean force) {
        String str = WelcomeScreen.flowGuard();
        String textTmp = msg;
        // Nulling the last pair makes the next updateProgress count as a new step even if its text
        // repeats; a null msg clears pendingText and lets setMessage through again.
        this.pendingText = textTmp;
        this.lastMessage = null;
        this.lastSource = null;
        if (str == null) {
            if (textTmp != null) {
                textTmp = textTmp.replace("", "");
            }
            this.showMessageNow(textTmp, force);
        }
    }

    /**
     * A true force only skips the log line. The text is then posted as SetTitleRunnable through
     * StringUtils.invokeLater, and on the event thread contentPanel is also painted at once.
     */
    final void showMessageNow(String msgText, boolean force) {
        String str = WelcomeScreen.flowGuard();
        boolean forceTmp = force;
        if (str == null) {
            if (!forceTmp) {
                LOG.info("SPLASH {}", msgText);
            }
            StringUtils.invokeLater(new SetTitleRunnable(this, msgText));
            forceTmp = SwingUtilities.isEventDispatchThread();
        }
        if (!forceTmp) return;
        Dimension size = this.contentPanel.getSize();
        this.contentPanel.paintImmediately(0, 0, size.width, size.height);
    }

    /**
     * Pauses or resumes the current countdown task; does nothing until a countdown task has been
     * created.
     */
    public void setCountdownRunning(boolean running) {
        String str = WelcomeScreen.flowGuard();
        SplashCloseTimer splashCloseTimerTmp = this.countdownTask;
        if (str == null) {
            if (!(splashCloseTimerTmp == null)) {
                splashCloseTimerTmp = this.countdownTask;
            } else {
                return;
            }
        }
        splashCloseTimerTmp.setPaused(!running);
    }

    /**
     * Any running countdown timer is cancelled first, so a value of 0 or less only stops it, which
     * closeSplashScreen relies on. Otherwise a new named timer runs SplashCloseTimer every second.
     * It starts at once when cancel is not offered and after 3000 ms when it is, so
     * startCountdown(10) with canCancel true first fires after three seconds.
     */
    void startCountdown(int seconds) {
        String str = WelcomeScreen.flowGuard();
        if (str == null) {
            if (this.countdownTimer != null) {
                this.countdownTimer.cancel();
            }
            this.countdownSeconds = seconds;
            this.countdownStarted = false;
        }
        int countdownTmp = this.canCancel ? 1 : 0;
        if (str == null) {
            // without a cancel option the countdown starts immediately
            if (countdownTmp == 0) {
                this.countdownStarted = true;
            }
            countdownTmp = this.countdownSeconds;
        }
        if (countdownTmp <= 0) {
            return;
        }
        this.countdownTimer = new Timer(NamedThread.decorateName("SplashTimer"));
        this.countdownTask = new SplashCloseTimer(this);
        this.countdownTimer.schedule(this.countdownTask, this.countdownStarted ? 0L : 3000L, 1000L);
    }

    /**
     * lastStepTime of 0 makes the next update count immediately; the maximum is raised to at least
     * 40 but a grown maximum is kept; any countdown timer is cancelled.
     */
    void reset() {
        this.lastStepTime = 0L;
        String str = WelcomeScreen.flowGuard();
        this.currentStep = 0;
        this.progressBar.setValue(0);
        this.progressBar.setMaximum(Math.max(this.progressBar.getMaximum(), 40));
        this.lastMessage = null;
        this.lastSource = null;
        this.pendingText = null;
        this.setTitle(emptyText);
        Timer timerTmp = this.countdownTimer;
        if (str == null) {
            if (timerTmp == null) return;
            timerTmp = this.countdownTimer;
        }
        timerTmp.cancel();
    }

    /**
     * Used as the close action of the login dialog settings: startCountdown(0) cancels the
     * countdown, the cancel-pending text is shown, onClose runs if one was given, and the monitor
     * stops.
     */
    public void closeSplashScreen() {
        LOG.info("SPLASH Close pressed");
        String str = WelcomeScreen.flowGuard();
        this.startCountdown(0);
        this.showMessageNow(cancelPendingTag.getDisplayName(), false);
        if (str == null) {
            if (this.onClose != null) {
                this.onClose.run();
            }
        }
        this.stopMonitor();
    }

    /**
     * Shows the first comma-separated entry of the session host, so "hostA,hostB" becomes "hostA",
     * or a single space when no host is set, then revalidates the frame.
     */
    public void updateHostLabel() {
        String str = WelcomeScreen.flowGuard();
        if (this.serverLabel != null) {
            String host = SessionState.getHost();
            String addressTmp = host;
            if (str == null) {
                // only the part before the first comma is shown
                addressTmp = StringUtils.isNotEmpty(addressTmp) ? host.split(",")[0] : " ";
            }
            this.serverLabel.setText(addressTmp);
            this.validate();
        }
    }

    public void runDeferredUpdate() {
        StringUtils.invokeLater(new MinimizeRunnable(this));
    }

    public void runDeferredRefresh() {
        StringUtils.invokeLater(new RestoreWindowRunnable(this));
    }

    /**
     * Builds the link pane from the link tag text, with clicks handled by OpenUrlListener; it is
     * transparent so the footer background shows through.
     */
    private JComponent createHtmlPanel() {
        JComponent html = HtmlPaneFactory.getInstance().createLink(MessageTags.linkTag.getDisplayName(), new OpenUrlListener(this));
        html.setOpaque(false);
        return html;
    }

    /**
     * The label shows the no-ISP text with the no-connection icon in labelColor; its background is
     * set, but it is not opaque, so that background is not painted.
     */
    private JComponent createIconLabel(Color labelColor) {
        JLabel iconLabel = new JLabel(noIspTag.getDisplayName());
        iconLabel.setIcon(KeyboardIcons.NoConnectionIcon.getIcon());
        iconLabel.setForeground(labelColor);
        iconLabel.setOpaque(false);
        iconLabel.setBackground(this.background);
        return iconLabel;
    }

    /**
     * Shows the link pane when the session is connected. With no session, or a session that is not
     * connected, the pane stays hidden if it is null or the installer is white-labeled, and is
     * shown otherwise.
     */
    private void showRightPanel() {
        String str = WelcomeScreen.flowGuard();
        AuthSession conn = ConnectionManager.getSession();
        boolean showRight;
        if (str == null) {
            showRight = conn == null ? false : conn.isConnected();
        } else {
            showRight = conn.isConnected();
        }
        if (!showRight && (this.htmlPanel == null || InstallerType.getInstance().isInstall4jWhiteLabeled())) return;
        this.htmlPanel.setVisible(true);
    }

    static {
        // The two label colors are ColorUIResource, so a look-and-feel update may replace them
        // with its own defaults; the other colors are plain Color values.
        progressColor = new Color(9292291);
        darkProgressColor = new Color(3656303);
        trackColor = new Color(4342338);
        grayTextColor = new Color(150, 150, 150);
        blackColor = new ColorUIResource(Color.BLACK);
        whiteColor = new ColorUIResource(Color.WHITE);
        backgroundColor = new Color(42, 42, 42);
        panelBorder = BorderFactory.createEmptyBorder(0, 5, -2, 5);
        footerBorder = BorderFactory.createEmptyBorder(-2, 10, 5, 5);
        loadedImages = new HashSet<Image>();
    }
}
