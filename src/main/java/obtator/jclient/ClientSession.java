/*
 * Holds the trading mode as a string, either live or paper, together with a client configuration
 * string and the enabled flag of the two-factor options panel. The getters and setters that touch
 * fields are synchronized, so the shared DEFAULT session can be read and changed from several
 * threads.
 */
package obtator.jclient;

/**
 * The client's trading mode and panel state. DEFAULT is the one shared session.
 */
public class ClientSession {

    public static final String DEFAULT_MODE = "live";

    public static final String PAPER_MODE = "paper";

    /** The empty client configuration. */
    public static final String RESET = "";

    public static final ClientSession DEFAULT = new ClientSession();

    private String mode = DEFAULT_MODE;
    private String clientConfig = RESET;
    private boolean enabled;

    public synchronized String getMode() {
        return mode;
    }

    public synchronized void setMode(String mode) {
        this.mode = mode;
    }

    public void setTradingMode(boolean paper) {
        // true selects paper and false selects live.
        setMode(paper ? PAPER_MODE : DEFAULT_MODE);
    }

    public boolean isPaperTrading() {
        // Compares from the constant side, so a null mode counts as not paper.
        return PAPER_MODE.equals(getMode());
    }

    public synchronized void setClientConfig(String clientConfig) {
        this.clientConfig = clientConfig;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the two-factor options panel is enabled. */
    public synchronized boolean getTwoFaOptionStatus() {
        return enabled;
    }
}
