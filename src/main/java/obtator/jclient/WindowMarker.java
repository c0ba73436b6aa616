package obtator.jclient;

/** A marker interface for windows. */
public interface WindowMarker {
}
