/*
 * Timer task that counts ticks for a splash screen and, unless paused, passes each new tick to a
 * ProgressUpdateRunnable queued through StringUtils.invokeLater.
 */
package obtator.feature.welcome;

import java.util.TimerTask;

import obtator.jutils.StringUtils;

final class SplashCloseTimer extends TimerTask
{
    volatile int ticks;

    private boolean paused;

    final SplashScreen splash;

    SplashCloseTimer(SplashScreen splash) {
        this.splash = splash;
        // Starts at 2 unless the splash countdown has already begun, in which case it starts at 0.
        ticks = splash.countdownStarted ? 0 : 2;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        if (this.paused) {
            return;
        }
        ++this.ticks;
        StringUtils.invokeLater(new ProgressUpdateRunnable(this));
    }
}
