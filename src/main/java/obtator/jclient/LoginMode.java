/*
 * Names the three login purposes: only DEMO adds the demo caption fields, and only LIVE and PAPER
 * add the remote settings rows.
 */
package obtator.jclient;

/**
 * What the login form is for: a live or paper account, or the demo.
 */
public enum LoginMode {
    LIVE,
    PAPER,
    DEMO;

    public boolean addDemoCaptionFields() {
        return this == DEMO;
    }

    /** The store/migrate-settings rows belong to account logins. */
    public boolean addRemoteSettings(boolean compact) {
        return this != DEMO;
    }
}
