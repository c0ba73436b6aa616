package obtator.jclient.login;

/**
 * One configuration file a session context tab is read from.
 */
public class ConfigFile {
}
