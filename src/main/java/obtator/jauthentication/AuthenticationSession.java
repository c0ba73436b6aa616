/*
 * Keeps the state of one login's authentication and chooses the first message sent to the server.
 * Other code fills in the lengths, token list, keys and challenges through the setters.
 * startAuthentication then builds a session, password or token request from authAttempts and
 * passwordLength and hands it to AuthCallback.onMessage. startTokenAuthentication first tries the
 * read-only client's auto login, then picks a message by softTokenLength, or opens a picker when
 * needsPassword holds and re-enters itself with the chosen factor. serverSoftTokenLength carries
 * the server's value across that picker, so a later attempt starts from it again.
 */
package obtator.jauthentication;

import static obtator.jutils.StringUtils.nullToEmpty;

import java.math.BigInteger;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.feature.telemetry.TelemetryRecordSource;
import obtator.jclient.PanelModelProvider;
import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.UserCredentials;
import obtator.jutils.CollectionUtils;
import obtator.jutils.SecurePassword;

public class AuthenticationSession
{
    private static final Logger LOGGER = LogManager.getLogger(AuthenticationSession.class);
    /**
     * subType values below this make buildSubTypeString return null.
     */
    public static final int TOKEN_SUBTYPE_LIMIT = 15;
    private final UserCredentials loginSession;
    private int subType = 0;
    private boolean tokenValid = false;
    private boolean authenticated = false;
    private int passwordLength = 0;
    private int softTokenLength = 0;
    private int tokenSubTypeLength = 0;
    private String tokenSerial;
    private int authAttempts = 0;
    private byte[] sessionKey;
    private byte[] sessionIv;
    private String userName;
    private final boolean farmLogin;
    /**
     * Choices offered to the user; when null or empty, needsPassword and hasSoftTokenOnly return
     * false.
     */
    private List<AuthToken> authConfigs;
    /**
     * Fixed at construction and gates the AUTHENTICATED event in setAuthenticated; it is separate
     * from longPasswordAllowed, which has its own setter.
     */
    private final boolean allowLongPassword;
    private boolean ready;
    private BigInteger sessionPrivateKey = null;
    private BigInteger sessionPublicKey = null;
    private BigInteger challengeA = null;
    private BigInteger challengeB = null;
    private BigInteger serverChallenge = null;
    private BigInteger sharedSecret = null;
    private SessionToken currentToken = null;
    private BigInteger modulus = null;
    private boolean readOnly;
    private BigInteger generator = null;
    private BigInteger salt = null;
    private int tokenType = 0;
    private boolean passwordOnly;
    private boolean longPasswordAllowed;
    private int interval;
    private int retries;
    private int flags;
    /** The server's soft token length while a factor picked by the user stands in for it; -1 when none was picked. */
    private int serverSoftTokenLength = -1;

    public BigInteger getSessionPrivateKey()
    {
        return sessionPrivateKey;
    }

    public BigInteger getSessionPublicKey()
    {
        return sessionPublicKey;
    }

    public BigInteger getChallengeA()
    {
        return challengeA;
    }

    public BigInteger getChallengeB()
    {
        return challengeB;
    }

    public BigInteger getServerChallenge()
    {
        return serverChallenge;
    }

    public BigInteger getSharedSecret()
    {
        return sharedSecret;
    }

    public SessionToken getCurrentToken()
    {
        return currentToken;
    }

    public BigInteger getModulus()
    {
        return modulus;
    }

    public SecurePassword getTokenSettings()
    {
        // The result depends on readOnly at call time, so call setReadOnly first when the mode
        // changes.
        return loginSession.deriveSecret(readOnly);
    }

    public void setSubType(int subType)
    {
        this.subType = subType;
    }

    public int getSubType()
    {
        return subType;
    }

    public int getSoftTokenLength()
    {
        return softTokenLength;
    }

    public int getTokenSubTypeLength()
    {
        return tokenSubTypeLength;
    }

