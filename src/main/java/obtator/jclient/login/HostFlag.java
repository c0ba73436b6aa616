package obtator.jclient.login;

/**
 * A host name paired with one boolean. There are no setters, so both keep their constructor
 * values.
 */
class HostFlag {
    private String host;

    public String getHost() {
        return host;
    }

    private boolean flag;

    public boolean getFlag() {
        return flag;
    }

    public HostFlag(String h, boolean f) {
        host = h;
        flag = f;
    }
}
