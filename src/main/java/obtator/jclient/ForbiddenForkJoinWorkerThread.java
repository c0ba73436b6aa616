package obtator.jclient;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

/**
 * Logs an error when a fork-join worker thread is created inside TWS.
 */

class ForbiddenForkJoinWorkerThread extends ForkJoinWorkerThread {

        /**
         * The thread is still created and runs normally. The constructor only logs an error; it
         * does not refuse the thread.
         */
        ForbiddenForkJoinWorkerThread(ForkJoinPool fork) {
            super(fork);
            CommonPoolThreadFactory.logger.error("ForkJoinWorkerThread should not run inside TWS");
        }
    }