    public int getAuthAttempts()
    {
        return authAttempts;
    }

    public int getPasswordLength()
    {
        return passwordLength;
    }

    public boolean isTokenValid()
    {
        return tokenValid;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }

    public byte[] getSessionKey()
    {
        return sessionKey;
    }

    public byte[] getSessionIv()
    {
        return sessionIv;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getTokenSerial()
    {
        return tokenSerial;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public List<AuthToken> getAuthConfigs()
    {
        return authConfigs;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void setSessionPrivateKey(BigInteger sessionPrivateKey)
    {
        this.sessionPrivateKey = sessionPrivateKey;
    }

    public void setSessionPublicKey(BigInteger sessionPublicKey)
    {
        this.sessionPublicKey = sessionPublicKey;
    }

    public void setChallengeA(BigInteger challengeA)
    {
        this.challengeA = challengeA;
    }

    public void setChallengeB(BigInteger challengeB)
    {
        this.challengeB = challengeB;
    }

    public void setServerChallenge(BigInteger serverChallenge)
    {
        this.serverChallenge = serverChallenge;
    }

    public void setSharedSecret(BigInteger sharedSecret)
    {
        this.sharedSecret = sharedSecret;
    }

    public void setCurrentToken(SessionToken currentToken)
    {
        this.currentToken = currentToken;
    }

    public void setModulus(BigInteger modulus)
    {
        this.modulus = modulus;
    }

    public void setSoftTokenLength(int softTokenLength)
    {
        this.softTokenLength = softTokenLength;
    }

    public void setTokenSubTypeLength(int tokenSubTypeLength)
    {
        this.tokenSubTypeLength = tokenSubTypeLength;
    }

    public void setAuthAttempts(int authAttempts)
    {
        this.authAttempts = authAttempts;
    }

    public void setPasswordLength(int passwordLength)
    {
        this.passwordLength = passwordLength;
    }

    public void setTokenValid(boolean tokenValid)
    {
        this.tokenValid = tokenValid;
    }

    public void setSessionKey(byte[] sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public void setSessionIv(byte[] sessionIv)
    {
        this.sessionIv = sessionIv;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setTokenSerial(String tokenSerial)
    {
        this.tokenSerial = tokenSerial;
    }

    /**
     * @param readOnly the readOnly to set
     */
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }
    public void setAuthConfigs(List<AuthToken> authConfigs)
    {
        this.authConfigs = authConfigs;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public BigInteger getGenerator()
    {
        return generator;
    }

    public void setGenerator(BigInteger generator)
    {
        this.generator = generator;
    }

    public BigInteger getSalt()
    {
        return salt;
    }

    public void setSalt(BigInteger salt)
    {
        this.salt = salt;
    }

    public int getTokenType()
    {
        return tokenType;
    }

    public void setTokenType(int tokenType)
    {
        this.tokenType = tokenType;
    }

    public void setPasswordOnly(boolean passwordOnly)
    {
        this.passwordOnly = passwordOnly;
    }

    public void setLongPasswordAllowed(boolean longPasswordAllowed)
    {
        this.longPasswordAllowed = longPasswordAllowed;
    }

    public void setInterval(int interval)
    {
        this.interval = interval;
    }

    public void setRetries(int retries)
    {
        this.retries = retries;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    /**
     * True only when passwordLength is nonzero, authConfigs has more than one entry and no
     * AuthToken.EMPTY, and softTokenLength is 0. For example, length 8 with two tokens and soft
     * length 0 gives true; adding an EMPTY entry makes it false.
     */
    public boolean needsPassword() {
        if (passwordLength == 0)
            return false;
        if (CollectionUtils.isEmpty(authConfigs))
            return false;
        if (authConfigs.contains(AuthToken.EMPTY))
            return false;
        if (authConfigs.size() > 1) {
            if (softTokenLength == 0)
                return true;
            return false;
        } else
            return false;
    }

    /**
     * Counts the entries other than AuthToken.EMPTY and needs at least two: [EMPTY, A, B] gives
     * true, while [A] gives false.
     */
    public boolean hasSoftTokenOnly() {
        if (CollectionUtils.isEmpty(authConfigs))
            return false;

        long nonEmpty = authConfigs.stream().filter((t) -> {
            return !t.equals(AuthToken.EMPTY);
        }).count();
        return (nonEmpty > 1);
    }

    public AuthenticationSession(UserCredentials loginSession, boolean farmLogin, boolean allowLongPassword)
    {
        this.loginSession = loginSession;
        this.farmLogin = farmLogin;
        this.allowLongPassword = allowLongPassword;
        // getLoginUserName reads farmLogin, so farmLogin must be assigned before this call.
        this.userName = getLoginUserName();
    }

    public void setAuthenticated(boolean authenticated)
    {
        this.authenticated = authenticated;
        // The event is logged only for sessions built with allowLongPassword, and only when the
        // flag is set to true.
        if (allowLongPassword) {
            if (authenticated) {
                AuthController.logEvent("AUTHENTICATED", farmLogin ? "farm" : "CCP", true);
            }
        }
    }

    /**
     * checks for soft tokens and start authentication based on user credentials
     */
    public void startAuthentication(final int connectionId, final AuthCallback callback, AuthCallback2 authCallback2,
        final AuthContext2 authClient) throws Exception
    {
        AuthMessage request = null;
        TelemetryRecordSource telemetry = LoginHelper.getTelemetry();
        if (telemetry != null && !farmLogin)
            telemetry.getRecord().onStartAuthentication();
        // The branches are tested in order, so a nonzero authAttempts wins even when
        // passwordLength is also set.
        if (authAttempts != 0) { //this means soft token
            request = new SessionAuthMessage(1);
            LOGGER.info("Starting soft token Authentication");
        } else if (passwordLength != 0) {
            request = new SrpMessage(1);
            LOGGER.info("Starting password Authentication");
            if (telemetry != null)
                telemetry.getRecord().onXyzAuthQuery();
        } else {
            LOGGER.info("Starting Token Authentication");
            if (authClient == null) {
                LOGGER.error("blankout is turned on, however authClient is null. -> token authentication needs auth client");
            }
            startTokenAuthentication(connectionId, callback, authCallback2, authClient);
            return;
        }
        // The session and password paths both send their first message here; the token path sends
        // its own and returns earlier.
        callback.onMessage(connectionId, request);
    }

    public void startTokenAuthentication(final int connectionId, final AuthCallback callback, AuthCallback2 authCallback2,
        final AuthContext2 authClient) throws Exception
    {
        AuthMessage request = null;
        TelemetryRecordSource telemetry = LoginHelper.getTelemetry();
        if (telemetry != null)
            telemetry.getRecord().onStartTokenAuth();
        // The restore happens before auto login and before the branches below, so both see the
        // server's length rather than a picked one.
        if (serverSoftTokenLength >= 0) {
            // a retry after the picker ("use a different device") starts from the server's choice again
            softTokenLength = serverSoftTokenLength;
            serverSoftTokenLength = -1;
        }
        // When the read-only client handles the login through auto login, no request is sent from
        // here.
        if (authClient.getReadOnlyClient().tryAutoLogin(authClient, this, callback, authCallback2, connectionId)) {
            return;
        }

        // The soft token length picks the message type. Values other than 3 to 6 fall through to
        // the picker check.
        if (softTokenLength == 3) {
            request = new TokenAuthMessage(1);
        } else if (softTokenLength == 4) {
            // Unlike the other branches, this message comes from a factory that also receives the
            // callbacks and this session.
            request = AuthTokenMessage.createAuthMessage(connectionId, callback, authCallback2, authClient, this);
        } else if (softTokenLength == 5) {
            // Carries buildSubTypeString(), which is null when subType is below
            // TOKEN_SUBTYPE_LIMIT.
            request = new AuthMessage2(1, buildSubTypeString());
        } else if (softTokenLength == 6) {
            LOGGER.info("Starting IBTK.");
            request = new TokenAuthChallengeMessage(1);
        } else if (needsPassword()) {
            // several second factors and none chosen by the server: the user picks one
            authCallback2.pause();
            AuthDialogs.showAuthAsync(new SecurityCodeRequest().setOptions(authConfigs), connectionId, null, (answer, id, token) -> {
                authCallback2.resume();
                // A set flagE on the answer, or a null token, ends the attempt through onCancel
                // without any re-entry.
                if (answer.isFlagE() || token == null) {
                    callback.onCancel();
                    return;
                }
                setTokenType(token.getType());
                setTokenSubTypeLength(token.getSubtype());
                setTokenSerial(token.getSuffix());
                int serverLength = softTokenLength;
                // The picked token's type stands in for the server's length, so the re-entry below
                // takes one of the branches above. serverLength keeps the old value.
                setSoftTokenLength(token.getType());
                try {
                    // The re-entry sees serverSoftTokenLength still below 0, so it keeps the
                    // picked length instead of undoing it.
                    startTokenAuthentication(id, callback, authCallback2, authClient);
                } catch (Exception e) {
                    LOGGER.catching(e);
                    // The lambda cannot throw checked exceptions, so failures are reported to the
                    // callback instead.
                    callback.onError(id, e.toString());
                }
                // This is set only after the re-entry, because setting it before would make the
                // re-entry restore the server's length at once. A later attempt restores it: with
                // server length 0 and a pick of 5, a retry starts from 0 again.
                serverSoftTokenLength = serverLength;
            });
            // The request is sent later by the re-entry, not by this call.
            return;
        }
        Object settingsObject = LoginHelper.getSettingsObject();
        // Only a PanelModelProvider settings object gets its model enabled; any other object, or
        // null, is left alone.
        if (settingsObject instanceof PanelModelProvider)
        {
                ((PanelModelProvider) settingsObject).getModel().setEnabled(true);
        }
        callback.onMessage(connectionId, request);
    }

    /**
     * Build the subType string containing the key
     */
    public String buildSubTypeString()
    {
        // With subType 15, tokenSubTypeLength 2 and serial "X9" the result is "2X9". A length of 0
        // or less gives "" and ignores the serial, and subType 14 gives null.
        String key = null;
        if (subType < TOKEN_SUBTYPE_LIMIT)
        {
            return key;
        }
        if (tokenSubTypeLength <= 0) {
                key = "";
        } else
        {
                    key = String.valueOf(tokenSubTypeLength) + nullToEmpty(tokenSerial);
        }
        LOGGER.info("SWCR tokenSubType={}", key);
        return key;
    }

    public String getLoginUserName()
    {
        return farmLogin? loginSession.getFarmAccountName(): loginSession.getLoginAccountName();
    }

    public String getFarmUserName()
    {
        // Returns the credentials' session id, not the farm account name, which getLoginUserName
        // provides.
        return loginSession.getSessionId();
    }

    public boolean isLoginRestricted() {
        return UserCredentials.isPaperUserOf(loginSession);
    }

    boolean updateTokenForSimulatedTrading()
    {
        // Returns false when nothing changed, that is, no token or a token already of type TWSRO;
        // a second call after a conversion therefore returns false.
        if (currentToken == null || currentToken.getType() == TokenType.TWSRO) {
            return false;
        } else
        {
            SessionToken readOnlyToken = currentToken.toTwsro();
            LOGGER.info("In AuthenticationProtocol-updateSessionTokenForSimulatedTradingLoginWithLiveUser: changing to read-only token: originalToken={} newReadOnlyToken={}", currentToken, readOnlyToken);
            setCurrentToken(readOnlyToken);
            return true;
        }
    }

}
