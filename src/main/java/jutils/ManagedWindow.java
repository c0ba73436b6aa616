package jutils;

import obtator.jclient.WindowMarker;

/**
 * Marks a window of the program's own window group.
 */
public interface ManagedWindow extends WindowMarker {
}
