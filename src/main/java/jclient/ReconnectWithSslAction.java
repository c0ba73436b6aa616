/*
 * Login action that asks each registered NeedSslDialog listener to reconnect with SSL, then clears
 * the map so no listener is notified twice.
 */
package jclient;

class ReconnectWithSslAction
    extends LoginAction
{
    final NeedSslDialog owner;

    ReconnectWithSslAction(final NeedSslDialog owner, final String name)
    {
        super(owner, name);
        this.owner = owner;
    }

    @Override
    void onUserAction()
    {
        NeedSslDialog.dialogs.values().forEach(v -> v.onUserReconnectWithSsl());
        NeedSslDialog.dialogs.clear();
    }
}
