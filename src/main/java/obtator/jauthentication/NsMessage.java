package obtator.jauthentication;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jutils.StringUtils;

/**
 * Base outbound NS message. It encodes prefix, length placeholder, extra fields, version and type
 * value.
 */
public class NsMessage
{
    private static final Logger                   logger          =
            LogManager.getLogger(NsMessage.class);
    private static final List<Class<? extends NsMessage>> registeredTypes =
            List.of(NsMiscUrlsRequest.class);

    /**
     * NS_VERSION_17 - NS Message Version 17
     */
    public static final int                       NS_VERSION_17 = 17;
    /**
     * NS_VERSION_19 - NS Message Version 19
     */
    public static final int                       NS_VERSION_19 = 19;

	 /**
	  * NS_VERSION_20 - NS Message Version 20
	  */
    public static final int                       NS_VERSION_20 = 20;

	 /**
	  * NS_VERSION_22 - NS Message Version 22
	  */
    public static final int                       NS_VERSION_22 = 22;

	 /**
	  * NS_VERSION_23 - NS Message Version 23
	  */
    public static final int                       NS_VERSION_23 = 23;

	 /**
	  * NS_VERSION_24 - NS Message Version 24
	  */
    public static final int                       NS_VERSION_24 = 24;

	 /**
	  * NS_VERSION_25 - NS Message Version 25
	  */
    public static final int                       NS_VERSION_25 = 25;

	 /**
	  * NS_VERSION_26 - NS Message Version 26
	  */
    public static final int                       NS_VERSION_26 = 26;

	 /**
	  * NS_VERSION_27 - NS Message Version 27
	  */
    public static final int                       NS_VERSION_27 = 27;

	 /**
	  * NS_VERSION_28 - NS Message Version 28
	  */
    public static final int                       NS_VERSION_28 = 28;

	 /**
	  * NS_VERSION_29 - NS Message Version 29
	  */
    public static final int                       NS_VERSION_29 = 29;

	 /**
	  * NS_VERSION_31 - NS Message Version 31
	  */
    public static final int                       NS_VERSION_31 = 31;

	 /**
	  * NS_VERSION_32 - NS Message Version 32
	  */
    public static final int                       NS_VERSION_32 = 32;

	 /**
	  * NS_VERSION_33 - NS Message Version 33
	  */
    public static final int                       NS_VERSION_33 = 33;

	 /**
	  * NS_VERSION_34 - NS Message Version 34
	  */
    public static final int                       NS_VERSION_34 = 34;
    /**
     * NS_VERSION_35 - NS Message Version 35
     */
    public static final int                       NS_VERSION_35 = 35;
    /**
     * NS_VERSION_36 - NS Message Version 36
     */
    public static final int                       NS_VERSION_36 = 36;
    /**
     * NS_VERSION_38 - NS Message Version 38
     */
    public static final int                       NS_VERSION_38 = 38;
    /**
     * NS_VERSION_41 - NS Message Version 41
     */
    public static final int                       NS_VERSION_41 = 41;
    /**
     * NS_VERSION_42 - NS Message Version 42
     */
    public static final int                       NS_VERSION_42 = 42;
    /**
     * NS_VERSION_43 - NS Message Version 43
     */
    public static final int                       NS_VERSION_43 = 43;
    /**
     * NS_VERSION_44 - NS Message Version 44
     */
    public static final int                       NS_VERSION_44 = 44;
    /**
     * NS_VERSION_45 - NS Message Version 45
     */
    public static final int                       NS_VERSION_45 = 45;
    /**
     * NS_VERSION_47 - NS Message Version 47
     */
    public static final int                       NS_VERSION_47 = 47;
    /**
     * NS_VERSION_48 - NS Message Version 48
     */
    public static final int                       NS_VERSION_48 = 48;
    /**
     * NS_VERSION_49 - NS Message Version 49
     */
    public static final int                       NS_VERSION_49 = 49;

	 /**
	  * NS_VERSION_50 - NS Message Version 50
	  */
    public static final int                       NS_VERSION_50 = 50;

	 /**
	  * NS_VERSION_51 - NS Message Version 51
	  */
    public static final int                       NS_VERSION_51 = 51;

	 /**
	  * NS_VERSION_52 - NS Message Version 52
	  */
    public static final int                       NS_VERSION_52 = 52;

	 /**
	  * The default NS Message Version.
	  */
    public static final int                       NS_VERSION_DEFAULT = NS_VERSION_51;
    
