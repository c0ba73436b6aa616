/*
 * A static, non-instantiable entry point for the client's install directory, delegating to
 * LauncherProperties.
 */
package jclient;

/**
 * Where the client is installed.
 */
public class ClientEnvironment
{
    private ClientEnvironment()
    {
    }

    /**
     * The install directory (-DinstallDir), or null when none is given.
     */
    public static String getHomeDir()
    {
        return LauncherProperties.getInstallDir();
    }
}
