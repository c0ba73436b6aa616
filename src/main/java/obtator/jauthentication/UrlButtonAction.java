/*
 * Button action that opens its configured URL and then asks for keyboard focus on a button
 * supplied at construction. Focus therefore does not stay on the button that opened the page.
 */
package obtator.jauthentication;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import obtator.trader.action.TwsButtonAction;
import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.url.UrlConfig;

/**
 * Opens the given page in the browser and gives the focus back to the dialog's default button.
 */
class UrlButtonAction extends TwsButtonAction
{
    private final UrlConfig url;
    private final JButton defaultButton;

    UrlButtonAction(BundleTag key, UrlConfig url, JButton defaultButton) {
        super(key);
        this.url = url;
        this.defaultButton = defaultButton;
    }

    @Override
    public void handleAction(ActionEvent e)
    {
        url.open();
        // The focus request follows the open call in the same event, with no check on whether the
        // page opened.
        defaultButton.requestFocusInWindow();
    }
}
