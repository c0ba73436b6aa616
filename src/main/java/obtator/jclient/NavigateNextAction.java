/*
 * Icon action that moves the navigator's card layout to the next card, wrapping from the last card
 * to the first.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;

class NavigateNextAction extends IconifiedAction {
    final VirtualKeyboardPanel navigator;
    NavigateNextAction(VirtualKeyboardPanel navigator, String iconSource){
        super(iconSource);
        this.navigator = navigator;
    }

    @Override
    public void handleAction(ActionEvent e) {
        navigator.cardLayout.next(navigator);
    }
}
