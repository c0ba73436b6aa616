/*
 * Connects one CryptConnection's NS message stream to the login flow. Each incoming message type
 * arrives through its own callback, and most callbacks first tell the connection's AuthController
 * that a response came in. NS_AUTH_START creates a fresh AuthenticationHandler, which later binary
 * auth frames are fed to. A connect response either asks for misc URLs or hands a competing
 * session to the controller, and FIX start saves the session token, stops the controller and runs
 * onSuccess. The handler field is the only mutable state; it is written under the object lock.
 */
package obtator.jauthentication;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.crypt.AuthHandler;
import obtator.jclient.login.LoginHelper;
import obtator.jclient.login.UserCredentials;
import obtator.trader.common.url.UrlConfig;

/**
 * Handles the NS messages of one connection before FIX starts and hosts its authentication
 * handler. onSuccess runs when the login is complete (FIX start), onFailure when the server
 * reports an error, onProceed before the connect request is sent again.
 */
public class SecureSessionHandler implements CryptKeyHolder, AuthContext
{
    private static final Logger LOGGER = LogManager.getLogger(SecureSessionHandler.class);

    private final CryptConnection connection;
    private final Runnable onSuccess;
    private final Runnable onFailure;
    private final Runnable onProceed;
    /**
     * Null until NS_AUTH_START and again after reset. Readers that copy it to a local once check
     * and use the same instance.
     */
    private AuthenticationHandler handler;

    public SecureSessionHandler(CryptConnection connection, Runnable onSuccess, Runnable onFailure, Runnable onProceed)
    {
        this.connection = connection;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onProceed = onProceed;
    }

    private AuthController controller()
    {
        // Looked up on every call rather than cached, so it always follows the connection's
        // current controller field.
        return connection.controller;
    }

    /**
     * Synchronized like the write in onAuthStart. Afterwards, auth frames are dropped and
     * isAuthenticated is false until the next NS_AUTH_START.
     */
    synchronized void reset()
    {
        handler = null;
    }

    boolean isAuthenticated()
    {
        // True only when a handler exists, its protocol is set and that protocol reports itself
        // authenticated.
        AuthenticationHandler current = handler;
        return current != null && current.protocol != null && current.protocol.isAuthenticated();
    }

    /**
     * A binary frame of the auth protocol started by NS_AUTH_START.
     */
    void onAuthMessage(byte[] bytes, int length)
    {
        // Counts as a response even when the frame is then dropped.
        controller().onResponse();
        AuthenticationHandler current = handler;
        if (current == null) {
            // Frames arriving without a handler are logged and discarded, not buffered.
            LOGGER.warn("Auth message before NS_AUTH_START ignored");
            return;
        }
        try {
            // Exceptions from processing go to the controller as an error instead of propagating
            // to the caller.
            current.onProtocolMessage(controller().getSession(), bytes, length);
        } catch (Exception e) {
            LOGGER.error("Authentication failed", e);
            // The controller receives the exception's message, which may be null.
            controller().reportError(controller().getSession(), e.getMessage());
        }
    }

    // CryptKeyHolder

    @Override
    public int getStatus()
    {
        return connection.getCipherStatus();
    }

    @Override
    public AuthHandler getReadKey()
    {
        return connection.getReadKey();
    }

    @Override
    public AuthHandler getWriteKey()
    {
        return connection.getWriteKey();
    }

    /**
     * Fields: protocol version of the server, then the parameters read by AuthenticationHandler.
     */
    @Override
    public void onAuthStart(NsMessageData message)
    {
        controller().onResponse();
        String fields = message.getFields();
        // Splits at the first delimiter: the part before it is the server version, and everything
        // after it, further delimiters included, becomes params. With no delimiter, the whole text
        // is the version and params are empty.
        int end = fields.indexOf(AuthController.DELIMITER);
        String serverVersion = end < 0 ? fields : fields.substring(0, end);
        String params = end < 0 ? "" : fields.substring(end + 1);
        // Each NS_AUTH_START replaces any earlier handler, so no state from a previous exchange is
        // reused.
        synchronized (this) {
            handler = new AuthenticationHandler(this, AuthenticationHandler.AuthenticationType.BASE_LOGIN);
        }
        // The monitor is switched off and on again before any parameter is processed. That way the
        // restart precedes the first report through getCallback, which returns this same monitor.
        controller().getMonitor().deactivate();
        controller().getMonitor().activate();
        handler.processProtocolParams(controller().getSession(), serverVersion, params, getCallback());
    }

