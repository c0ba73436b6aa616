/*
 * Drives client authentication over a framed byte channel, choosing between a legacy MD5 challenge
 * exchange and a message-based protocol from the first parameter the server sends.
 * processProtocolParams must run first: it records authProtocol, reads server config and the
 * modulus, may swap in a demo user, and then starts the query. After that, onProtocolMessage
 * routes each incoming frame by authProtocol, and every outgoing packet goes through wrapPacket
 * and host.sendBytes. Session tokens, the CCP long-value maps, pc and the long-password flag are
 * static, so all handler instances share them; CTCI handlers use the separate ctci slots.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.UserCredentials;
import jfix.Tokenizer;
import jutils.HexDump;
import obtator.jutils.StringUtils;
import obtator.jutils.ThrowingConsumer;

public class AuthenticationHandler extends AuthenticationHandlerBase
{
  static final Logger LOGGER = LogManager.getLogger(AuthenticationHandler.class);

  private static final int AUTH_REQUEST_CLASS_ID = 1690;
  public static final int AUTH_CHALLENGE_CLASS_ID = 1691;
  public static final int AUTH_RESPONSE_CLASS_ID = 1692;
  public static final int AUTH_RESULT_CLASS_ID = 1693;

  /**
   * Shared by every non-CTCI handler; getCurrentToken and updateSessionToken pick between this and
   * ctciSessionToken by authentication type.
   */
  private static SessionToken sessionToken;
  private static SessionToken ctciSessionToken;

  /**
   * Concurrent maps because static accessors may be called from any thread; missing keys read as 0
   * through getOrDefault.
   */
  private static final Map<Long, Long> ccpLongValues = new ConcurrentHashMap<>();
  private static final Map<Long, Long> ccpCtciLongValues = new ConcurrentHashMap<>();

  /**
   * Last modulus set through setPc; processProtocolParams falls back to it when the server config
   * yields none.
   */
  private static BigInteger pc;
  private static boolean longPwdAllowed;
  private static boolean tokenRefreshForced;
  private static boolean tokenRefreshForcedCtci;

  /**
   * authProtocol stays 0 until processProtocolParams reads a non-zero first parameter, and
   * onProtocolMessage routes on it.
   */
  private MessageParser messageDecoder;
  private int authProtocol;
  /**
   * Created fresh by each sendAuthQuery, so it stays null until the first query and later readers
   * (switchToPermToken, needsPermToken, sendChallengeAnswer) must check it.
   */
  AuthenticationSession protocol;

  final AuthContext host;
  final AuthCallback responder;

  public static BigInteger getPc()
  {
    return pc;
  }

  public static boolean isLongPwdAllowed()
  {
    return longPwdAllowed;
  }

  final AuthListener getTransport()
  {
    return host.getSession();
  }

  final UserCredentials getLoginUser()
  {
    return host.getLoginInfo();
  }

  public AuthenticationHandler(AuthContext host, AuthenticationType authenticationType)
  {
    super(authenticationType);
    messageDecoder = new MessageParser();
    responder = new DefaultResponder(this);
    this.host = host;
  }

  public static void setTokenRefreshForced(boolean tokenRefreshForced)
  {
    AuthenticationHandler.tokenRefreshForced = tokenRefreshForced;
  }

  public static void setTokenRefreshForcedCtci(boolean tokenRefreshForcedCtci)
  {
    AuthenticationHandler.tokenRefreshForcedCtci = tokenRefreshForcedCtci;
  }

  public static BigInteger getSessionTokenValue() {
    return sessionToken == null ? null : sessionToken.getValue();
  }
  public static SessionToken getSessionToken()
  {
    return sessionToken;
  }

  public static SessionToken getCtciSessionToken()
  {
    return ctciSessionToken;
  }

  public static void setSessionToken(SessionToken token) {
    sessionToken = token;
    LOGGER.info("ccp session token non-CTCI is set as {}", token.toString());
  }

  public static void setCtciSessionToken(SessionToken token) {
    ctciSessionToken = token;
    LOGGER.info("ccp session token CTCI is set as {}", token.toString());
  }

  /**
   * Returns 0 for a key never stored, so callers cannot tell an absent key from a stored 0.
   */
  public static long getCcpLongValue(long key) {
    return ccpLongValues.getOrDefault(key, 0L);
  }

  public static long getCcpCtciLongValue(long key) {
    return ccpCtciLongValues.getOrDefault(key, 0L);
  }

  public static void putCcpLongValue(long key, long value, boolean ctci) {
    if (ctci) {
      ccpCtciLongValues.put(key, value);
    } else {
      ccpLongValues.put(key, value);
    }
  }

  /**
   * Clears both token slots and both value maps together, so the next auth for either type starts
   * with no current token and authAttempts falls back to 0.
   */
  public static void clearSessionTokens() {
    sessionToken = null;
    ctciSessionToken = null;
    ccpLongValues.clear();
    ccpCtciLongValues.clear();
    LOGGER.info("ccp session tokens are cleared");
  }

  /**
   * Reads the slot matching this handler's type, returning null when that slot is empty.
   */
  public BigInteger getCurrentTokenValue() {
    if (getAuthenticationType() == AuthenticationType.IBG_CTCI) {
      return ctciSessionToken == null ? null : ctciSessionToken.getValue();
    }
    return sessionToken == null ? null : sessionToken.getValue();
  }

  private SessionToken getCurrentToken() {
    return getAuthenticationType() == AuthenticationType.IBG_CTCI ? ctciSessionToken : sessionToken;
  }

  public void updateSessionToken(SessionToken token) {
    LOGGER.info("setting session token in AuthenticationHandler: authenticationType={} hashCode={} new={} old={} ctciOld={}",
                getAuthenticationType(), System.identityHashCode(this), token, sessionToken, ctciSessionToken);
    // CTCI tokens go only to the CTCI slot and return early, so the non-CTCI log line below is
    // written only for non-CTCI handlers.
    if (getAuthenticationType() == AuthenticationType.IBG_CTCI) {
      ctciSessionToken = token;
      return;
    }
    sessionToken = token;
    LOGGER.info("ccp session token non-CTCI is set as {} ", token == null ? "Empty" : token.toString());
  }

  public void switchToPermToken() {
    if (protocol == null) {
      LOGGER.warn("Changing to PERM_TOKEN in AuthenticationHandler failed since protocol is NULL");
      return;
    }
    // The token is copied only when the session accepted the simulated-trading update and is both
    // token-valid and authenticated; otherwise the stored token is left as is.
    if (protocol.updateTokenForSimulatedTrading() && protocol.isTokenValid() && protocol.isAuthenticated()) {
      LOGGER.info("Changing to PERM_TOKEN in AuthenticationHandler");
      updateSessionToken(protocol.getCurrentToken());
    }
  }

  public void setPc(BigInteger pc)
  {
    // Warns only when a non-null value replaces a different non-null one; setting null, or setting
    // the first value, clears or stores without a warning.
    if (null != pc && null != AuthenticationHandler.pc && !pc.equals(AuthenticationHandler.pc)) {
      LOGGER.warn("PC is being changed unexpectedly from [{}] to [{}]", AuthenticationHandler.pc, pc);
    }
    AuthenticationHandler.pc = pc;
  }

  public void processProtocolParams(int requestId, String serverProtVersion, String params, AuthCallback2 callback) {
    // The first token of params selects the protocol: 0 or no token keeps the legacy challenge
    // path, and any other value switches to message handling.
    Tokenizer query = new Tokenizer(params, delimiter);
    authProtocol = 0;
    // serverProtVersion must be numeric; parseInt throws NumberFormatException otherwise, before
    // any state changes except authProtocol being reset to 0.
    int subType = Integer.parseInt(serverProtVersion);
    if (query.hasMoreTokens()) {
      authProtocol = Integer.parseInt(query.nextToken());
    }
    LOGGER.info("Received NS_AUTH_START: {}", authProtocol);
    if (authProtocol == 0) {
      sendAuthRequest(requestId);
      return;
    }
    AuthConfig config = getConfig(subType, query);
    // Stops here when the config is rejected, so longPwdAllowed, the user and the transport stay
    // as they were.
    if (!isConfigValid(getTransport(), requestId, subType, query, config)) {
      return;
    }
    boolean allowed = config.isAllowLongPassword();
    if (getAuthenticationType() == AuthenticationType.IBG_CTCI) {
      longPwdAllowed = allowed;
      LOGGER.info("CTCI long pwd allowed: {}", longPwdAllowed);
    } else {
      longPwdAllowed = allowed;
      LOGGER.info("Long pwd allowed: {}", allowed);
    }

    // The local pc shadows the static field; a server-supplied modulus is used for this query only
    // and is not stored in the static.
    BigInteger pc = getModulusFor(subType, query);
    if (pc == null) {
      pc = AuthenticationHandler.pc;
    }
    applyProtocolParams(subType, query, config, getTransport());

    // A non-blank user name in the config swaps the login user for a demo user that keeps the
    // secret, session token and server, with the display name taken from the original user when
    // one is set, otherwise from the current user.
    boolean modDemoUser = StringUtils.hasText(config.getUserName());
    if (modDemoUser) {
      UserCredentials demoUser = new UserCredentials( //
          config.getUserName(), //
          getLoginUser().getSecret(), //
          getLoginUser().getSessionToken(),
          getLoginUser().getServer());
      if (StringUtils.isBlank(getLoginUser().getOriginalUser())) {
        demoUser.setDisplayName(getLoginUser().getUser());
      } else {
        demoUser.setDisplayName(getLoginUser().getOriginalUser());
      }
      LOGGER.debug( //
          "modDemoUser: In AuthenticationHandler.processProtocolParams(): CCP sent demoUser {} for originalUser {}, beeDemoType={}",
          config.getUserName(), demoUser.getOriginalUser(),
          getLoginUser().getServer() == null ? "NULL" : getLoginUser().getServer().toKey());
      getLoginUser().copyFromDemo(demoUser);
      AuthDialogs.refreshMainWindow();
      startAuthQuery(requestId, subType, config, pc, callback, host.getTokenType());
      return;
    }
    // Farm user is applied only on the non-demo path, since the demo branch returns before
    // reaching here.
    if (StringUtils.hasText(config.getFarmUserName())) {
      getTransport().setFarmUser(config.getFarmUserName());
    }
    startAuthQuery(requestId, subType, config, pc, callback, host.getTokenType());
  }

  public final void onProtocolMessage(int requestId, byte[] bytes, int len)
      throws Exception {
    // Relies on processProtocolParams having set authProtocol; values other than 0 or 1 are only
    // logged and the frame is dropped.
    if (authProtocol == 0) {
      dispatchPacket(requestId, bytes, len);
    } else if (authProtocol == 1) {
      processXyzMessage(requestId, bytes, len);
    } else {
      LOGGER.warn("Unexpected protocol: {}", authProtocol);
    }
  }

  private boolean isDebugLogging() {
    if (host == null) {
      return false;
    }
    AuthSettings settings = host.getSettings();
    return settings != null && settings.isLoggingEnabled();
  }

  @Override
  protected void startAuth(final int requestId, int subType, AuthConfig config, BigInteger pc, AuthCallback2 callback) {
    // Any password prompt clears stored credentials before the query, so a password login never
    // reuses an old session token.
    if (config.getPasswordLength() != 0) {
      LOGGER.info("Resetting session token (password auth)...");
      LoginHelper.clearCredentials();
    }

    final Runnable runnable = new AuthRunnable(this, requestId, subType, config, pc, callback);

    // token is true only for non-PWD token types where the server asks for a password but no soft
    // token, e.g. softTokenLength 0 and passwordLength 8 gives true.
    boolean token = false;
    if (host.getTokenType() != TokenType.PWD) {
      token = config.getSoftTokenLength() == 0 && config.getPasswordLength() != 0;
    }

    boolean compete = false;
    // Example: a non-CTCI handler with token true and an inactive connection gets compete true, so
    // the runnable goes to the transport instead of running inline; CTCI handlers always run
    // inline.
    if (token || tokenRefreshForced || tokenRefreshForcedCtci) {
      // CTCI connections cannot be forced new
      if (getAuthenticationType() != AuthenticationType.IBG_CTCI) {
        compete = !callback.isConnectionActive();
      }
    }

    if (!compete) {
      runnable.run();
    } else {
      LOGGER.info("COMPETE: session kicked out");
      getTransport().onRunnable(runnable, callback);
    }
  }

  // send AUTH_QUERY
  final void sendAuthQuery( //
      final int requestId, //
      int subType, //
      AuthConfig config, //
      BigInteger pc, //
      AuthCallback2 callback) {
    try {
      protocol = new AuthenticationSession(getLoginUser(), false, isDebugLogging());
      protocol.setSubType(subType);
      protocol.setModulus(pc);
      protocol.setCurrentToken(getCurrentToken());
      protocol.setPasswordLength(config.getPasswordLength());
      // One attempt is preset only when neither password nor soft token is requested and a current
      // token exists, i.e. a token-only re-authentication.
      protocol.setAuthAttempts(config.getPasswordLength() == 0 && config.getSoftTokenLength() == 0 && getCurrentToken() != null ? 1 : 0);

      protocol.setPasswordOnly(config.isPasswordOnly());
      AuthToken selectedToken;

      List<AuthToken> tokens = config.getConfigItems();
      protocol.setAuthConfigs(tokens);
      // When a password is needed, the authenticator used last time is reselected if the server
      // still offers it (matched by indexOf, so by equals); otherwise the empty token becomes the
      // default option.
      if (protocol.needsPassword()) {
        AuthToken lastUsed = getLoginUser().getAuthenticator();
        if (lastUsed != null) {
          int idx = tokens.indexOf(lastUsed);
          if (idx >= 0) {
            selectedToken = tokens.get(idx);
            LOGGER.info("AuthenticationHandler.startXYZAuthentication with last used '{}'", lastUsed);
          } else {
            LOGGER.info("AuthenticationHandler.startXYZAuthentication: last used '{}' is missing in '{}'", lastUsed,
                tokens);
            selectedToken = AuthToken.EMPTY;
          }
        } else {
          selectedToken = AuthToken.EMPTY;
        }
        config.setDefaultOption(selectedToken);
      } else {
        selectedToken = config.getSelected();
      }
      protocol.setTokenType(selectedToken.getType());
      protocol.setTokenSubTypeLength(selectedToken.getSubtype());
      protocol.setTokenSerial(selectedToken.getSuffix());
      protocol.setSoftTokenLength(config.getSoftTokenLength());
      protocol.startAuthentication(requestId, responder, callback, getTransport());
      protocol.setLongPasswordAllowed(config.isAllowLongPassword());
    } catch (Exception e) {
      LOGGER.catching(e);
      reportFailure(requestId, "Failed to send AUTH_QUERY - " + e);
    }
  }

  private void sendAuthRequest(int requestId) {
    try {
      // Legacy path: sends the login flags as a string payload under the request class id and then
      // waits for a challenge or result frame.
      StringPayloadMessage msg = new StringPayloadMessage(getLoginUser().getFlags());
      AuthPacket packet = new AuthPacket(AUTH_REQUEST_CLASS_ID, msg.toBytes());
      sendPacket(packet.toBytes());
    } catch (Exception e) {
      reportFailure(requestId, "Failed to send AuthenticationRequest - " + e);
    }
  }

  // handles response of NS_AUTH_START
  private void dispatchPacket(int requestId, byte[] bytes, int len) {
    // The class id is the four bytes right after headerLength, so frames shorter than headerLength
    // plus 4 would throw ArrayIndexOutOfBoundsException.
    byte[] cl = new byte[4];
    for (int i = 0; i < 4; i++) {
      cl[i] = bytes[headerLength + i];
    }
    int classId = AuthPacket.bytesToInt(cl);
    switch (classId) {
      case AUTH_CHALLENGE_CLASS_ID:
        LOGGER.info("Received AUTH_CHALLENGE_PACKET");
        if (isDebugLogging()) {
          AuthController.logMessage("Received AUTH_CHALLENGE_PACKET", "CCP", true);
        }

        // handle AUTH_CHALLENGE
        AuthReplyMessage msg = new AuthReplyMessage();
        if (msg.parse(len, bytes, headerLength)) {

          sendChallengeAnswer(requestId, msg);
        } else {
          reportFailure(requestId, "Parsit() failed");
        }
        break;
      case AUTH_RESULT_CLASS_ID:
        LOGGER.info("Received AUTH_RES");
        if (isDebugLogging()) {
          AuthController.logMessage("Received AUTH_RES", "CCP", true);
        }
        ParsedMessage msg1 = new ParsedMessage();
        msg1.parseHeader(len, bytes, headerLength);
        // A set flag completes authentication through the host; otherwise telemetry records a
        // failed completion and the transport aborts the request.
        if (msg1.isFlagSet()) {
          host.onAuthenticationCompleted();
        } else {
          LoginHelper.getTelemetry().getRecord().onAuthenticationCompleted(0, false);
          getTransport().abort(requestId);
        }
        break;
      default:
        reportFailure(requestId, "Received unknown class id " + classId);
    }
  }


  // responds to AUTH_CHALLENGE message
  private void sendChallengeAnswer(int requestId, AuthReplyMessage msg) {
    try {
      // The answer is MD5(challenge XOR MD5(password)), sent with the challenge's sequence; the
      // challenge must hold at least 16 bytes because MD5 digests are 16 bytes long.
      byte[] challenge = msg.getPayload();
      final MessageDigest md = MessageDigest.getInstance("MD5");
      // Method for computing the response
      getLoginUser() //
          .getPassword(protocol != null && protocol.isReadOnly())
          .useBytes((ThrowingConsumer<byte[], Exception>) response -> {
            byte[] resp = md.digest(response);
            byte[] b = new byte[16];
            for (int i = 0; i < 16; i++) {
              // Example: challenge byte 0x0F XOR digest byte 0xF0 gives 0xFF; the 16 XORed bytes
              // are then hashed again with the same MessageDigest, which digest() resets after
              // each call.
              b[i] = (byte) (challenge[i] ^ resp[i]);
            }
            byte[] answer = md.digest(b);
            BytesPayloadMessage msg1 = new BytesPayloadMessage(answer, msg.getSequence());
            AuthPacket packet = new AuthPacket(AUTH_RESPONSE_CLASS_ID, msg1.toBytes());
            sendPacket(packet.toBytes());
          });
    } catch (Exception e) {
      reportFailure(requestId, "Failed to send challenge answer - " + e);
    }
  }

  private void processXyzMessage(int requestId, byte[] bytes, int len) throws Exception {
    // Strips the outer frame header so the decoder sees only the payload; len must be at least
    // headerLength or the array size is negative.
    byte[] message = new byte[len - headerLength];
    for (int i = 0, k = headerLength; i < message.length; ++i, ++k) {
      message[i] = bytes[k];
    }

    AuthMessage msg = messageDecoder.parse(message);

    String msgId = "n/a";
    if (msg != null) {
      msgId = msg.getMessageId() + "";
    }

    String subType = "n/a";
    if (protocol != null) {
      subType = protocol.getSubType() + "";
    }
    LOGGER.info("processXYZMessage: {}, protocol version: {}", msgId, subType);
    if (msg == null) {
      LOGGER.error("Unable to decode XYZ message:\n{}", HexDump.hexDump(message));
      // Unlike the send paths, a decode failure is thrown to the caller of onProtocolMessage
      // instead of going through reportFailure.
      throw new Exception("Unable to decode XYZ message, aborting authentication.");
    }
    if (isDebugLogging()) {
      AuthController.logMessage("processXYZMessage:" + msg.describe(), "CCP", true);
    }
    // The decoded message drives the next step itself, using the current session, the responder
    // (which wraps this handler) and the host's callback and session.
    msg.handleMessage( //
        requestId, //
        protocol, //
        responder, //
        host.getCallback(), //
        host.getSession());
  }

  void sendXyzMessage(int requestId, AuthMessage msg) {
    LOGGER.info("sendXYZMessage: {}", msg.getMessageId());
    if (isDebugLogging()) {
      AuthController.logMessage("sendXYZMessage:" + msg.describe(), "CCP", true);
    }
    try {
      sendPacket(msg.toBytes());
    } catch (Exception e) {
      LOGGER.catching(e);
      reportFailure(requestId, "Failed to send XYZ message - " + e);
    }
  }

  @Override
  protected void reportFailure(int requestId, String msg, Exception e) {
    // A null exception adds nothing, so the message reaches the transport unchanged.
    msg = msg + (e == null ? "" : " - " + e);
    getTransport().reportError(requestId, msg);
  }

  private void sendPacket(byte[] data) throws Exception {
    byte[] resulting = wrapPacket(data);
    host.sendBytes(resulting);
  }

  // layout: magic header, 4 length bytes, payload
  public static byte[] wrapPacket(byte[] data) {
    int length = data.length;
    // Frame layout: four header bytes, then four length bytes from AuthPacket.intToBytes, then the
    // payload starting at headerLength; e.g. a 3-byte payload gives headerLength plus 3 bytes.
    byte[] resulting = new byte[headerLength + length];
    byte[] header = "#%#%".getBytes();

    byte[] lengthBytes = AuthPacket.intToBytes(length);

    // copy the header
    for (int i = 0; i < header.length; i++) {
      resulting[i] = header[i];
    }
    // copy the length
    for (int i = 0; i < 4; i++) {
      resulting[header.length + i] = lengthBytes[i];
    }
    // copy the payload
    for (int i = 0; i < length; i++) {
      resulting[headerLength + i] = data[i];
    }
    return resulting;
  }

  /**
   * True only when the current session's token type and subtype match TYPE_FIVE_SOFT and its
   * serial ends with the suffix of TYPE_FIVE_SOFT or TYPE_FIVE_TST; false before any query has
   * created a session.
   */
  public boolean needsPermToken(){
    int softTokenLength;
    int subType;
    String suffix;
    if (null == protocol) {
      return false;
    }
    softTokenLength = this.protocol.getTokenType();
    subType = this.protocol.getTokenSubTypeLength();
    suffix = this.protocol.getTokenSerial();

    if (softTokenLength != AuthToken.TYPE_FIVE_SOFT.getType()) {
      return false;
    }
    if (subType != AuthToken.TYPE_FIVE_SOFT.getSubtype()) {
      return false;
    }
    if (StringUtils.endsWith(suffix, AuthToken.TYPE_FIVE_SOFT.getSuffix())) {
      return true;
    }
    return StringUtils.endsWith(suffix, AuthToken.TYPE_FIVE_TST.getSuffix());
  }

  public static void notifySessionProtocol(AuthContext2 manager, final AuthenticationSession protocol,
      AuthCallback responder, AuthCallback2 callback, int requestId) {
    // With no manager nothing happens, so the callback stays active and no finish message is
    // delivered.
    if (manager == null) {
      return;
    }
    // Starts the read-only login first, then deactivates the callback before the responder
    // receives the finish message.
    manager.getReadOnlyClient().startReadOnlyLogin(protocol);

    AuthFinishMessage fmsg = new AuthFinishMessage(6);
    callback.deactivate();
    responder.onMessage(requestId, fmsg);
  }

  /**
   * Reordering constants changes their ordinal() and compareTo results.
   */
  public static enum AuthenticationType {
     /**
      * Handlers of this type use the CTCI token slot and value map, and are never deferred as
      * competing sessions in startAuth.
      */
     IBG_CTCI,
     MARKET_DATA_CONNECTION,
     BASE_LOGIN,
     MISC_URLS,
     FARM_AUTH,
     SSO,
     MOBILE_SERVICE_AUTH,
     NOT_APPLICABLE;
  }
}
