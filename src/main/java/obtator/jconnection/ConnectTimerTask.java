/*
 * Periodic timer task tied to a login thread: while the login callback is not done it refreshes
 * the URL configuration, and once done it cancels the connectivity timer and clears that field
 * under the login thread's lock.
 */
package obtator.jconnection;

import java.util.Timer;
import java.util.TimerTask;

import obtator.trader.common.url.UrlConfig;

class ConnectTimerTask extends TimerTask {

    final LauncherLoginThread connection;

    ConnectTimerTask(LauncherLoginThread loginThread) {
        connection = loginThread;
    }

    @Override
    public void run() {
        // The timer is read before locking, so the null check inside the lock tests this snapshot,
        // not the field.
        final Timer timer =
                connection.connectivityTimer;
        // Stop the timer once the callback is done
        if (connection.callback.isDone()) {
            synchronized (connection) {
                if (timer != null) {
                    timer.cancel();
                    connection.connectivityTimer = null;
                }
            }
            return;
        }
        UrlConfig.refresh((Runnable) null);
    }
};
