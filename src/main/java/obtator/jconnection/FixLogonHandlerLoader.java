/*
 * Lazily creates one logon handler factory by loading a class by name. It prefers the class loader
 * built from the downloaded jar list and falls back to the thread's context loader when there is
 * no list. A failure is logged and leaves the instance null, so a later getInstance call tries
 * again.
 */
package obtator.jconnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.download.JarDownloader;
import obtator.download.util.JarManager;

public class FixLogonHandlerLoader {
    private static final Logger logger = LogManager.getLogger();
    private static final String factoryClassName = "jconnection.FixLogonHandlerFactory";
    private static LogonHandlerFactory instance = null;

    public static boolean hasInstance() {
        return instance != null;
    }

    private FixLogonHandlerLoader() {
    }

    public static LogonHandlerFactory getInstance() {
        if (instance == null) {
            try {
                FixLogonHandlerLoader.logger.info("Creating a FixLogonHandlerFactory instance...");
                final JarManager jarList = JarDownloader.getJarList();
                final ClassLoader classLoader = (jarList != null) ? jarList.initClassLoader() : Thread.currentThread().getContextClassLoader();
                final Class<?> handlerFactoryClass = Class.forName("jconnection.FixLogonHandlerFactory", true, classLoader);
                // Needs a public no-argument constructor, and the cast fails unless the class
                // implements LogonHandlerFactory.
                FixLogonHandlerLoader.instance = (LogonHandlerFactory) handlerFactoryClass.newInstance();
                FixLogonHandlerLoader.logger.info("Instance created.");
            }
            catch (Throwable t) {
                FixLogonHandlerLoader.logger.error(t.getMessage(), t);
            }
        }
        return FixLogonHandlerLoader.instance;
    }
}
