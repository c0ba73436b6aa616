package obtator.jauthentication.webauthn;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

@SuppressWarnings("serial")
class AuthenticateAction extends TwsButtonAction {

    final PasskeyDialog owner;

    /**
     * Constructs action with specified tag for name.
     *
     * @param tag Tag whose name will label button.
     */
    AuthenticateAction(PasskeyDialog owner, BundleTag tag) {
        super(tag);
        this.owner = owner;
    }

    @Override
    public void handleAction(ActionEvent event) {
        // The dialog ignores this click while an earlier authentication is still pending.
        owner.startAuthentication();
    }

}
