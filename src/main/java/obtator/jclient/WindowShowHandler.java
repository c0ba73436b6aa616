package obtator.jclient;

import java.awt.Dialog;

import obtator.trader.common.BaseUICommon;

/**
 * Used to handle showing dialogs according to a window type.
 */

public interface WindowShowHandler {
    /**
     * Implementations decide how the dialog is shown for the given window type.
     */
    public void showWindow(Dialog window, BaseUICommon.WindowType mode);
}
