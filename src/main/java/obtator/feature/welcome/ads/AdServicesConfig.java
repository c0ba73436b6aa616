/*
 * Holds static ad service settings: a constant true ENABLED flag and a services array that the
 * static initializer sets to null and setServices replaces.
 */
package obtator.feature.welcome.ads;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.StringUtils;

public class AdServicesConfig
{
    
    static final Logger LOG = LogManager.getLogger(AdServicesConfig.class);

    public static final boolean ENABLED = true;
    private static StringUtils[] services;
    
    static 
    {
        setServices(null);
    }

    public static void setServices(StringUtils[] value)
    {
        services = value;
    }

    public static StringUtils[] getServices() 
    { 
        return services; 
    }
}
