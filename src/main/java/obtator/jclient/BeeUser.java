/*
 * Holds a user name and a host as one identity written "user@host". Instances come from the
 * two-argument constructor, from create, or from a login string split at its first "@". Equality
 * compares both parts, and ordering sorts by host, then by user.
 */
package obtator.jclient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class BeeUser
        implements Comparable<BeeUser> {
    private static final Logger logger;

    private final String user;

    public String getUser() {
        return user;
    }

    private final String host;

    public String getHost() {
        return host;
    }

    public String getLoginName() {
        return user + "@" + host;
    }

    public BeeUser(String u, String h) {
        user = u;
        host = h;
    }

    /**
     * Yields null unless both arguments are non-blank, so a non-null result always has both parts
     * set.
     */
    public static final BeeUser create(String u, String h) {
        boolean bl = StringUtils.isBlank(u);

        if (bl) {
            return null;
        } else {
            bl = StringUtils.isBlank(h);
            if (!bl) {
                return new BeeUser(u, h);
            } else {
                return null;
            }
        }
    }

    /**
     * Splits at the first "@" and trims both sides, so "bob @ srv" gives "bob" and "srv". An "@"
     * in the first or last position, or a blank input, is logged and leaves both fields null.
     * "bob@ " passes the split but trims to an empty host, which isValid rejects.
     */
    public BeeUser(String beeUserFromLogin) {
        int atIndex = indexOfAt(beeUserFromLogin);
        if (atIndex > 0 && atIndex < beeUserFromLogin.length() - 1) {
            user = beeUserFromLogin.substring(0, atIndex).trim();
            host = beeUserFromLogin.substring(atIndex + 1).trim();
        } else {
            logger.info("Invalid beeUserFromLogin: {}", beeUserFromLogin);
            user = null;
            host = null;
        }
    }

    public boolean isValid() {
        boolean bl = StringUtils.isBlank(user);

        return bl ? false : !StringUtils.isBlank(host) ?
                true : false;
    }

    public String toString() {
        return String.format("BeeUser: %s", getLoginName());
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof BeeUser)) {
            return false;
        }

        BeeUser bu = (BeeUser) o;
        return StringUtils.isEqual(user, bu.user) &&
                StringUtils.isEqual(host, bu.host);
    }

    /**
     * Reads both parts directly, so it expects both to be non-null.
     */
    public int hashCode() {
        return user.hashCode() + host.hashCode();
    }

    public int compareTo(BeeUser o) {
        // Comparing hosts first groups users of one host together, ordered by user within it.
        int than = host.compareTo(o.host);
        if (than == 0) {
            than = user.compareTo(o.user);
        }

        return than;
    }

    private static final int indexOfAt(String s) {
        boolean bl = StringUtils.isBlank(s);

        return bl ? -1 : s.indexOf("@");
    }

    /**
     * This is the same test the login-string constructor uses to decide whether it fills in user
     * and host.
     */
    public static final boolean hasHost(String beeUserFromLogin) {
        int atIndex = BeeUser.indexOfAt(beeUserFromLogin);
        return (atIndex > 0 && atIndex < beeUserFromLogin.length() - 1);
    }

    static {
        logger = LogManager.getLogger(BeeUser.class);
    }

}
