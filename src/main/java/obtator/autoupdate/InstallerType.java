/*
 * Maps a system property string onto a fixed set of installer kinds, with UNKNOWN as the fallback,
 * and answers checks on the kind. White-label detection combines the kind with the launcher's
 * private label.
 */
package obtator.autoupdate;

import jclient.LauncherProperties;
import obtator.jutils.StringUtils;

/**
 * Installer kind, read from the {@code install4jType} system property that EnvironmentVerifier
 * sets.
 */
public enum InstallerType {
    /**
     * The empty value is never matched, because getInstance skips UNKNOWN.
     */
    UNKNOWN(""),
    INSTALL4J_UPDATABLE("updatable"),
    INSTALL4J_STANDALONE("standalone");

    private static int[] flags = new int[0];

    private final String value;

    InstallerType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * UNKNOWN while the property is unset or holds no known value.
     */
    public static InstallerType getInstance() {
        // Read on every call, so a property set later is picked up.
        String property = System.getProperty("install4jType");
        for (InstallerType type : values()) {
            // equals is called on the constant's value, so an unset property matches nothing and
            // yields UNKNOWN.
            if (type != UNKNOWN && type.value.equals(property)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public boolean isInstall4jUpdatable() {
        return this == INSTALL4J_UPDATABLE;
    }

    public boolean isInstall4jStandalone() {
        return this == INSTALL4J_STANDALONE;
    }

    /**
     * A private label given to the launcher marks a white-labelled installation.
     */
    public boolean isInstall4jWhiteLabeled() {
        // UNKNOWN is never white-labelled, even with a label set.
        return this != UNKNOWN && StringUtils.isNotEmpty(LauncherProperties.getPrivateLabel());
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] newFlags) {
        flags = newFlags;
    }
}
