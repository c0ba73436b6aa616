/*
 * Opener whose URL is read from UrlRegistry by key on every call, falling back to a fixed URL when
 * the setting is empty; nothing is cached, so a value registered later is seen by the next call.
 * getUrl logs a warning when both are empty, while isLoaded and isUrlPresent check quietly, and
 * open and openAppended route through BaseUrlOpener.openUrl.
 */
package obtator.trader.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.jutils.HotBackupUrl;
import obtator.jutils.UrlCreator;
import obtator.jutils.WarningFactory;
import obtator.jutils.StringUtils;
import obtator.trader.common.url.UrlRegistry;

public class KeyedUrlOpener extends BaseUrlOpener {

  private final static Logger log = LogManager.getLogger(KeyedUrlOpener.class);

  protected final String urlKey;

  protected final String fallbackUrl;

  public String getUrlKey() {
    return urlKey;
  }

  protected KeyedUrlOpener(UrlCreator.CheckHbSitesToken token, String key, String fallbackUrl) {
    super(token);
    this.urlKey = key;
    this.fallbackUrl = fallbackUrl;
  }

  protected KeyedUrlOpener(String key, String fallbackUrl) {
    this(UrlCreator.CheckHbSitesToken.DO_NOT_CHECK_HB_SITES, key, fallbackUrl);
  }

  @Override
  public String getUrl() {
    String url = resolveUrl();
    if (StringUtils.isEmpty(url)) {
      log.warn("Error", WarningFactory.createWarning("IB URL with key ='" + urlKey + "' is undefined or using before MiscUrl response received."));
    }
    return url;
  }

  public boolean isUrlPresent() {
    // isLoaded is checked first so that an unresolved key logs no warning; an empty string then
    // fails the web-URL test.
    return HotBackupUrl.isWebUrl(isLoaded() ? getUrl() : "");
  }

  public static KeyedUrlOpener ofUrlOrKey(String urlOrKey) {
    // A web URL becomes the fallback with no key; any other string is used as a registry key with
    // no fallback.
    return HotBackupUrl.isWebUrl(urlOrKey) ? new KeyedUrlOpener(null, urlOrKey) : new KeyedUrlOpener(urlOrKey, null);
  }

  public boolean isLoaded() {
    return StringUtils.isNotEmpty(resolveUrl());
  }

  private String resolveUrl() {
    String url;
    url = UrlRegistry.getInstance().getSetting(urlKey);
    // An empty registry value falls back to fallbackUrl, which may itself be null.
    if (StringUtils.isEmpty(url)) {
      url = fallbackUrl;
    }
    return url;
  }

  public void openAppended(String append) {
    openUrl(getUrl() + append);
  }

  @Override
  public void open() {
    openUrl(getUrl());
  }

  public HotBackupUrl createAppendedLink(String append) {
    String url = getUrl();
    // No link is built when no URL resolves, so the suffix is never attached to an empty base.
    return StringUtils.isEmpty(url) ? null : createLink(url + append);
  }

}
