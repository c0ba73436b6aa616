package obtator;

/**
 * Represents different kinds of program startup scenarios.
 */
public enum EnvironmentVerifier$EntryPoint {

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

    public static void setKey( String key ) { EnvironmentVerifier$EntryPoint.key = key; }

    public static String getKey() { return key; }
}
