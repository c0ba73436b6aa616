/*
 * Button action that closes the owning error dialog when triggered; its label comes from the
 * bundle tag given to the superclass.
 */
package obtator.jconnection;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;

class ClickAction extends TwsButtonAction {

    final ErrorDialog owner;

    ClickAction(ErrorDialog client, BundleTag tag) {
        super(tag);
        owner = client;
    }

    @Override
    public void handleAction(ActionEvent ae) {
        owner.close();
    }
};
