/*
 * Holds what LoginSession2.parseArgs produced: the raw arguments, the properties parsed from them,
 * the Jts.ini settings and the LoginSettings built from both. Each restart or profile getter reads
 * one key of the properties and gives null when the launch did not pass it.
 */
package obtator.jclient.login;

import java.util.Properties;

import obtator.jsetting.JtsSettings;

/**
 * The parsed launch arguments: key=value pairs and the positional srcDir (param1) and peer
 * (param2), with the Jts.ini settings and the login session built from them.
 */
public class LoginParams {

    private final String[] args;
    private final Properties properties;
    private final JtsSettings config;
    private final LoginSettings settings;

    /**
     * Package-private, so instances are built inside this package, as parseArgs does.
     */
    LoginParams(String[] args, Properties properties, JtsSettings config, LoginSettings settings) {
        this.args = args;
        this.properties = properties;
        this.config = config;
        this.settings = settings;
    }

    public String[] getArgs() {
        return args;
    }

    public JtsSettings getConfig() {
        return config;
    }

    public Properties getProperties() {
        return properties;
    }

    public LoginSettings getSettings() {
        return settings;
    }

    public String getRestartSessionId() {
        return properties.getProperty("restartSessionId");
    }

    public String getRestartAccount() {
        return properties.getProperty("restartAccount");
    }

    public String getRestartServer() {
        return properties.getProperty("restartServer");
    }

    public String getRestartState() {
        return properties.getProperty("restartState");
    }

    public String getSettingsProfile() {
        return properties.getProperty("profile");
    }

    public boolean isRemoteSettingsDisabled() {
        // Read through LaunchSupport's boolean parsing of the noRemoteSettings key rather than as
        // a raw string.
        return LaunchSupport.getBooleanProperty(properties, "noRemoteSettings");
    }
}
