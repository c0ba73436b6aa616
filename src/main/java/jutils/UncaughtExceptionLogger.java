package jutils;

/**
 * Uncaught exception handler that passes every exception except
 * ThreadDeath on to an ExceptionHandler.
 */
class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler
{
    /**
     * Hands the exception to a new ExceptionHandler unless it is a ThreadDeath.
     *
     * @param t the thread that terminated
     * @param e the uncaught exception
     */
    @Override
    public void uncaughtException( final Thread t, final Throwable e )
    {
        // ThreadDeath is dropped; every other throwable goes to a new ExceptionHandler on each
        // call.
        if( !( e instanceof ThreadDeath ) )
            new ExceptionHandler().handle( e );
    }
}
