/*
 * Pairs a host string with a boolean, both set only by the constructor and read through getPath
 * and isFirefox.
 */
package obtator.jclient.login;

class HostFlag {
    private String host;

    public String getPath() {
        return host;
    }

    private boolean flag;

    public boolean isFirefox() {
        return flag;
    }

    public HostFlag(String h, boolean f) {
        host = h;
        flag = f;
    }
}
