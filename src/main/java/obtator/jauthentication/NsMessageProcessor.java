package obtator.jauthentication;

import jfix.Tokenizer;
import jutils.HexDump;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import obtator.jconnection.ReceiveBuffer;
import obtator.jutils.StringUtils;
import obtator.trader.common.tag.Tag;
import obtator.trader.common.tag.TagRegistry;

/**
 * Parses incoming NS messages and dispatches each one to the matching CryptKeyHolder callback by
 * message type.
 */
public class NsMessageProcessor
{
    private static final Logger          logger       =
            LogManager.getLogger(NsMessageProcessor.class);
    public static final int              STATUS_OK       = 1;

    static final int                     CODE_4          = 4;

    static final int                     CODE_5          = 5;

    static final int                     CODE_10         = 10;
    static final int                     CODE_11         = 11;
    static final int                     CODE_12         = 12;
    static final int                     CODE_13         = 13;
    static final int                     CODE_14         = 14;
    public static final int                     CODE_15 = 15;
    static final int                     CODE_16         = 16;
    static final int                     CODE_17         = 17;
    static final int                     CODE_18         = 18;
    static final int                     CODE_19         = 19;
    static final int                     CODE_20         = 20;
    static final int                     CODE_22           = 22;
    static final int                     CODE_23         = 23;
    /**
     * The string representation of the code 0.
     */
    static final String                  ZERO_TOKEN      = "0";

    static final int                     CODE_30         = 30;
    /**
     * The string representation of the code 1.
     */
    static final String                  ONE_TOKEN       = "1";

    private final boolean                verbose;

    /**
     * The range is inclusive at both ends and, being non-final static state, is shared by every
     * instance.
     */
    private static int                   minVersion      = 14;

    private static int                   maxVersion      = 20;

    public static final AuthErrorCode                    PROD_PAPER_INVALID_CHOICE                = createErrorCode(
            CODE_14,
            "PROD_PAPER_INVALID_CHOICE");

    public static final AuthErrorCode                    NO_PAPER_MAPPING                         = createErrorCode(
                                                                                                          CODE_15,
                                                                                                          "NO_PAPER_MAPPING");

    public static final AuthErrorCode                    MULTIPLE_PAPER_ERROR                     = createErrorCode(
            CODE_16, 
            "MULTIPLE_PAPER_ERROR");

    public static final AuthErrorCode                    PAPER_TRADING_NOT_ALLOWED                = createErrorCode(
            CODE_17, 
            "PAPER_TRADING_NOT_ALLOWED");
    
    /**
     * CODE_17, CODE_18 and CODE_19 share one tag, so they show the same text to the user and
     * differ only in getCode().
     */
    public static final AuthErrorCode                    PAPER_TRADING_NOT_ALLOWED_ALT            = createErrorCode(
            CODE_18, 
            "PAPER_TRADING_NOT_ALLOWED");

    public static final AuthErrorCode                    PAPER_TRADING_NOT_ALLOWED_OTHER            = createErrorCode(
            CODE_19, 
            "PAPER_TRADING_NOT_ALLOWED");
    
    public static final AuthErrorCode                    PROD_INVALID_FOR_PREVIEW                   = createErrorCode(
            CODE_20, 
            "PROD_INVALID_FOR_PREVIEW");

    public static final AuthErrorCode                    UNEXPECTED_PASSWORD                       = createErrorCode(
            CODE_22, 
            "UNEXPECTED_PASSWORD");

    /**
     * CODE_22 and CODE_23 share the UNEXPECTED_PASSWORD tag in the same way.
     */
    public static final AuthErrorCode                    UNEXPECTED_PASSWORD_ALT                       = createErrorCode(
            CODE_23, 
            "UNEXPECTED_PASSWORD");
    
    NsMessageProcessor(final boolean verbose)
    {
        this.verbose = verbose;
    }

    public boolean isCompleteMessage(final ReceiveBuffer buffer)
    {
        byte[] bytes = buffer.getBuffer();
        int size = buffer.getSize();
        return isMessageComplete(bytes, size);
    }

    /**
     * The message is complete once size reaches the header plus body length. Example: a length
     * field of 100 gives a total of AuthController.HEADER_LENGTH + 100. Until size covers the
     * prefix and the four length bytes the message counts as incomplete.
     */
    public boolean isMessageComplete(final byte[] bytes, final int size)
    {
        if (size < NsMessage.MESSAGE_PREFIX.length() + 4)
        {
            return false;
        }
        // Get the header length
        int headerLength = readHeaderLength(bytes);
        // The message is complete once the bytes read reach the header length
        return size >= headerLength;
    }

    /**
     * The four bytes straight after MESSAGE_PREFIX ("#%#%", so indices 4 to 7) hold the body
     * length. This is the same slot that NsMessage.encode fills with PADDING.
     */
    public int readHeaderLength(final byte[] bytes)
    {
        int i, result;
        // Offset the start of the length to skip the prefix
        int offset = NsMessage.MESSAGE_PREFIX.length();
        // Create a buffer of the length (the length is 4 bytes long)
        byte[] size = new byte[4];
        // Fill the buffer with the length bytes
        for (i = 0; i < size.length; i++)
        {
            // Throws ArrayIndexOutOfBoundsException when fewer than prefix + 4 bytes have arrived.
            size[i] = bytes[i + offset];
        }
        // Convert the bytes to int
        int headerLength = AuthPacket.bytesToInt(size);
        // Add the header size
        result = AuthController.HEADER_LENGTH + headerLength;
        return result;
    }