    /**
     * Fields: status, 0 when the connection is accepted; 1 when another session of the user is
     * active, followed by a description of it and 1 when that session is read-only.
     */
    @Override
    public void onConnectResponse(NsMessageData message)
    {
        controller().onResponse();
        // Recorded before the status is read, so telemetry sees every connect response, whether
        // accepted or not.
        LoginHelper.getTelemetry().getRecord().onNsMessage(getLoginInfo().isNewUser());
        int status = AuthenticationHandlerBase.parseInt(message.nextToken());
        // Only a status of 0 counts as accepted; any other value is handled as a competing
        // session.
        if (status == 0) {
            LOGGER.info("Connect request accepted");
            // Acceptance leads straight to a misc URLs request, whose answer arrives in
            // onMiscUrlResponse.
            controller().send(new NsMiscUrlsRequest());
            return;
        }
        String other = message.nextToken();
        // Only an exact 1 marks the other session read-only; 0 or any other number does not.
        boolean readOnly = AuthenticationHandlerBase.parseInt(message.nextToken()) == 1;
        // Stored on the connection before the controller is handed the choice.
        controller().connection.setReadOnly(readOnly);
        LOGGER.info("Another session is active: {}", other);
        // The controller gets the description, the current time, the decision listener, the
        // callback, the read-only flag and the token type's name. Which of onAccepted or
        // onRejected runs decides how the login continues.
        controller().onSession(controller().getSession(), new CompetingSessionDecision(), other, new Date(), getCallback(),
                readOnly, getTokenType().name());
    }

    /**
     * The user chose in the competing-session dialog.
     */
    private class CompetingSessionDecision implements ProgressListener
    {
        @Override
        public void onAccepted()
        {
            LOGGER.info("Continuing login, the other session is ended");
            // onProceed runs before the connect request is resent with true, in keeping with the
            // order the class promises.
            onProceed.run();
            controller().sendConnectRequest(true);
        }

        @Override
        public void onProgress(AuthParameters context, int value)
        {
        }

        @Override
        public void onRejected()
        {
            LOGGER.info("Login given up for the other session");
            // Rejecting cancels through the controller; onFailure is not run on this path.
            controller().onCancel(controller().getSession());
        }
    }

    /**
     * The login is complete; the session token of the authentication is kept for later logins.
     */
    @Override
    public void onFixStart(NsMessageData message)
    {
        controller().onResponse();
        AuthenticationHandler current = handler;
        // The token is kept only when a handler, its protocol and a current token all exist.
        // Otherwise FIX start goes on without saving one.
        if (current != null && current.protocol != null && current.protocol.getCurrentToken() != null) {
            current.updateSessionToken(current.protocol.getCurrentToken());
        }
        // The controller is stopped and sending is disabled before onSuccess runs.
        controller().stop();
        connection.setSendEnabled(false);
        LOGGER.info("FIX start");
        LoginHelper.getTelemetry().getRecord().onNsFixStart();
        onSuccess.run();
    }

    /**
     * Fields: error code and text. Code 4 is a locked account, 5 an expired password.
     */
    @Override
    public void onErrorResponse(NsMessageData message)
    {
        controller().onResponse();
        // Code and text are read in order. Codes 4 and 5 go to dedicated callbacks, and all others
        // become an AuthErrorCode.
        int code = AuthenticationHandlerBase.parseInt(message.nextToken());
        String text = message.nextToken();
        LOGGER.warn("NS error {}: {}", code, text);
        LoginHelper.getTelemetry().getRecord().onFinish();
        // onFailure runs for every error code, before the specific callback and before the
        // disconnect.
        onFailure.run();
        if (code == NsMessageProcessor.CODE_4) {
            controller().connection.getCallbacks().onLockout();
        } else if (code == NsMessageProcessor.CODE_5) {
            controller().connection.getCallbacks().onPasswordExpired();
        } else {
            controller().onError(controller().getSession(), toErrorCode(code, text));
        }
        // Every error ends in a disconnect, whichever branch ran.
        controller().disconnect();
    }

