/*
 * Runs one dispatch of disconnect details on its own named thread, handing the stored message to
 * the stored shutdown action.
 */
package obtator.jconnection;

import obtator.jutils.NamedThread;

class DispatchTask extends NamedThread {

    final DisconnectDetails message;

    final ShutdownAction dispatcher;

    DispatchTask(ShutdownAction dispatcher, String origin, DisconnectDetails message) {

        super(origin);

        this.dispatcher = dispatcher;
        this.message = message;
    }

    @Override
    public void run() {

        this.dispatcher.dispatch(this.message);
    }
}
