package obtator.jconnection;

import obtator.jutils.ProgramUtils;

class ReconnectScheduler implements Runnable {
    final AbstractLoginConnection connectionController;

    ReconnectScheduler(AbstractLoginConnection connectionController) {
        this.connectionController = connectionController;
    }

    @Override
    public void run() {
        // Hands the step to ProgramUtils.invokeLater instead of running it on this thread.
        ProgramUtils.invokeLater(new ReconnectStep(this));
    }
}