    private static AuthErrorCode toErrorCode(int code, String text)
    {
        // Linear search over the listed known codes. The first match wins, so if two constants
        // share a code the one listed earlier is returned.
        for (AuthErrorCode known : new AuthErrorCode[] {NsMessageProcessor.PROD_PAPER_INVALID_CHOICE,
                NsMessageProcessor.NO_PAPER_MAPPING, NsMessageProcessor.MULTIPLE_PAPER_ERROR,
                NsMessageProcessor.PAPER_TRADING_NOT_ALLOWED, NsMessageProcessor.PAPER_TRADING_NOT_ALLOWED_ALT,
                NsMessageProcessor.PAPER_TRADING_NOT_ALLOWED_OTHER, NsMessageProcessor.PROD_INVALID_FOR_PREVIEW,
                NsMessageProcessor.UNEXPECTED_PASSWORD, NsMessageProcessor.UNEXPECTED_PASSWORD_ALT}) {
            if (known.getCode() == code) {
                return known;
            }
        }
        // Unknown codes get a new AuthErrorCode built from the server's text and code; code 42
        // with text "x" yields one holding "x" and 42.
        return new AuthErrorCode(text, true, code);
    }

    /**
     * Answered with a heartbeat carrying the same payload.
     */
    @Override
    public void onTestRequest(NsMessageData message)
    {
        controller().onResponse();
        // Echoes the first field and the message's version back in the heartbeat.
        controller().send(new NsHeartBeatRequest(message.nextToken(), message.getVersion()));
    }

    @Override
    public void onRedirect(NsMessageData message)
    {
        LOGGER.info("Redirect received: {}", message.getFields());
    }

    @Override
    public void onBackupHost(NsMessageData message)
    {
        LOGGER.info("Backup host: {}", message.getFields());
    }

    /**
     * Fields: "key=url", one per field.
     */
    @Override
    public void onMiscUrlResponse(NsMessageData message)
    {
        controller().onResponse();
        Map<String, String> urls = new HashMap<>();
        // Reads until nextToken returns null past the end. Empty fields contain no '=' and are
        // skipped.
        for (String field = message.nextToken(); field != null; field = message.nextToken()) {
            int split = field.indexOf('=');
            // split > 0 also drops fields that start with '=' and so have an empty key. "a=b=c"
            // gives key "a" and URL "b=c", and a repeated key keeps its last value.
            if (split > 0) {
                urls.put(field.substring(0, split), field.substring(split + 1));
            }
        }
        LOGGER.info("Misc URLs received: {}", urls.keySet());
        // Handed to UrlConfig even when no field matched and the map is empty.
        UrlConfig.setMiscUrls(urls);
    }

    @Override
    public void onPublishStResponse(NsMessageData message)
    {
        LOGGER.info("Session token published: {}", message.getFields());
    }

    @Override
    public void onIdle()
    {
    }

    @Override
    public void onSecureConnectionStart(NsMessageData message)
    {
        LOGGER.warn("Secure connection is not offered by this client");
    }

    @Override
    public void onSecureMessage(NsMessageData message)
    {
        LOGGER.warn("Secure message ignored");
    }

    @Override
    public void onSecureError(NsMessageData message)
    {
        LOGGER.warn("Secure error: {}", message.getFields());
        // Unlike the other secure-message handlers, this one ends in onFailure.
        onFailure.run();
    }

    @Override
    public void onUnknownMessage(NsMessageData message)
    {
        LOGGER.warn("Unknown NS message: {}", message);
    }

    // AuthContext: the host of the authentication handler

    @Override
    public void onAuthenticationCompleted()
    {
        LOGGER.info("Authentication completed");
        LoginHelper.getTelemetry().getRecord().onAuthenticationCompleted(0, true);
        // Marks the current handler's protocol authenticated, which isAuthenticated then reports.
        // Telemetry is recorded even when there is no handler.
        if (handler != null && handler.protocol != null) {
            handler.protocol.setAuthenticated(true);
        }
    }

    @Override
    public boolean isActive()
    {
        return controller().isActive();
    }

    @Override
    public TokenType getTokenType()
    {
        // Without a stored session token, the type falls back to PWD.
        SessionToken token = AuthenticationHandler.getSessionToken();
        return token == null ? TokenType.PWD : token.getType();
    }

    @Override
    public UserCredentials getLoginInfo()
    {
        return controller().credentials;
    }

    @Override
    public AuthListener getSession()
    {
        return controller();
    }

    @Override
    public AuthSettings getSettings()
    {
        return controller();
    }

    @Override
    public void onImageReceived(byte[] img) throws IOException
    {
        LOGGER.info("Image received: {} bytes", img.length);
    }

    @Override
    public AuthCallback2 getCallback()
    {
        // The controller's monitor serves as the callback; it is the same object onAuthStart
        // switches off and on.
        return controller().getMonitor();
    }

    @Override
    public void clearState()
    {
        // Clearing state means cancelling the current session through the controller.
        controller().onCancel(controller().getSession());
    }

    @Override
    public void sendBytes(byte[] bytes) throws Exception
    {
        controller().sendBytes(bytes);
    }
}
