package obtator.feature.welcome.ads;

import java.io.Serializable;

import obtator.jutils.TextUtils;

/**
 * Ad image sizes in pixels, width first.
 */
public enum AdImageContainer$AdImageSize
{
    LARGE(300, 250),
    
    /**
     * Four times LARGE in each dimension.
     */
    LARGE_X4(1200, 1000),
    
    MEDIUM(320, 100),
    SMALL(320, 50),
    ;
    
    private final int m_width, m_height;

    /** @return The width */
    public int width()
    {
        return m_width;
    }

    /** @return The height*/
    public int height()
    {
        return m_height;
    }

    /** @return The image size as a url parameter*/
    public String parameter()
    {
        // Formats the size as width, "x", height; LARGE gives "300x250".
        return TextUtils.concatenate(new Serializable[]{m_width, "x", m_height});
    }
    private AdImageContainer$AdImageSize(int width, int height)
    {
        m_width = width;
        m_height = height;
    }
}
