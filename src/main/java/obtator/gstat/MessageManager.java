package obtator.gstat;

import java.awt.Component;

/**
 * Supplies the GSTAT bulletin panel. A peer or user set here is added to later queries only when
 * non-empty.
 */
public interface MessageManager {
    /**
     * Sets a peer name to use in GSTAT query.
     */
    void setPeer(String peer);

    /**
     * Sets a user and user type (live or paper) to use in GSTAT query.
     *
     * @param paper - if true then the user type is paper, otherwise live
     */
    void setUser(String user, boolean paper);

    /**
     * Starts GSTAT querier thread.
     */
    void start();

    /**
     * Stops GSTAT querier thread.
     */
    void stop();

    /**
     * Returns a GSTAT message panel.
     */
    Component getMsgPanel();
}
