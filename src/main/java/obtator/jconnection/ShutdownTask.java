package obtator.jconnection;

import obtator.jutils.NamedThread;

/**
 * Runs the shutdown of a connection on its own thread.
 */
class ShutdownTask extends NamedThread{

    final Connection target;

    ShutdownTask(Connection target, String name) {

        super(name);

        this.target = target;
    }

    @Override
    public void run() {

        // Shutdown runs on this thread, so the starter does not wait for it unless it joins.
        this.target.shutdown();
    }
}
