/*
 * Login action that tells each registered NeedSslDialog listener the user ended login, then clears
 * the map so no listener is notified twice.
 */
package jclient;

class TerminateLoginAction
    extends LoginAction
{
    final NeedSslDialog owner;

    TerminateLoginAction(final NeedSslDialog owner, final String name)
    {
        super(owner, name);
        this.owner = owner;
    }

    @Override
    void onUserAction()
    {
        NeedSslDialog.dialogs.values().forEach(v -> v.onUserTerminateLogin());
        NeedSslDialog.dialogs.clear();
    }
}
