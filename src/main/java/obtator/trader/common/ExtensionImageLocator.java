/*
 * Image locator that resolves a name by probing resources under the mapper class and path prefix,
 * trying .jpg, then .gif, then .png, and returning the first URL found or null. Two shared
 * instances are kept: defaultLoader does not cache and allows missing images, and uncachedLoader
 * does not cache or allow them.
 */
package obtator.trader.common;

import java.net.URL;

import trader.common.ImageProvider;
import obtator.jutils.StringUtils;

public class ExtensionImageLocator extends ImageLocator {

  public static final ImageLocator defaultLoader = new ExtensionImageLocator(false, true);
  public static final ImageLocator uncachedLoader = new ExtensionImageLocator(false, false);

  public ExtensionImageLocator(Class<?> mapperClass, String pathPrefix, boolean cacheImages,boolean allowMissing) {
    super(mapperClass, pathPrefix, cacheImages, allowMissing);
  }
  public ExtensionImageLocator(boolean cacheImages, boolean allowMissing) {
    this(null, null, cacheImages, allowMissing);
  }
  public ExtensionImageLocator(boolean cacheImages) {
    this(null, null, cacheImages, true);
  }
  @Override
  public URL resolveUrl(String name) {
    URL url;
    // With prefix "images/" and name "logo", the probes are images/logo.jpg, images/logo.gif,
    // images/logo.png in that order.
    if ((url = StringUtils.findResource(getMapperClass(), getPathPrefix() + name + ".jpg")) == null) {
      url = StringUtils.findResource(getMapperClass(), getPathPrefix() + name + ".gif");
    }
    if (url == null) {
      url = StringUtils.findResource(getMapperClass(), getPathPrefix() + name + ".png");
    }
    return url;
  }
  @Override
  public String toString() {
    // The cacheImages flag appears as "waits" because it decides whether loadImage blocks on the
    // preloader; the loader described is always ImageProvider's, whatever the mapper class.
    return "common images" + ", waits ["
        + isCacheImages() + "]" 
        + " classLoader: [" +  StringUtils.describeLoader(ImageProvider.class) + "]";
  }
}
