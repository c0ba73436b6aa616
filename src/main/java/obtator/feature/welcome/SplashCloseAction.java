/*
 * Action that closes the splash screen it was built with, by calling closeSplashScreen when the
 * action fires.
 */
package obtator.feature.welcome;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsAction;

class SplashCloseAction extends TwsAction
{
    final SplashScreen splash;

    SplashCloseAction(SplashScreen splash)
    {
        this.splash = splash;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        splash.closeSplashScreen();
    }
}
