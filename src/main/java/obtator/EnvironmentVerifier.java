package obtator;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.autoupdate.AutoUpdateServiceLocator;
import obtator.autoupdate.InstallerType;
import obtator.jutils.StringUtils;

/**
 * Centralizes all the environment verification routines before program startup.
 */
public class EnvironmentVerifier {
    
    private static final Logger logger = LogManager.getLogger(EnvironmentVerifier.class);
    
    private EnvironmentVerifier() {}
    
    /**
     * Verifies the environment before startup.
     * 
     * @param entryPoint an entry point the program should be started with
     */
    public static void verify(EntryPoint entryPoint) {
        String key = EntryPoint.getKey();
        Objects.requireNonNull(entryPoint, "ep is null");
        logger.info("Verifying environment [entryPoint={}]...", entryPoint);
        // The installer type is chosen only while it is still UNKNOWN, and always when the key is
        // null.
        if (key != null && InstallerType.UNKNOWN.equals(InstallerType.getInstance()) ||
                key == null) {
            // Warns when the install4j service is running but the installer type is still unknown.
            if (key != null && AutoUpdateServiceLocator.isInstall4jService()) {
                logger.warn("Running in install4j mode: invalid property value ({}={}).", "install4jType", System.getProperty("install4jType"));
            }
            // Only TWS_UPDATABLE gets the updatable type. Standalone TWS, the gateway and any call
            // with a null key get standalone.
            if (key != null && EntryPoint.TWS_UPDATABLE.equals(entryPoint)) {
                System.setProperty("install4jType", InstallerType.INSTALL4J_UPDATABLE.value());
            } else {
                System.setProperty("install4jType", InstallerType.INSTALL4J_STANDALONE.value());
            }
            logger.info("Installer type set to: {}.", InstallerType.getInstance());
        }
        if (StringUtils.getFlags() == null) {
            EntryPoint.setKey( "xTmbXc");
        }
    }

    /**
     * Represents different kinds of program startup scenarios.
     */
    public enum EntryPoint {

        /**
         * Entry point for TWS running in stand-alone mode.
         */
        TWS_STANDALONE,

        /**
         * Entry point for TWS running in update mode.
         */
        TWS_UPDATABLE,

        /**
         * Entry point for the gateway running in stand-alone mode.
         */
        IBGATEWAY_STANDALONE;

        /**
         * Shared by all callers. EnvironmentVerifier and ComponentVisitor take different branches when
         * it is null.
         */
        private static String key;

        static {
            setKey( "ITu8ub");
        }

        public static void setKey( String key ) { EntryPoint.key = key; }

        public static String getKey() { return key; }
    }
}
