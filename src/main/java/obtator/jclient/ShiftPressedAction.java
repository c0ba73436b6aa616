/*
 * Icon action that forwards each trigger to the navigator's shift handling.
 */
package obtator.jclient;

import java.awt.event.ActionEvent;

class ShiftPressedAction extends IconifiedAction {
    final VirtualKeyboardPanel navigator;
    ShiftPressedAction(VirtualKeyboardPanel navigator, String iconSource){
        super(iconSource);
        this.navigator = navigator;
    }

    @Override
    public void handleAction(ActionEvent e) {
        navigator.onShiftPressed();
    }
}
