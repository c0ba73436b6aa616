/*
 * Logs failures that reach the AWT event-thread hook or the default uncaught-exception handler,
 * and may also pass them to the server bridge when it is enabled. When ArString.getStrings() is
 * null, every throwable is reported to an enabled bridge. Otherwise only some errors are passed on
 * to the bridge, or filtered out.
 */
package jutils;

import mivalia.DontObfuscate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.iserver.ServerBridgeFactory;

public class ExceptionHandler implements DontObfuscate {
	private static final Logger logger = LogManager.getLogger(ExceptionHandler.class);
	private static final String awtExceptionHandlerProperty = "sun.awt.exception.handler";

	public static void install() {
		// The AWT hook is set by class name, so AWT creates its own instance of this class and
		// calls handle(Throwable) on it.
		System.setProperty( awtExceptionHandlerProperty, ExceptionHandler.class.getName());
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
	}
	
	public void handle(Throwable t) {
		String[] fixedStrings = ArString.getStrings();
		// fixBoolean decides, at the end, whether reportThrowable runs.
		boolean fixBoolean = ServerBridgeFactory.getBridge().isEnabled();
		if(fixedStrings != null) {
			// With an empty or null stack trace the loop finds no foreign frame, so the error is
			// dropped without being logged.
			if (fixBoolean && t instanceof IllegalMonitorStateException) {
				boolean onlyJavaCalls = true;
				StackTraceElement[] stackTrace = t.getStackTrace();
				if(stackTrace != null) {
					for (StackTraceElement trace: stackTrace) {
						if (!isJavaClass(trace.getClassName())) {
							onlyJavaCalls = false;
							break;
						}
					}
				}
				// errors raised only inside JDK classes are dropped silently
				if (onlyJavaCalls){
					// Returning here skips the log at the end as well as the bridge report.
					return;
				}
				fixBoolean = false;
			} else {
				fixBoolean = ServerBridgeFactory.getBridge().isEnabled();
				// Out-of-memory is sent as a short text message instead of a full throwable
				// report, and any failure while sending it is swallowed.
				if (fixBoolean && t instanceof OutOfMemoryError) {
					try {
						ServerBridgeFactory.getBridge()
						.reportMessage(new StringBuilder("iServer run out of memory, ").append(t.getMessage()));
					} catch (Throwable e) {
						// ignore exception
					}
					fixBoolean = false;
				} else {
					// Apart from the cases above, only NoClassDefFoundError is forwarded with
					// reportThrowable.
					fixBoolean = ServerBridgeFactory.getBridge().isEnabled() && t instanceof NoClassDefFoundError;
				}
			}
		}
		if (fixBoolean) {
			try {
				ServerBridgeFactory.getBridge()
				.reportThrowable(t);
			} catch (Throwable e) {
				// ignore exception
			}
		}
		logger.error(t.getMessage(), t);
	}

	/**
	 * The prefix test also matches javax and other packages starting with "java".
	 */
	private static boolean isJavaClass(String className) {
		return className.startsWith("java");
	}
}
