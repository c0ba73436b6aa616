/*
 * Links each kind of security code dialog to the token it serves, the prompt text it shows and an
 * optional help link. resolve walks the specific kinds and returns the first whose token matches
 * the request's token type and subtype length, falling back to GENERIC.
 */
package obtator.jauthentication;

import java.util.EnumSet;
import java.util.Set;

import obtator.trader.common.tag.BundleTag;
import obtator.trader.common.tag.MessageTags;
import obtator.trader.common.url.UrlConfig;

/**
 * Kinds of security code dialog, each with its prompt and an optional help link.
 */
public enum SecurityCodeDialogType {
    /**
     * Only GENERIC carries a help link; the specific kinds return null from helpUrl.
     */
    GENERIC(AuthToken.EMPTY, MessageTags.SECURITY_CODE_PROMPT, UrlConfig.SECURITY_CODE_HELP),
    MOBILE_AUTH_APP(AuthToken.TYPE_FOUR, MessageTags.MOBILE_AUTH_APP_PROMPT, null),
    SMS_ONE_TIME_PASSCODE(AuthToken.TYPE_FOUR_SUBTYPE_TWO, MessageTags.SMS_PASSCODE_PROMPT, null),
    EMAIL_AUTH_CODE(AuthToken.TYPE_FOUR_SUBTYPE_ONE, MessageTags.EMAIL_AUTH_CODE_PROMPT, null);
    /**
     * Every kind except GENERIC; an EnumSet iterates in declaration order, so the mobile app kind
     * is tried before SMS and then email, and the first match wins.
     */
    private static final Set<SecurityCodeDialogType> MATCHING_TYPES = EnumSet.complementOf(EnumSet.of(GENERIC));

    private final BundleTag m_promptTag;
    private final UrlConfig m_helpUrl;
    private final AuthToken m_matchingToken;

    /**
     * @param matchingToken AuthToken
     * @param promptTag BundleTag
     * @param helpUrl UrlConfig
     */
    private SecurityCodeDialogType(AuthToken matchingToken, BundleTag promptTag, UrlConfig helpUrl) {
        m_matchingToken = matchingToken;
        m_promptTag = promptTag;
        m_helpUrl = helpUrl;
    }

    /**
     * Help link.
     * @return a {@link UrlConfig}, may be null
     */
    public UrlConfig helpUrl() {
        return m_helpUrl;
    }

    /**
     * Prompt displayed in a dialog.
     * @return a {@link String}
     */
    public String promptText() {
        // The text is looked up from the bundle tag on each call rather than kept in a field.
        return m_promptTag.getDisplayName();
    }


    /**
     * Resolves the dialog type whose token matches the request, GENERIC when none does.
     * @param request AuthenticationSession
     * @return SecurityCodeDialogType
     */
    public static SecurityCodeDialogType resolve(AuthenticationSession request) {
        final int flags = AuthMessageBase.getProtocolFlags();
        for (SecurityCodeDialogType type : MATCHING_TYPES) {

            if (0 == flags)
                return type;

            if (type.m_matchingToken.matches(request.getTokenType(), request.getTokenSubTypeLength())) {
                return type;
            }
            if (0 == flags)
                break;
        }
        return GENERIC;
    }

}
