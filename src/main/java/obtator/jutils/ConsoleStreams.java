package obtator.jutils;

import java.io.PrintStream;

/**
 * Provides access to the console.
 * <p>
 * (raw) streams.
 */
public class ConsoleStreams {
    private final static PrintStream out;
    private final static PrintStream err;
    
    static {
        // Captured once at class load, so later System.setOut or setErr calls do not change what
        // out() and err() return.
        out = System.out;
        err = System.err;
    }
    
    /**
     * Returns (raw) standard output receiver.
     * 
     * @return the reference to the standard output receiver
     */
    public static PrintStream out() {
        return out;
    }

    /**
     * Returns (raw) standard error receiver.
     * @return the reference to the standard error output receiver
     */
    public static PrintStream err() {
        return err;
    }
}
