/*
 * Records when a connection's login metrics object was made and, through the Auditable setters,
 * its server, account and session type; toString prints all of them with the milliseconds elapsed
 * since creation.
 */
package obtator.gstat;

/**
 * Login time metrics of one connection: the server and account it logs in to and the time since the
 * first attempt, as the welcome screen's progress prints them.
 */
public class LoginTimeMetrics implements Auditable {
    /**
     * Taken at construction, so elapsed time counts from object creation, not from setServer or
     * setAccount.
     */
    private final long startTime = System.currentTimeMillis();
    private String server;
    private String accountName;
    private String sessionType;

    @Override
    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public void setAccount(String accountName, String sessionType) {
        this.accountName = accountName;
        this.sessionType = sessionType;
    }

    @Override
    public String toString() {
        // Elapsed time is computed anew on each call; fields never set print as null.
        return "server=" + server + ", account=" + accountName + ", session=" + sessionType
                + ", elapsed=" + (System.currentTimeMillis() - startTime) + "ms";
    }
}
