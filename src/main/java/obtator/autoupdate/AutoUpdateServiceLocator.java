/*
 * Chooses the IAutoUpdateService once, when the class initializes: the class named by
 * LauncherProperties.getServiceImpl is loaded and instantiated reflectively, and
 * DummyAutoUpdateService is used when no name is given or creating it fails. getService then
 * returns that same instance on every call.
 */
package obtator.autoupdate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import jclient.LauncherProperties;

/**
 * Locates the {@link IAutoUpdateService} implementation.
 */
public class AutoUpdateServiceLocator {
    
    private static final Logger logger = LogManager.getLogger(AutoUpdateServiceLocator.class);
    
    private static final String install4jServiceClassName = "com.ib.tws.obtator.install4j.Install4jAutoUpdateService";
    
    private static IAutoUpdateService service;
    
    static {
        initialize();
    }
    
    /**
     * Retrieves the {@link IAutoUpdateService} implementation.
     * 
     * @return {@link IAutoUpdateService} implementation
     */
    public static IAutoUpdateService getService() {
        return service;
    }
    
    private AutoUpdateServiceLocator() {}
    
    private static void initialize() {
        String implClassName = LauncherProperties.getServiceImpl();
        logger.debug("autoUpdateServiceImplClassName: {}", implClassName);
        if (implClassName != null) {
            try {
                Class<?> clazz = Class.forName(implClassName);
                // Any failure, from a missing class to a wrong type in the cast, is logged and
                // leaves service null so the fallback below applies.
                service = (IAutoUpdateService)clazz.newInstance();
            } catch (Exception e) {
                logger.error("Error creating an instance of '{}' class. Using the default implementation.", 
                        implClassName, e);
            }
        }
        if (service == null) {    
            service = new DummyAutoUpdateService();
        }
    }
    
    /**
     * Compares the exact runtime class name, so a subclass of the install4j service does not
     * count.
     */
    public static boolean isInstall4jService() {
        return install4jServiceClassName.equals(service.getClass().getName());
    }
}
