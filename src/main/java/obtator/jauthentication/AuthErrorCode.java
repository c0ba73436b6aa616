/*
 * Holds one authentication error as an immutable set of message source, visibility flag and
 * numeric code. getMessage prefers the Tag's display name and uses the plain string only when no
 * tag was given.
 */
package obtator.jauthentication;

import obtator.trader.common.tag.Tag;

public class AuthErrorCode
{
    private final Tag     tag;
    
    private final String  message;
    
    private final boolean visible;
    
    private final int     code;
    
    public final String getMessage()
    {
        // When the four-argument constructor gets both a tag and a message, the message is never
        // returned.
        return tag != null ?
                tag.getDisplayName() :
                message;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public final int getCode()
    {
        return code;
    }

    public AuthErrorCode(Tag tag, boolean visible, int code)
    {
        this(tag, null, visible, code);
    }

    public AuthErrorCode(String message, boolean visible, int code)
    {
        this(null, message, visible, code);
    }

    public AuthErrorCode(Tag tag, String message, boolean visible, int code)
    {
        this.tag     = tag;
        this.message = message;
        this.visible = visible;
        this.code    = code;
    }
}
