package obtator.jclient;

/** Marker interface. */
public interface LoginSupport {
}
