/*
 * Determines once, when the class loads, the local host address and a machine id, and shares them
 * through one instance. If the local host name cannot be resolved, the loopback address is used
 * instead. The id is a name-based UUID built from the chosen address's host name, so the same host
 * name always gives the same id. Both getters return that same instance.
 */
package obtator.jclient.login;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Facts about this machine sent with logins: its address and an id derived from its name.
 */
public class MachineInfoHolder {

    private static final MachineInfoHolder INSTANCE = new MachineInfoHolder();

    private final InetAddress localAddress;
    private final UUID machineId;

    private MachineInfoHolder() {
        InetAddress address;
        try {
            address = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            // Because of this fallback, the constructor never fails, and the id is then built from
            // the loopback address's host name.
            address = InetAddress.getLoopbackAddress();
        }
        localAddress = address;
        // UUID.nameUUIDFromBytes builds an MD5-based version 3 UUID from the UTF-8 bytes of the
        // host name.
        machineId = UUID.nameUUIDFromBytes(address.getHostName().getBytes(StandardCharsets.UTF_8));
    }

    public static MachineInfoHolder getInstance() {
        return INSTANCE;
    }

    public static MachineInfoHolder getMachineInfo() {
        return INSTANCE;
    }

    public InetAddress getLocalAddress() {
        return localAddress;
    }

    public UUID getMachineId() {
        return machineId;
    }
}