    /**
     * The latest NS Message Version.
     */
    public static final int                       NS_VERSION_LATEST  = NS_VERSION_52;
    /**
     * The Field separator character which is used in NS Messages
     */
    public static final char                      FIELD_SEPARATOR = ';';
    /**
     * The prefix value which identifies an NS message
     */
    public static final String                    MESSAGE_PREFIX  = "#%#%";
    /**
     * Placeholder for the four length bytes that follow the prefix
     */
    private static final String                   PADDING         = "0000";
    /**
     * The type of the NS Message
     */
    private final NsMessageType                   type;
    /**
     * The version
     */
    private       int                             version;

    public int getVersion()
    {
        return version;
    }

    public NsMessageType getType()
    {
        return type;
    }

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getMinorVersion()
    {
        return -1;
    }

    public boolean isEnabled()
    {
        return true;
    }
    

    public static boolean isRegisteredType(final Class< ? extends NsMessage> type)
    {
        return registeredTypes.contains(type);
    }

    public void setVersion(final int version)
    {
        this.version = version;
    }
    
    /**
     * Versions below NS_VERSION_DEFAULT (51) are still stored and used. They only trigger a
     * warning.
     */
    public NsMessage(final NsMessageType type, final int version)
    {
        this.type    = type;
        this.version = version;
        if (this.version < NS_VERSION_DEFAULT)
        {
            logger.warn("NS Message Version is less than the Default: version={}, class={}",
                    this.version, getClass().getSimpleName());
        }
    }

    protected String getExtraFields()
    {
        return null;
    }

    /**
     * Layout is MESSAGE_PREFIX + PADDING + extra fields + version;type;. Example: version 51 with
     * no extra fields and type value 3 gives "#%#%000051;3;". Extra fields sit directly before the
     * version, with no separator added here.
     */
    public String encode()
    {
        String   msg         = null;
        StringBuffer sb          = new StringBuffer(MESSAGE_PREFIX);
        sb.append(PADDING);
        String other = getExtraFields();
        if (other != null)
        {
            // getExtraFields is called a second time here, so an override must return the same
            // value on each call.
            sb.append(getExtraFields());
        }
        sb.append(version);
        sb.append(FIELD_SEPARATOR);
        sb.append(type.getValue());
        sb.append(FIELD_SEPARATOR);
        msg = sb.toString();
        return msg;
    }
    
    @Override
    public String toString()
    {
        return encode();
    }

    /**
     * The result is never below defaultVersion (51), and null parameters give exactly 51.
     */
    public static int resolveVersion(final AuthListener listener, final AuthParameters parameters)
    {
        int     defaultVersion = defaultVersion(listener);
        if (parameters == null)
        {
            return defaultVersion;
        }
        boolean changed = StringUtils.isSpecified(parameters.getMinVersion());
        if (!changed)
        {
            return Math.max(defaultVersion, parameters.getMinVersion());
        }
        return defaultVersion;
    }

    /**
     * The listener is not consulted; the result is always NS_VERSION_51.
     */
    private static int defaultVersion(final AuthListener listener)
    {
        return NS_VERSION_51;
    }

    private static final int latestVersion()
    {
        return NS_VERSION_52;
    }

    /**
     * Math.max keeps the result at or above NS_VERSION_DEFAULT. Example: a capped value of 40
     * still yields 51, and the latest version 52 yields 52.
     */
    public static final int negotiateVersion(final AuthParameters parameters)
    {
        int latestVersion = latestVersion();
        int maxVersion = parameters != null ?
                !StringUtils.isSpecified(parameters.getMaxVersion()) ?
                        Math.min(latestVersion, parameters.getMaxVersion()) : latestVersion : latestVersion;
        
        int version = Math.max(NS_VERSION_DEFAULT, maxVersion);
        return version;
    }
    
    /**
     * Example: zeroIfEqual(51, 51) is 0 and zeroIfEqual(52, 51) is 52.
     */
    static int zeroIfEqual(int version, int compareTo)
    {
        return version == compareTo ?
                  0 : version;
    }

    /**
     * All the supports checks are inclusive thresholds. Example: version 38 supports a secure
     * connection and 37 does not.
     */
    public static final boolean supportsSecureConnection(final int version)
    {
        boolean result = version >= NS_VERSION_38;
        return result;
    }

    public static final boolean supportsVersion43(final int version)
    {
        boolean result = version >= NS_VERSION_43;
        return result;
    }

    public static final boolean supportsVersion44(final int version)
    {
        boolean result = version >= NS_VERSION_44;
        return result;
    }

    public static final boolean supportsVersion45(final int version)
    {
        boolean result = version >= NS_VERSION_45;
        return result;
    }

    public static final boolean supportsVersion49(final int version)
    {
        boolean result = version >= NS_VERSION_49;
        return result;
    }

    public static final boolean supportsVersion52(final int version)
    {
        boolean result = version >= NS_VERSION_52;
        return result;
    }
}
