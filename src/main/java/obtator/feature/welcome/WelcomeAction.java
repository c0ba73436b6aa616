/*
 * When performed, runs the splash screen's deferred update and ignores the event itself.
 */
package obtator.feature.welcome;

import java.awt.event.ActionEvent;

import obtator.trader.action.TwsAction;

class WelcomeAction extends TwsAction {
    final SplashScreen splash;

    WelcomeAction(SplashScreen splash) {
        this.splash = splash;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        splash.runDeferredUpdate();
    }
}
