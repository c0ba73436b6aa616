/*
 * Lazily builds and reuses one CachedImageIcon per location, named from the location and this
 * icon's name and sharing its loader and size; a null or empty location returns this icon itself.
 */
package obtator.trader.common;

import java.util.HashMap;
import java.util.Map;

import obtator.jutils.StringUtils;

/**
 * Icon that creates and caches one derived icon per sub-location.
 */
public class SubLocationCache extends CachedImageIcon {
  private final Map<String, CachedImageIcon> cache = new HashMap<>(2);

  public SubLocationCache(String str, ImageLocator loader, int defaultWidth, int defaultHeight) {
    super(str, loader, defaultWidth, defaultHeight);
  }

  public CachedImageIcon getSubLocation(String location) {
    if (!StringUtils.isNotEmpty(location)) {
      return this;
    }
    // Dots become underscores, so "en.US" with icon name "logo" gives entry "en_US_logo"; "en.US"
    // and "en_US" share one entry.
    location = location.replaceAll("\\.", "_");
    CachedImageIcon entry = cache.get(location);
    if (entry == null) {
      entry = new CachedImageIcon(location + "_" + getName(), source, getWidth(), getHeight());
      cache.put(location, entry);
    }
    return entry;
  }
}
