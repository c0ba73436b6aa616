/*
 * Builds the Log4j2 configuration for the development profile. It first tries to load an XML file
 * from the client home directory, or from the working directory when the home directory is empty.
 * If that file is missing or cannot be read, it falls back to a configuration built in code for
 * the Dev profile. In both cases a started console appender is then attached to the root logger.
 * Both getConfiguration overloads end in this same path and ignore the requested name and
 * location. Progress and errors go to Log4j's internal StatusLogger.
 */
package obtator.jutils.logging.config;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.xml.XmlConfiguration;
import org.apache.logging.log4j.status.StatusLogger;

import jclient.ClientEnvironment;
import obtator.jutils.StringUtils;

/**
 * Special {@code Log4j2} configuration factory with {@code XML} configuration
 * support.
 * <p>
 * It allows the controlling of the application logging via an external
 * {@code XML} configuration file; a console appender is always added.
 */
public class DevConfigurationFactory
        extends ConfigurationFactory {

    private static final Logger logger = StatusLogger.getLogger();
    private static final String DEV_PROFILE = "Dev";
    private static final String DEV_CONFIG_FILE = "log4j2-dev.xml";

    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final String name, final URI configLocation) {
        // loadConfiguration returns null both when the file is absent and when reading it throws
        // IOException, so either case uses the fallback built by LoggingConfigurator.
        Configuration configuration = loadConfiguration(loggerContext);
        if (configuration == null) {
            configuration = LoggingConfigurator.createConfiguration(DEV_PROFILE, Level.DEBUG, Level.INFO);
        }

        LoggerConfig rootLogger = configuration.getRootLogger();
        // The console appender is added on top of whatever the XML file declares, so a file-based
        // configuration still echoes to the console. The appender is started before it is
        // registered so it can accept events at once.
        Appender appender = LoggingConfigurator.createConsoleAppender(configuration, null, "%date{yyyy-MM-dd HH:mm:ss.SSS} %-5level [%t] - %msg%n%throwable");
        appender.start();

        configuration.addAppender(appender);
        // Level.ALL with no filter passes every event that reaches the root logger to the console;
        // the logger's own level still limits what arrives.
        rootLogger.addAppender(appender, Level.ALL, null);

        return configuration;
    }

    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final ConfigurationSource source) {
        // The given source is not parsed; the home-directory file alone decides the configuration.
        return getConfiguration(loggerContext, source.toString(), (URI) null);
    }

    @Override
    protected String[] getSupportedTypes() {
        // The wildcard lets this factory claim a configuration source of any file type.
        return new String[] { "*" };
    }

    private static Configuration loadConfiguration(final LoggerContext loggerContext) {
        String home = ClientEnvironment.getHomeDir();

        // For example, a home of /opt/app gives /opt/app/log4j2-dev.xml, while an empty home gives
        // log4j2-dev.xml relative to the working directory.
        Path path = null;
        if(StringUtils.isNotEmpty(home))
        	path = Paths.get(home, DEV_CONFIG_FILE);
        else
        	path = Paths.get(DEV_CONFIG_FILE);
        
        // The absolute form is used only in the status messages below.
        String abs = path.toAbsolutePath().toString();
        
        Configuration config = null;
        if (Files.exists(path)) {
            // Initialize Log4j.
            try {
                config = new XmlConfiguration(loggerContext, new ConfigurationSource(Files.newInputStream(path)));
                // initialize() turns the parsed XML into appenders and loggers, so the caller can
                // use getRootLogger() on the result.
                config.initialize();

                logger.info("Log4j pre-initialized from: '{}'.", abs);
            } catch (final IOException e) {
                logger.error("Error initializing Log4j from '{}'.", abs);
                logger.catching(e);
            }
        } else {
            logger.warn("Log4j configuration file ('{}') not found.", abs);
        }

        return config;
    }

}
