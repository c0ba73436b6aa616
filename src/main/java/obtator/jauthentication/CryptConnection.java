/*
 * Wraps a socket connection and, when built with encrypting false, parses its incoming frames
 * itself. While sending is enabled and encrypting is false, processInput splits the receive buffer
 * into length-prefixed frames. Each frame goes either to SecureSessionHandler as a binary auth
 * frame or through NsMessageProcessor as NS text. In every other case input goes to the wrapped
 * connection. The SecureSessionHandler it creates gets this connection and the success, failure
 * and proceed actions.
 */
package obtator.jauthentication;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jauthentication.crypt.AuthContext;
import obtator.jauthentication.crypt.AuthContextFactory;
import obtator.jauthentication.crypt.AuthHandler;
import obtator.jconnection.ConnectionBase;
import obtator.jconnection.ReceiveBuffer;

public class CryptConnection extends ConnectionBase
{
    static final Logger LOGGER = LogManager.getLogger(CryptConnection.class);
    private final ConnectionBase delegate;
    private final NsMessageProcessor cipherState;
    private final CryptKeyHolder cryptCallbacks;
    private boolean enabled = true;
    boolean sendEnabled = true;
    private boolean encrypting;
    AuthHandler readKey;
    AuthHandler writeKey;
    final AuthContext cipher;
    /**
     * Volatile so that a value written on one thread is seen by readers on another; it starts at
     * -1.
     */
    volatile int cipherStatus = -1;
    AuthController controller;

    public AuthHandler getReadKey() {
        return readKey;
    }

    public AuthHandler getWriteKey() {
        return writeKey;
    }

    public AuthContext getCipher() {
        return cipher;
    }

    public boolean isSendEnabled() {
        return sendEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public CryptKeyHolder getCallbacks() {
        return cryptCallbacks;
    }

    public ConnectionBase getDelegate() {
        return delegate;
    }

    public int getCipherStatus() {
        return cipherStatus;
    }

    public CryptConnection(ConnectionBase socketConnection, ReceiveBuffer messageSet,
                           Runnable onSuccess, Runnable onFailure, Runnable onProceed,
                           boolean encrypting, ThreadGroup group) {
        // Reuses the wrapped connection's protocol version, name and receive buffer.
        super(socketConnection.getProtocolVersion(), socketConnection.getName(),
              messageSet, socketConnection.getReceiveBuffer(), group);
        this.delegate = socketConnection;
        this.encrypting = encrypting;
        this.cipherState = new NsMessageProcessor(encrypting);
        this.cipher = AuthContextFactory.newAuthContext(getProtocolVersion(), true);
        // Built last because it receives this; all the other final fields are already assigned by
        // then.
        this.cryptCallbacks = new SecureSessionHandler(this, onSuccess, onFailure, onProceed);
    }

    /**
     * Also sets enabled, so isEnabled reports whatever was last passed here.
     */
    public void setSendEnabled(boolean sendEnabled)
    {
        this.sendEnabled = sendEnabled;
        this.enabled = sendEnabled;
    }

    @Override
    public void processInput(long remaining) {
        // When sending is disabled or encrypting is on, all input goes straight to the wrapped
        // connection.
        if (sendEnabled) {
            if (!encrypting) {
                ReceiveBuffer temp = getReceiveBuffer();
                // The frame length is read from the header, so nothing is parsed until a full
                // header is buffered.
                if (temp.getSize() >= AuthController.HEADER_LENGTH) {
                    byte[] bytes = temp.getBuffer();
                    // payload length of the packet
                    int len = cipherState.readHeaderLength(bytes);
                    // process only once the whole message has arrived
                    if (temp.getSize() >= len) {
                        // a binary auth protocol frame starts with a big-endian int, NS text with a digit
                        if (bytes[AuthController.HEADER_LENGTH] == 0)
                            ((SecureSessionHandler) cryptCallbacks).onAuthMessage(bytes, len);
                        else
                        cipherState.processMessage(bytes, len, true, cryptCallbacks);
                        temp.takeMessages(len);
                        temp.consume(len);
                        // further frames that arrived together with this one
                        processInput(remaining);
                    }
                }
                // An incomplete frame returns here without reaching the wrapped connection and
                // stays in the buffer for a later call.
                return;
            }
        }
        delegate.processInput(remaining);
    }

}
