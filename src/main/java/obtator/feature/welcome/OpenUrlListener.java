/*
 * Opens the system status URL when the action fires; neither the event nor the stored splash is
 * used.
 */
package obtator.feature.welcome;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import obtator.trader.common.url.IbResourceUrl;

class OpenUrlListener implements ActionListener {

    final SplashScreen splash;

    OpenUrlListener(SplashScreen splash) {
        this.splash = splash;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        IbResourceUrl.systemStatusUrl.open();
    }
}
