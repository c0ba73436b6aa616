/*
 * Icon action shown with one KeyStroke2 that, when triggered, presses a possibly different target
 * key using the navigator's current shift state.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;

class SelectItemAction extends IconifiedAction {
    final KeyStroke2 target;
    final VirtualKeyboardPanel navigator;
    SelectItemAction(VirtualKeyboardPanel navigator, KeyStroke2 iconSource, KeyStroke2 target){
        super(iconSource);
        this.navigator = navigator;
        this.target = target;
    }
    @Override
    public void handleAction(ActionEvent e) {
        target.pressKey(navigator.shifted);
    }

}
