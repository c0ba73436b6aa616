/*
 * Login end point whose host and port go to ConnectionParams, while its name is what the list
 * shows.
 */
package obtator.jclient.login;

import obtator.jconnection.ConnectionParams;

/**
 * A login server offered by name in the profile list.
 */
public class UrlLoginConnection extends ConnectionParams {

    private final String name;

    public UrlLoginConnection(String name, String host, int port) {
        super(host, port);
        this.name = name;
    }

    /**
     * Returns only the name, which is the text a list or combo box shows for this entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
