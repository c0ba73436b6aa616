/*
 * Base class for login dialog buttons: the constructor labels the button from the bundle tag,
 * registers it with the login window registry and installs a DialogButtonAction that disposes the
 * dialog before calling onUserAction.
 */
package obtator.jconnection;

import javax.swing.JButton;
import javax.swing.JComponent;

import obtator.jclient.BaseLoginWindow;
import obtator.trader.common.ComponentHelper;
import obtator.trader.common.tag.BundleTag;

abstract class LoginActionButton extends JButton {

    final CompetitionDialog owner;

    /**
     * Subclasses put the user's choice here; it runs after the dialog has been disposed.
     */
    abstract void onUserAction();

    LoginActionButton(
            CompetitionDialog d,
            BundleTag tag, boolean localized) {
        super(tag.getDisplayName());
        this.owner = d;
        BaseLoginWindow.getRegistry().register(this);
        setAction(new DialogButtonAction(this, tag.getDisplayName(), d));
        if (localized) {
            ComponentHelper.isFontProtected((JComponent) this);
        }
    }
}
