/*
 * Runs one temporary security code prompt for an authentication request and turns the user's
 * answer into a reply. run schedules authenticate through AuthDialogs.runOnWindow. In mode 0, the
 * dialog result decides whether the request is cancelled, handed to notifySessionProtocol, retried
 * or answered. An answer is a SHA-1 digest over the owner's hex account value and the entered
 * code. It is sent as a TokenAuthChallengeMessage of type 3, after the session is resumed, under
 * the requestId given at construction.
 */
package obtator.jauthentication;

import java.math.BigInteger;
import java.security.MessageDigest;

class AuthenticationTask implements Runnable {
    final TokenAuthChallengeMessage owner;
    private final int requestId;
    private final AuthenticationSession request;
    private final AuthCallback callback;
    private final AuthCallback2 session;
    private final AuthContext2 context;

    /**
     * True when AuthDialogs treats the context as a read-only account; it becomes the dialog's
     * primary setting.
     */
    private boolean checkContext() {
        return AuthDialogs.isReadOnlyAccount(context);
    }

    public AuthenticationTask(TokenAuthChallengeMessage _owner, int _requestId, AuthenticationSession _request,
            AuthCallback _callback, AuthCallback2 _session, AuthContext2 _context) {
        owner = _owner;
        requestId = _requestId;
        request = _request;
        callback = _callback;
        session = _session;
        context = _context;
    }

    /**
     * The main processing method of a task.
     */
    @Override
    public void run() {
        try {
            AuthDialogs.runOnWindow(this::authenticate);
        } catch (Exception e) {
            TokenAuthChallengeMessage.log.error(e);
        }
    }

    private void authenticate() {
        int flags = AuthMessageBase.getMode();
        try {
            SecurityCodeRequest secCodeRequest = new SecurityCodeRequest();
            AuthRequest resp = AuthDialogs.showTemporaryCodeDialog(secCodeRequest.setPrimary(checkContext())
                .setDismissible(request.hasSoftTokenOnly())
                .setOptions(request.getAuthConfigs())
                .setCancellable(true));
            // In mode 0, no answer or flag E ends the task: flag F returns without any callback,
            // and anything else reports onCancel first.
            if (0 != flags || resp == null || resp.isFlagE()) {
                if (resp != null && resp.isFlagF()) {
                    return;
                }
                callback.onCancel();
                if (0 == flags || resp == null) {
                    return;
                }
            }
            // In mode 0, flag G passes the request to notifySessionProtocol instead of replying,
            // and a soft token version ends with onRetry for the same requestId.
            boolean reject = resp.isFlagG();
            if (0 == flags) {
                if (reject) {
                    AuthenticationHandler.notifySessionProtocol(context, request, callback, session, requestId);
                    return;
                }
                reject = resp.hasSoftTokenVersion();
            }
            if (reject) {
                callback.onRetry(requestId);
                if (0 == flags) {
                    return;
                }
            }
            String securityCode = resp.getName();
            TokenAuthChallengeMessage.log.info("Temporary security code: ***");
            String algorithm = securityCode;
            if (0 == flags) {
                // A null code becomes empty so that getBytes below has a string to encode.
                if (securityCode == null) {
                    securityCode = "";
                }
                algorithm = "SHA-1";
            }
            // digest over the challenge and the entered code
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // owner.account must be hex; anything else throws NumberFormatException, which the
            // catch below only logs, so no reply is sent.
            BigInteger sk = new BigInteger(owner.account, 16);
            // The code's ASCII bytes are read as an unsigned number, e.g. "12" gives bytes 31 32
            // and the value 12594.
            BigInteger sc = new BigInteger(1, securityCode.getBytes("US-ASCII"));
            // toByteArray adds a zero sign byte when the top bit is set (0xFF gives 00 FF); both
            // arrays go through StringCodec.stripLeadingZero before hashing.
            md.update(StringCodec.stripLeadingZero(sk.toByteArray()));
            md.update(StringCodec.stripLeadingZero(sc.toByteArray()));

            BigInteger response = new BigInteger(1, md.digest());
            TokenAuthChallengeMessage.log.info("Response: ***");

            final TokenAuthChallengeMessage responseMessage = new TokenAuthChallengeMessage(3);
            responseMessage.setSecurityCode(response.toString(16));
            session.resume();
            callback.onMessage(requestId, responseMessage);
        } catch (Exception e) {
            TokenAuthChallengeMessage.log.error(e);
        }
    }
}
