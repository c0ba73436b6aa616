/*
 * Hash key that pairs a font with a size and an enabled flag; two keys are equal only when all
 * three match. The font must be non-null, since equals calls font.equals directly.
 */
package obtator.trader.common;

import java.awt.Font;
import java.util.Objects;

/**
 * Immutable key of {@linkplain Font}, size, and enabled flag.
 */
class FontKey {

  private final Font font;

  private final int size;

  private final boolean enabled;

  FontKey(Font font, int size, boolean enabled) {
    super();
    this.font = font;
    this.size = size;
    this.enabled = enabled;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof FontKey)) {
      return false;
    }
    final FontKey other = (FontKey) obj;
    return font.equals(other.font) && (size == other.size) && (enabled == other.enabled);
  }

  @Override
  public int hashCode() {
    // Equal keys sum the same three parts, so hashCode stays consistent with equals.
    return Objects.hash(font) + size + (enabled ? 1 : 0);
  }

}
