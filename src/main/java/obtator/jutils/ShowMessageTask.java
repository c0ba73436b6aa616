/*
 * Carries showDialog's arguments so MessageDialogs.showOnEventThread can make that call on the
 * Swing event thread through invokeAndWait.
 */
package obtator.jutils;

import java.awt.Component;

class ShowMessageTask implements Runnable {
    final Component parent;
    final String message;
    final int msgType;
    
    ShowMessageTask(Component parent, String message, int msgType) {
        this.parent = parent;
        this.message = message;
        this.msgType = msgType;
    }

    @Override
    public void run() {
        MessageDialogs.showDialog(parent, message, msgType);
    }
}
