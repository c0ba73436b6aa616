/*
 * Builds ad service request URLs: the setters chain by returning this, then buildUrl picks a
 * format from the request type. A NEXT_AD request gets a query string of platform, size, language,
 * version and build channel, while the three tracking types get the ad id appended to the
 * endpoint.
 */
package obtator.feature.welcome.ads;

import obtator.autoupdate.AutoUpdateServiceLocator;
import obtator.feature.configure.language.LocaleManager;
import obtator.jfix.SessionState;

public class AdRequestUrlBuilder
{
    private static final String PRODUCT_ID = "dTWS";
    private static final String PLATFORM_PARAM = "platform";
    private static final String SIZE_PARAM = "size";
    private static final String LANG_PARAM = "lang";
    private static final String BUILD_PARAM = "build";
    private static final String VERSION_PARAM = "version";

    /**
     * The client token is only stored and returned by getClientToken; no URL built here includes
     * it.
     */
    private String clientToken;
    private String adId;
    private String imageSize;

    /**
     * @param clientToken The client token
     */
    public AdRequestUrlBuilder setClientToken(String clientToken)
    {
        this.clientToken = clientToken;
        return this;
    }
    
    /**
     * @param imageSize The imageSize for the ad request
     */
    public AdRequestUrlBuilder setImageSize(String imageSize)
    {
        this.imageSize = imageSize;
        return this;
    }

    /**
     * @param adId The ad id for the ad request
     */
    public AdRequestUrlBuilder setAdId(String adId)
    {
        this.adId = adId;
        return this;
    }

    public String getClientToken()
    {
        return clientToken;
    }

    /**
     * @param type The request type
     * @return the request url
     */
    public String buildUrl(AdServices.AdRequestType type) {
        // The type's endpoint is the base; an unknown type adds nothing beyond an error log, so
        // the bare endpoint is returned.
        StringBuilder sb = new StringBuilder(type.endpoint());

        if (type == AdServices.AdRequestType.NEXT_AD)
        {
            appendCommonParams(sb,imageSize);
        }
        else if (type == AdServices.AdRequestType.IMAGE_SHOWN || type == AdServices.AdRequestType.IMAGE_CLICKED || type==AdServices.AdRequestType.AD_CONVERT)
        {
            // Appended with no separator, so the endpoint must already end where the id belongs; a
            // null adId appends the text null.
            sb.append(adId);
        }
        else
        {
            AdServicesConfig.LOG.error("AdServices: unknow type {}",type);
        }
        
        return sb.toString();
    }

    
    /**
     * Parameters are appended without URL encoding, in the fixed order platform, size, lang,
     * version, build; a null sizeParam becomes the text null, and build is the preferred channel's
     * enum name in lower case.
     */
    public static void appendCommonParams(StringBuilder sb, String sizeParam) {
        sb.append("?");

        sb.append(PLATFORM_PARAM);
        sb.append("=");
        sb.append(PRODUCT_ID);
        sb.append("&");

        sb.append(SIZE_PARAM);
        sb.append("=");
        sb.append(sizeParam);
        sb.append("&");

        sb.append(LANG_PARAM);
        sb.append("=");
        sb.append(LocaleManager.getCurrentLocale().getLanguage());
        sb.append("&");

        sb.append(VERSION_PARAM);
        sb.append("=");
        sb.append(SessionState.getName());
        sb.append("&");

        sb.append(BUILD_PARAM);
        sb.append("=");
        sb.append(AutoUpdateServiceLocator.getService().getPreferredChannel().name().toLowerCase());
    }
}
