/*
 * Supplies the label under which a list shows this way of ending the session.
 */
package obtator.jclient;

/**
 * A way to end the session, shown in lists by its label.
 */
interface ShutdownAction {

    String getLabel();
}
