package obtator.feature.welcome.ads;

import jutils.json.JsonBean;
import mivalia.DontObfuscate;
import obtator.trader.common.url.UrlRegistry;

/**
 * Types of the ad service: the ad payload and the service requests.
 */
public class AdServices {

    /**
     * JSON bean describing one ad; every setter returns this so calls can be chained.
     */
    public static class AdImagePayload implements JsonBean,DontObfuscate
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
        public AdImagePayload setId(String value)
        {
            id = value;
            // Returning this lets a payload be filled in one chain, e.g. new
            // AdImagePayload().setId(a).setExpire(b).setTarget(c).
            return this;
        }

        /** @param value expire time*/
        public AdImagePayload setExpire(Long value)
        {
            expire = value;
            return this;
        }

        /** @param value image path */
        public AdImagePayload setImagePath(String value)
        {
            imagePath = value;
            return this;
        }

        /** @param value target*/
        public AdImagePayload setTarget(String value)
        {
            target = value;
            return this;
        }

        /** @param value alternative target*/
        public AdImagePayload setTargetAlt(String value)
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

    /**
     * Ad service requests, each with its HTTP method and path under the proxy host.
     */
    public enum AdRequestType {
    
        /**
         * Has no trailing slash, so its endpoint is used as is without an id.
         */
        NEXT_AD("GET", "/info/next"),
        /**
         * Paths ending in a slash expect an ad id to be appended.
         */
        GET_IMAGE("GET", "/info/image/"),
        /**
         * The three PUT requests share the /info/ prefix and differ only in their last path
         * segment.
         */
        IMAGE_SHOWN("PUT", "/info/show/"),
        IMAGE_CLICKED("PUT", "/info/click/"),
        AD_CONVERT("PUT", "/info/convert/"),
        ;

        /**
         * Written only by the constructor, so each constant keeps the method and path it was
         * declared with.
         */
        private String m_requestMethod;
        private String m_baseEndPoint;

        /** @return The request method */
        public String requestMethod()
        {
            return m_requestMethod;
        }

        private AdRequestType(String requestMethod, String baseEndpoint)
        {
            m_requestMethod = requestMethod;
            m_baseEndPoint = baseEndpoint;
        }
    
        /**@return The endpoint */
        public String endpoint()
        {
            // Host and base path are joined with no separator added: the base path supplies the
            // leading slash and the host has no trailing one.
            StringBuilder endPoint = new StringBuilder(getHost());
            endPoint.append(m_baseEndPoint);
            return endPoint.toString();
        }

        /**@return The host */
        public String getHost(){
            // The host is read from UrlRegistry on every call, so a later host change is picked up.
            StringBuilder sb = new StringBuilder("https://");
            // The host is inserted as returned; a null host would be appended as the text null.
            sb.append(UrlRegistry.getInstance().getDamHost());
            sb.append("/tws.proxy");
            return sb.toString();
        }
    }
}
