/*
 * Builds a lookup from each NsMessageType ordinal to a dispatch number from 1 to 12, which
 * NsMessageProcessor.processMessage switches on to choose a handler method. Any type without an
 * entry here keeps the value 0, so it falls to the switch's default branch and goes to
 * onUnknownMessage.
 */
package obtator.jauthentication;

class NsMessageTypeIndex
{
    /**
     * The array is sized to the enum's value count, so every ordinal indexes within bounds.
     */
    static final int[] messageTypeOrdinals = new int[NsMessageType.values().length];
    static
    {
        // Each assignment has its own try block. If one constant is absent at runtime, the
        // NoSuchFieldError skips only that entry, and its slot stays 0.
        try
        {
            messageTypeOrdinals[NsMessageType.NS_SECURE_CONNECTION_START.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_SECURE_MESSAGE.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_SECURE_ERROR.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_AUTH_START.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_ERROR_RESPONSE.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_REDIRECT.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_BACKUP_HOST.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_CONNECT_RESPONSE.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_FIX_START.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_PUBLISH_ST_RESPONSE.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            messageTypeOrdinals[NsMessageType.NS_MISC_URLS_RESPONSE.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
        try
        {
            // The number 12 matches the last case in the processor's switch. A new type needs both
            // an entry here and a case there.
            messageTypeOrdinals[NsMessageType.NS_TEST_REQUEST.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError)
        {
        }
    }
}
