package obtator.jclient;

/** Provides the client session model. */

public interface PanelModelProvider {
    /**
     * Returns the ClientSession this provider exposes.
     */
    ClientSession getModel();
}
