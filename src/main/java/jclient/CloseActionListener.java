/*
 * Button listener that sends onUserTerminateLogin to every listener registered in
 * NeedSslDialog.dialogs, then empties that shared map.
 */
package jclient;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener
    implements ActionListener
{
    final NeedSslDialog owner;

    CloseActionListener(final NeedSslDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        NeedSslDialog.dialogs.values().forEach(v -> v.onUserTerminateLogin());
        NeedSslDialog.dialogs.clear();
    }
}
