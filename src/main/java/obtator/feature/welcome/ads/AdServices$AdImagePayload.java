package obtator.feature.welcome.ads;

import jutils.json.JsonBean;
import mivalia.DontObfuscate;

/**
 * JSON bean describing one ad; every setter returns this so calls can be chained.
 */
public class AdServices$AdImagePayload implements JsonBean,DontObfuscate
{
    private String id;
    /**
     * A Long, so it stays null when no expiry is given.
     */
    private Long expire;
    private String imagePath;
    private String target;
    /**
     * Its getter and setter use the name TargetAlt, while toString prints the field name
     * target_alt.
     */
    private String target_alt;
    
    /** @return The image path */
    public String getImagePath()
    {
        return imagePath;
    }

    /** @return The ad id */
    public String getId()
    {
        return id;
    }

    /** @return The expiry */
    public Long getExpire()
    {
        return expire;
    }

    /** @return The target */
    public String getTarget()
    {
        return target;
    }

    /** @return The alternative target */
    public String getTargetAlt()
    {
        return target_alt;
    }

    /** @param value ad id */
    public AdServices$AdImagePayload setId(String value)
    {
        id = value;
        return this;
    }

    /** @param value expire time*/
    public AdServices$AdImagePayload setExpire(Long value)
    {
        expire = value;
        return this;
    }

    /** @param value image path */
    public AdServices$AdImagePayload setImagePath(String value)
    {
        imagePath = value;
        return this;
    }

    /** @param value target*/
    public AdServices$AdImagePayload setTarget(String value)
    {
        target = value;
        return this;
    }

    /** @param value alternative target*/
    public AdServices$AdImagePayload setTargetAlt(String value)
    {
        target_alt = value;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Writes one "name: value" line per field, each ending in a newline; null fields print as
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(id).append("\n");
        sb.append("expire: ").append(expire).append("\n");
        sb.append("imagePath: ").append(imagePath).append("\n");
        sb.append("target: ").append(target).append("\n");
        sb.append("target_alt: ").append(target_alt).append("\n");
        return sb.toString();
    }
}
