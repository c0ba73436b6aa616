/*
 * Closing the window has the same effect as the terminate action: every listener in
 * NeedSslDialog.dialogs receives onUserTerminateLogin, and the map is emptied.
 */
package jclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * Terminates pending logins when the window is closed
 */
class WindowCloseListener extends WindowAdapter
{
    final NeedSslDialog owner;

    WindowCloseListener(final NeedSslDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event)
    {
        NeedSslDialog.dialogs.values().forEach(v -> v.onUserTerminateLogin());
        NeedSslDialog.dialogs.clear();
    }
}
