/*
 * Runnable wrapper that first refreshes UrlConfig and then runs the wrapped task: directly when
 * the server bridge reports a connection, otherwise through StringUtils.runSafely.
 */
package obtator.trader.common.url;

import obtator.iserver.ServerBridgeFactory;
import obtator.jutils.StringUtils;

class ConnectedRunnable implements Runnable {
    
    final Runnable runnable;
    ConnectedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        boolean isNotChina = IbResourceUrl.isNotChina();
        
        // The refresh happens even when there is no task to run.
        UrlConfig.refresh();
        if (runnable != null) {
            if (ServerBridgeFactory.getBridge().isConnected()) {
                runnable.run();
                if (isNotChina) {
                    return;
                }
            }
            // Reached when the bridge is not connected, or after a connected run in China mode.
            StringUtils.runSafely(runnable);
        }
    }
}
