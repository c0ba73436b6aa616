package obtator.jclient;

/** Marker interface. */
public interface LoginMarker {
}
