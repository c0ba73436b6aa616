package obtator.jclient;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CommonPoolThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {
    static final Logger logger = LogManager.getLogger(CommonPoolThreadFactory.class);

    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool pool) {
        // Every common-pool worker is created as a ForbiddenForkJoinWorkerThread.
        return new ForbiddenForkJoinWorkerThread(pool);
    }

    /**
     * Installs this factory for the common ForkJoinPool and forces the common pool
     * to be created, so that asynchronous calls of CompletableFuture use this
     * custom threads factory.
     */
    public static void initCommonPool() {
        // The common pool reads this property only when it is first created, so it must be set
        // before anything touches the pool.
        System.setProperty("java.util.concurrent.ForkJoinPool.common.threadFactory", CommonPoolThreadFactory.class.getName());
        // Forces creation now, while the property holds this factory.
        ForkJoinPool.getCommonPoolParallelism();
        ForkJoinPool.commonPool();
        // Loads CompletableFuture after the factory is in place.
        new CompletableFuture<Object>().complete(null);
    }
}
