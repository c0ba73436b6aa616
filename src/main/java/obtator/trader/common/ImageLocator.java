/*
 * Abstract loader that turns resource names into AWT images, with subclasses mapping a name to a
 * URL in resolveUrl. Calls flow getIcon → getImage → findImage → loadCachedImage → resolveUrl →
 * loadImage, and each image loaded is kept per name in an instance map whatever the cacheImages
 * flag. When cacheImages is set, loadImage also blocks on the shared PRELOADER until the pixels
 * are ready. The constructor fills in defaults: ImageProvider as the mapper class, a normalized
 * path prefix, and a fallback that is this locator when caching, or a DelegatingImageLocator
 * wrapping it otherwise.
 */
package obtator.trader.common;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

import trader.common.ImageProvider;
import obtator.jutils.StringUtils;
import obtator.jutils.WarningFactory;

public abstract class ImageLocator {
  private final Class<?> mapperClass;
  private final String pathPrefix;
  private final boolean cacheImages;
  private final boolean allowMissing;
  private final ImageLocator fallback;

  public Class<?> getMapperClass() {return mapperClass;}
  public String getPathPrefix() {return pathPrefix;}
  boolean isCacheImages() {return cacheImages;}
  public boolean isAllowMissing() {return allowMissing;}
  ImageLocator getFallback() {return fallback;}

  private final HashMap<String, Image> imageCache = new HashMap<>();

  public ImageLocator() {this(false, true);}
  protected ImageLocator(boolean cacheImages) {this(cacheImages, true);}
  protected ImageLocator(boolean cacheImages, boolean allowMissing) {
    this(null, null, cacheImages, allowMissing);
  }

  public ImageLocator(Class<?> mapperClass, String pathPrefix, boolean cacheImages, boolean allowMissing) {
    this.mapperClass = mapperClass == null ? ImageProvider.class : mapperClass;
    // The raw argument is passed, so a null mapper class gets the same "images/" default as
    // ImageProvider.
    this.pathPrefix = normalizePrefix(pathPrefix, mapperClass);
    this.cacheImages = cacheImages;
    this.allowMissing = allowMissing;
    this.fallback = cacheImages ? this : new DelegatingImageLocator(this, true, allowMissing);
  }
  public abstract URL resolveUrl(String name);

  public ImageIcon getIcon(String key) {
    Image image = getImage(key);
    // Null when the name is blank or no image could be resolved.
    return image != null ? new ImageIcon(image) : null;
  }

  public  Image getImage(String resourceName) {
    return findImage(resourceName, true);
  }

  public  Image findImage(String resourceName, boolean warnOnFailure) {
    // Blank names return null at once, with no lookup and no warning.
    return StringUtils.isBlank(resourceName) ? null : loadCachedImage(resourceName, warnOnFailure);
  }

  protected  Image loadImage(URL url) throws Exception {
    // Toolkit images load lazily, so without the preloader the returned image may still be
    // loading.
    Image image = Toolkit.getDefaultToolkit().getImage(url);
    if (cacheImages) {
      ImageWaiter preloader = CachedImageIcon.PRELOADER;
      preloader.loadImage(image);
    }
    return image;
  }

  private Image loadCachedImage(String resourceName, boolean warnOnFailure) {
    // Only successful loads are stored, so a missing name is looked up again on every call.
    Image image = imageCache.get(resourceName);
    try {
      if (image == null) {
        URL url = resolveUrl(resourceName);
        if (url != null) {
          image = loadImage(url);
          imageCache.put(resourceName, image);
          return image;
        }
        if (warnOnFailure) {
          CachedImageIcon.LOGGER.warn("Error", WarningFactory.createWarning(" can't load image ["
              + resourceName + "], mapper [" + this + "]"));
        }
      }
    } catch (Exception exception) {
      // If resolving or loading throws, the error is logged and null is returned, since nothing
      // was stored yet.
      CachedImageIcon.LOGGER.error(exception.getMessage(), exception);
    }
    return image;
  }
  /**
   * Examples: a null prefix with a null or ImageProvider class gives "images/", "icons" gives
   * "icons/", and an empty prefix with another class stays empty.
   */
  public static String normalizePrefix(String prefix, Class<?> mapperClass) {
    if (prefix == null) {
      prefix = "";
    }
    if (prefix.isEmpty() && (mapperClass == null || mapperClass == ImageProvider.class)) {
      prefix = "images/";
    }
    if (!prefix.isEmpty() && !prefix.endsWith("/")) {
      prefix += "/";
    }
    return prefix;
  }
}
