/*
 * Base for protocol readers. It keeps a name, a protocol version and a receive buffer, and leaves
 * processInput to subclasses. The version and the buffer have protected setters, so a subclass can
 * bind to a socket's buffer after construction, as Connection.attach does.
 */
package obtator.jconnection;

/**
 * Reads the messages of one protocol from a receive buffer that a socket fills.
 */
public abstract class ConnectionBase {
    private int protocolVersion;
    private final String name;
    private final ReceiveBuffer messageSet;
    private ReceiveBuffer receiveBuffer;
    private final ThreadGroup threadGroup;

    /**
     * All arguments are stored as given and none is checked for null. A subclass built with a null
     * buffer must set one before processInput can read.
     */
    public ConnectionBase(int protocolVersion, String name, ReceiveBuffer messageSet, ReceiveBuffer receiveBuffer, ThreadGroup threadGroup) {
        this.protocolVersion = protocolVersion;
        this.name = name;
        this.messageSet = messageSet;
        this.receiveBuffer = receiveBuffer;
        this.threadGroup = threadGroup;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    protected void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public String getName() {
        return name;
    }

    public ReceiveBuffer getReceiveBuffer() {
        return receiveBuffer;
    }

    protected void setReceiveBuffer(ReceiveBuffer receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Processes what the receive buffer holds; remaining is the number of bytes in it.
     */
    public abstract void processInput(long remaining);
}
