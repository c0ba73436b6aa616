/*
 * Reports acceptance and rejection, and progress values with their AuthParameters context.
 */
package obtator.jauthentication;

public interface ProgressListener
{
    void onAccepted();

    void onProgress(AuthParameters context, int value);

    void onRejected();
}
