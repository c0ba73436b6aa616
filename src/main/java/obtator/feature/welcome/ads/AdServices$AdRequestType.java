package obtator.feature.welcome.ads;

import obtator.trader.common.url.UrlRegistry;

/**
 * Ad service requests, each with its HTTP method and path under the proxy host.
 */
public enum AdServices$AdRequestType {
    
    NEXT_AD("GET", "/info/next"),
    /**
     * Paths ending in a slash expect an ad id to be appended.
     */
    GET_IMAGE("GET", "/info/image/"),
    IMAGE_SHOWN("PUT", "/info/show/"),
    IMAGE_CLICKED("PUT", "/info/click/"),
    AD_CONVERT("PUT", "/info/convert/"),
    ;

    private String m_requestMethod;
    private String m_baseEndPoint;

    /** @return The request method */
    public String requestMethod()
    {
        return m_requestMethod;
    }

    private AdServices$AdRequestType(String requestMethod, String baseEndpoint)
    {
        m_requestMethod = requestMethod;
        m_baseEndPoint = baseEndpoint;
    }
    
    /**@return The endpoint */
    public String endpoint()
    {
        StringBuilder endPoint = new StringBuilder(getHost());
        endPoint.append(m_baseEndPoint);
        return endPoint.toString();
    }

    /**@return The host */
    public String getHost(){
        // The host is read from UrlRegistry on every call, so a later host change is picked up.
        StringBuilder sb = new StringBuilder("https://");
        sb.append(UrlRegistry.getInstance().getHost());
        sb.append("/tws.proxy");
        return sb.toString();
    }
}