    // True unless the type is a secure connection start or a secure message
    private static final boolean isNotSecureType(NsMessageType t)
    {
        return !NsMessageType.NS_SECURE_CONNECTION_START.equals(t) && !NsMessageType.NS_SECURE_MESSAGE
                .equals(t);
    }

    /**
     * Expects the text "version;type;..." after any leading MISC. Every parse or handler exception
     * is caught and logged here, so callers never see one. A bad message produces no callback at
     * all.
     */
    public void processMessage(final byte[] msgBytes, final int length, final boolean isAscii,
            final CryptKeyHolder handler)
    {
        boolean traceLog;
        int code;
        String msgText = null;
        NsMessageType messageType = null;
        try
        {
            // ASCII input goes through AuthController.decodeText. Other input uses the platform
            // default charset.
            String rawText = isAscii ? AuthController.decodeText(msgBytes, length) : new String(msgBytes, 0, length);
            msgText = stripMiscPrefix(rawText);
            Tokenizer tokenizer = new Tokenizer(msgText, AuthController.DELIMITER);
            String version = tokenizer.nextToken();
            int typeValue = Integer.parseInt(tokenizer.nextToken());
            messageType = NsMessageType.fromValue(typeValue);
            String token = AuthController.DELIMITER +
                           typeValue +
                           AuthController.DELIMITER;
            // Searching for ";type;" marks where the type field begins in msgText. This lets
            // NsMessageData locate the fields that follow it.
            int tokenStart = msgText.indexOf(token);
            NsMessageData msgData = new NsMessageData(this, msgText, token, tokenStart, tokenizer, messageType,
                    version);
            traceLog = verbose;
            if (traceLog)
            {
                // The full text is logged only when isNotSecureType is true, that is, for types other
                // than secure connection start and secure message. Those two log just type and
                // version.
                if (isNotSecureType(messageType))
                {
                    AuthController.logNsMessage(
                            String.format("processNSMessage: type=%s, version=%s, msgText=%s", messageType, version,
                                    msgText),
                            null, verbose);
                }
                else
                {
                    AuthController.logNsMessage(String.format("processNSMessage: type=%s, version=%s", messageType, version), null, verbose);
                }
            }
            // Maps the enum ordinal to a stable case number. Types with no entry in
            // NsMessageTypeIndex map to 0 and reach the default branch.
            code = NsMessageTypeIndex.messageTypeOrdinals[messageType.ordinal()];
            switch (code)
            {
            case 1:
                handler.onSecureConnectionStart(msgData);
                return;
            case 2:
                handler.onSecureMessage(msgData);
                return;
            case 3:
                handler.onSecureError(msgData);
                return;
            case 4:
                handler.onAuthStart(msgData);
                return;
            case 5:
                handler.onErrorResponse(msgData);
                return;
            case 6:
                handler.onRedirect(msgData);
                return;
            case 7:
                handler.onBackupHost(msgData);
                return;
            case 8:
                handler.onConnectResponse(msgData);
                return;
            case 9:
                handler.onFixStart(msgData);
                return;
            case 10:
                handler.onPublishStResponse(msgData);
                return;
            case 11:
                handler.onMiscUrlResponse(msgData);
                return;
            case 12:
                handler.onTestRequest(msgData);
                return;
            default:
                handler.onUnknownMessage(msgData);
            }
        }
        catch (Exception error)
        {
            // The text and hex dump are logged only for a known type other than the two secure
            // types. msgText stays null if the failure happened during decoding or prefix stripping.
            if (messageType != null && isNotSecureType(messageType))
            {
                logger.warn("Exception while parsing nsMsg {} {}{}", msgText, System.lineSeparator(), HexDump.hexDump(msgBytes));
            }
            else
            {
                logger.warn("Exception while parsing nsMsg of type {}", messageType);
            }
            logger.warn(error);
        }
    }

    /**
     * True for 14 to 20 inclusive. Example: 20 is accepted and 21 is not.
     */
    public static boolean isVersionInRange(final int version)
    {
        boolean result = version >= minVersion && version <= maxVersion;
        return result;
    }

    /**
     * The text is stripped first, so a MISC prefix after leading whitespace is still removed.
     * replaceFirst only ever hits the leading occurrence, because startsWith has just matched it.
     */
    private static String stripMiscPrefix(final String text)
    {
        String strippedText = StringUtils.trimmed(text);
        // If the MISC prefix is present we remove this part from 
        // the beginning of the message so that all messages can be
        // treated the same way.
        return strippedText.startsWith("MISC") ? strippedText.replaceFirst("MISC", "") : strippedText;
    }

    /**
     * Every code built here is visible. Its text comes from the tag's display name rather than a
     * fixed message.
     */
    private static AuthErrorCode createErrorCode(final int code, final String tagName)
    {
        Tag tag = TagRegistry.getTag(tagName);
        return new AuthErrorCode(tag, true, code);
    }
}
