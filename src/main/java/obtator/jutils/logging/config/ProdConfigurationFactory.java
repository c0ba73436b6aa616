/*
 * Supplies a fixed Log4j2 configuration for the Prod profile, built in code with a started console
 * appender on the root logger. It does this for every requested name, location or source and reads
 * no external file, and the wildcard type lets it claim any source.
 */
package obtator.jutils.logging.config;

import java.net.URI;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;

public class ProdConfigurationFactory
        extends ConfigurationFactory {

    private static final String PROD_PROFILE = "Prod";

    public ProdConfigurationFactory() {
        // Disable Log4j2's internal JMX support.
        System.setProperty("log4j2.disable.jmx", "true");
    }

    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final String name, final URI configLocation) {
        // Unlike the development factory, no XML file is consulted, and the console appender uses
        // the shared LAYOUT_PATTERN.
        Configuration configuration = LoggingConfigurator.createConfiguration(PROD_PROFILE, Level.INFO, Level.INFO);
        Appender appender = LoggingConfigurator.createConsoleAppender(configuration, null, LoggingConfigurator.LAYOUT_PATTERN);
        appender.start();
        configuration.addAppender(appender);
        // A null level places no level limit on this appender, so it receives every event the root
        // logger passes on.
        configuration.getRootLogger().addAppender(appender, null, null);
        return configuration;
    }

    @Override
    public Configuration getConfiguration(final LoggerContext loggerContext, final ConfigurationSource source) {
        return getConfiguration(loggerContext, source.toString(), (URI) null);
    }

    @Override
    protected String[] getSupportedTypes() {
        return new String[] { "*" };
    }

}
