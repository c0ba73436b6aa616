/*
 * Callback through which the bridge delivers each message string from the web app.
 */
package obtator.gstat;

interface WebAppReceiver {
    void receive(String msg);
}
