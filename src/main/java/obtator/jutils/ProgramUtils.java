/*
 * Static helpers shared across the program: assertion and fatal-error logging, stack-trace
 * capture, list joining, null-tolerant hashing, async-exception unwrapping, and holders for a
 * diagnostics sink and a launch argument. The assertion methods funnel through assertFailed into
 * logFatal, which exits with status 1 when exitOnFatal() returns true. Exception rate limiting
 * uses one lazily created ExceptionThrottle kept in a static field.
 */
package obtator.jutils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerBridgeFactory;
import obtator.jutils.logging.config.LoggingConfigurator;
import obtator.jutils.thread.ExceptionThrottle;
import obtator.trader.common.Destroyable;

public class ProgramUtils extends StringUtils {
	private static final Logger logger = LogManager.getLogger(ProgramUtils.class);
	
	
	public static final String SLASH = "/";
	public static final String QUESTION_MARK = "?";
	public static final String EQUALS = "=";
	public static final String AMPERSAND = "&";
	
	public static final String ELLIPSIS = "...";
	
	private static IDiagnostics diagnostics;
	
	public static final String TMP_EXTENSION = ".tws_tmp";
	public static final String EXCEPTION_OCCURRED = "Exception occurred";
	public static final String EXCEPTION_MESSAGE = "Exception occurred";
	public static final String EXCEPTION_TEXT = "Exception occurred";
	public static final String EXCEPTION_TITLE = "Exception occurred";
	
	protected ProgramUtils() {
		super();
	}
	
	public static IDiagnostics getDiagnostics() {
		return diagnostics;
	}
	
	/**
	 * With no shared args, the sink is stored, and registered as an appender only if the server
	 * bridge is inactive; with shared args, it is registered but the stored field is left
	 * unchanged.
	 */
	public static void setDiagnostics(IDiagnostics diagnostics) {
		if (NamedThread.getSharedArgs() == null) {
			ProgramUtils.diagnostics = diagnostics;
			if (ServerBridgeFactory.getBridge().isActive()) {
				return;
			}
		}
		LoggingConfigurator.addDiagnosticsAppender(diagnostics);
	}
	
	public static boolean shouldSuppress(Throwable e) {
        // silent warnings are only passed on while the application context is read-only
        if ((e instanceof SLogging.Warning) && ((SLogging.Warning) e).isSilent()) {
            // A silent warning is not suppressed while the application context is null or not
            // read-only; otherwise it reaches the throttle like any other throwable.
            if ((getApplicationContext() == null) || (!getApplicationContext().isReadOnly())) {
                return false;
            }
        }
        // Created on first use and reused afterwards, so rate-limit state carries over between
        // calls.
        if (asyncErrorQueue == null) {
            asyncErrorQueue = new ExceptionThrottle();
        }
        return asyncErrorQueue.isRateLimited(e);
	}

	/**
	 * Cancels only the throttle's shared timer; asyncErrorQueue itself is kept.
	 */
	public static void drainAsyncErrors() {
		ExceptionThrottle.cancelSharedTimer();
	}

	private static ExceptionThrottle asyncErrorQueue;

	public static void assertTrue(boolean b) {
		assertTrueWithMessage(b, "");
	}
	
    public static void assertTrueWithMessage(boolean condition, String message)
    {
        if (!condition) {
            ProgramUtils.assertFailed("Assertion failed " + message);
        }
    }

    public static void assertFailed(String message)
    {
        ProgramUtils.logFatal(message, new Exception());
    }

    public static void logFatal(String message, Throwable th)
    {
          boolean shouldExit = exitOnFatal();
          if (shouldExit) {
              logger.fatal("FATAL ERROR - {}", message, th);
              System.exit(1);
              return;
          }
          logger.fatal("ERROR - {}", message, th);
    }
    
    @Deprecated public static void assertTrueLegacy(boolean b)
    {
        assertTrueWithMessage(b, "");
    }

    @Deprecated
    public static void assertTrueLegacyWithMessage(boolean b, String errorMessage)
    {
        assertTrueWithMessage(b, errorMessage);
    }

    /**
     * Adds sep before every element but the first: [a, b, c] with "," gives "a,b,c", and an empty
     * list gives "".
     */
    public static String join(List<String> list, String sep)
    {
        StringBuilder b = new StringBuilder();

        for(int i=0; i < list.size(); i++) {
            if (i == 0) {
                ;
            }
            else {
                b.append(sep);
            }

            b.append(list.get(i));
        }

        return b.toString();
    }

    public static String currentStackTrace()
    {
        // Passes -1 so every frame is kept; the first returned line is this method's own frame.
        return stackTraceFrom(-1);
    }

    /**
     * A negative numFrames keeps all frames; a positive n collects n frames including this
     * method's, which is then removed, so 3 yields 2. With 0 nothing is collected and remove(0)
     * throws IndexOutOfBoundsException.
     */
    public static String stackTraceFrom(int numFrames)
    {
        StackTraceElement[] stackTraceElements = (new Exception()).getStackTrace();

        List<String> strings = new ArrayList<String>();

        for(StackTraceElement element : stackTraceElements) {
            if ((numFrames != 0)) {
                strings.add(element.toString());

                if (numFrames > 0) {
                    numFrames--;
                }
            }
        }

        strings.remove(0); // this removes the first item which is the stackTraceFrom() function

        return join(strings, "\n");
    }

	@SafeVarargs
	public static<T> int hashAll(T...things) {
		return combineHash(1, 31, things);
	}

	/**
	 * Each element folds in as multiplier * hash + hashOf(element), with int overflow wrapping.
	 * For example, hashAll("a", null) gives 31*1+97 = 128, then 31*128+0 = 3968. A null array
	 * returns initialValue.
	 */
	public static<T> int combineHash(int initialValue, int multiplierValue, T...things) {
		int hash = initialValue;

		if (things != null)
			for (T thing : things)
				hash = multiplierValue * hash + hashOf(thing);

		return hash;
	}

	public static int hashOf(Object o) {
		return o == null ? 0 : o.hashCode();
	}

	public static void logAsyncError(Object sender, Throwable th) {
		handleAsyncException(th, (e) -> {
			logger.error("exception occurred while processing async operation", e);
		});
	}

	/**
	 * Unwraps one level of CompletionException; a null th, or a wrapper with no cause, skips the
	 * handler.
	 */
	public static void handleAsyncException(Throwable th, Consumer<Throwable> exHandler) {
		if (th == null)
			return;

		Throwable ex = th;
		if (ex instanceof CompletionException)
			ex = th.getCause();

		if (ex != null)
			exHandler.accept(ex);
	}

	public static void destroyIfDisposable(Object o) {
		if (o instanceof Destroyable)
			((Destroyable)o).destroy();
	}

	private static String launchArg;

	static {
		setLaunchArg(null);
	}

	public static void setLaunchArg(String arg) {
		launchArg = arg;
	}

	public static String getLaunchArg() {
		return launchArg;
	}
}
