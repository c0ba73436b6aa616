/*
 * Lets the login metrics of one connection be told its server and, together with the session type,
 * its account.
 */
package obtator.gstat;

/**
 * Login time metrics of one connection, told which server and account they belong to.
 */
public interface Auditable {
    void setServer(String server);

    void setAccount(String accountName, String sessionType);
}
