/*
 * Scheduled by Launcher.main: it queues the login action with invokeLater, then notifies the
 * monitor that main is waiting on.
 */
package jclient;

import obtator.jutils.StringUtils;

class RunAndNotify
    implements Runnable
{
    final Runnable action;
    final Object lock;

    RunAndNotify(final Runnable action,
                 final Object lock)
    {
        this.action = action;
        this.lock = lock;
    }

    @Override
    public void run()
    {
        StringUtils.invokeLater(action);
        boolean active = LauncherProperties.isActive();
        synchronized(lock) {
            // notify wakes the single main thread waiting on this lock.
            lock.notify();
        }
        if (!active) {
            StringUtils.handleArgs(new String[5]);
        }
    }
}
