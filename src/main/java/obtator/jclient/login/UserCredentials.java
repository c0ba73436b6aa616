/*
 * Holds one login's identity and the values passed along with it. The static helpers compare user
 * names after trimming and lower-casing them, for the demo check and the settings key. copyFrom
 * copies every field and the option list, while copyFromDemo copies only the user, secret, token,
 * server and original user. isNewUser checks the disk through the settings file name for the
 * user's key.
 */
package obtator.jclient.login;

import java.util.ArrayList;
import java.util.List;

import obtator.jauthentication.AuthToken;
import obtator.jauthentication.SessionToken;
import obtator.jutils.SecurePassword;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.BeeDemoType;

/**
 * Who logs in: the user name and secret typed or restored, the demo kind, and what the login
 * hands on to the server (options, restart account and server, session token and id).
 */
public class UserCredentials {

    /**
     * The user name of this shared object is the reference that isDemoUser compares against.
     */
    public static final UserCredentials DEMO_CREDENTIALS =
            new UserCredentials("demo", SecurePassword.of("demo".toCharArray()));

    private String user;
    private SecurePassword secret;
    private SessionToken sessionToken;
    private BeeDemoType server;
    private String originalUser;
    private String sessionId;
    private String accountCode;
    private String restartAccount;
    private String restartServer;
    private SessionToken credentials;
    private AuthToken authenticator;
    private boolean authenticated;
    /**
     * Options keep the order in which setOption added them. Nulls are never stored, and duplicates
     * are kept.
     */
    private final List<Object> options = new ArrayList<>();

    public UserCredentials(String user, SecurePassword secret) {
        this(user, secret, (SessionToken) null, null);
    }

    /**
     * For a demo login the typed text is kept as the original user the demo user stands for.
     */
    public UserCredentials(String user, SecurePassword secret, String originalUser, BeeDemoType server) {
        this(user, secret, (SessionToken) null, server);
        this.originalUser = originalUser;
    }

    public UserCredentials(String user, SecurePassword secret, SessionToken sessionToken, BeeDemoType server) {
        this.user = user;
        // A null secret becomes an empty password, so getPassword can always read
        // secret.getChars().
        this.secret = secret == null ? SecurePassword.empty() : secret;
        this.sessionToken = sessionToken;
        this.server = server;
    }

    public static boolean isDemoUser(String user) {
        // Compares the normalized name, so " Demo " and "DEMO" both count as the demo user.
        return DEMO_CREDENTIALS.getUser().equals(normalize(user));
    }

    /**
     * The key a user's settings file is named by: the trimmed, lower-case user name.
     */
    public static String toUserKey(String user) {
        return normalize(user);
    }

    /**
     * Only the null check uses the argument. For any non-null credentials, the result is whatever
     * LoginHelper.isPaperTrading returns.
     */
    public static boolean isPaperUserOf(UserCredentials credentials) {
        return credentials != null && LoginHelper.isPaperTrading();
    }

    private static String normalize(String user) {
        // Empty input gives an empty string. Otherwise, for example, "  Alice " becomes "alice".
        return StringUtils.isEmpty(user) ? "" : user.trim().toLowerCase();
    }

    public String getUser() {
        return user;
    }

    public String getUserName() {
        return user;
    }

    public String getUserId() {
        return toUserKey(user);
    }

    public String getLoginAccountName() {
        return user;
    }

    public String getFarmAccountName() {
        // Once setAccountCode has stored a non-null code, that code is used; otherwise the login
        // user name is used.
        return accountCode != null ? accountCode : user;
    }

    public SecurePassword getSecret() {
        return secret;
    }

    /**
     * A read-only login sends no password.
     */
    /**
     * A copy per use: the password is cleared once used, and a re-login needs it again.
     */
    public SecurePassword getPassword(boolean readOnly) {
        // In read-only mode this returns a fresh empty password and never touches the stored
        // secret.
        return readOnly ? SecurePassword.empty() : SecurePassword.of(secret.getChars());
    }

    public SecurePassword deriveSecret(boolean readOnly) {
        return getPassword(readOnly);
    }

    public SessionToken getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(SessionToken sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public BeeDemoType getServer() {
        return server;
    }

    public String getOriginalUser() {
        return originalUser;
    }

    public void setDisplayName(String originalUser) {
        this.originalUser = originalUser;
    }

    public SessionToken getCredentials() {
        return credentials;
    }

    public void setCredentials(SessionToken credentials) {
        this.credentials = credentials;
    }

    public AuthToken getAuthenticator() {
        return authenticator;
    }

    /**
     * The login options as one comma-separated text, in the order they were set.
     */
    public String getFlags() {
        // With options A and B this gives "A,B", and with no options it gives "".
        StringBuilder flags = new StringBuilder();
        for (Object option : options) {
            if (flags.length() > 0) {
                flags.append(',');
            }
            flags.append(option);
        }
        return flags.toString();
    }

    public void setOption(Object option) {
        if (option != null) {
            options.add(option);
        }
    }

    public void setRestartAccount(String restartAccount) {
        this.restartAccount = restartAccount;
    }

    public void setRestartServer(String restartServer) {
        this.restartServer = restartServer;
    }

    public boolean isDemo() {
        // True for the demo user name, or whenever a demo server type is set, whatever the user
        // name.
        return isDemoUser(user) || server != null;
    }

    public boolean authenticated() {
        return authenticated;
    }

    /**
     * A user no settings file has been stored for yet.
     */
    public boolean isNewUser() {
        // An empty user name is never new. Otherwise this checks whether a file exists at the
        // settings file name derived from the normalized key.
        return !StringUtils.isEmpty(user)
                && !new java.io.File(LoginSession2.getSettingsFileName(toUserKey(user))).exists();
    }

    /**
     * Fields are assigned by reference, so the secret and token objects are shared with other. The
     * option list is emptied and refilled, so the two objects keep separate lists.
     */
    public void copyFrom(UserCredentials other) {
        user = other.user;
        secret = other.secret;
        sessionToken = other.sessionToken;
        server = other.server;
        originalUser = other.originalUser;
        sessionId = other.sessionId;
        accountCode = other.accountCode;
        restartAccount = other.restartAccount;
        restartServer = other.restartServer;
        credentials = other.credentials;
        authenticator = other.authenticator;
        options.clear();
        options.addAll(other.options);
    }

    /**
     * Takes the demo user the server assigned, keeping this login's options.
     */
    public void copyFromDemo(UserCredentials demoUser) {
        // The session id, account code, restart values, credentials, authenticator and options of
        // this object stay as they were.
        user = demoUser.user;
        secret = demoUser.secret;
        sessionToken = demoUser.sessionToken;
        server = demoUser.server;
        originalUser = demoUser.originalUser;
    }

    @Override
    public String toString() {
        return "UserCredentials[" + user + "]";
    }
}
