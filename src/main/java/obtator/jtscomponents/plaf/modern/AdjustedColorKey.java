/*
 * Pairs a colour with a ModernColorAdjustment as a hash-map key.
 */
package obtator.jtscomponents.plaf.modern;

import java.awt.Color;
import java.util.Objects;

/**
 * Cache key of ModernColorAdjustment: a colour and the adjustment applied to it.
 */
final class AdjustedColorKey {
    private final Color color;
    private final ModernColorAdjustment adjustment;

    AdjustedColorKey(Color color, ModernColorAdjustment adjustment) {
        this.color = color;
        this.adjustment = adjustment;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdjustedColorKey)) {
            return false;
        }
        AdjustedColorKey other = (AdjustedColorKey) o;
        // The colour is compared with Color.equals, which compares RGB values, so distinct objects
        // with equal colours match. The adjustment must be the very same instance.
        return Objects.equals(color, other.color) && adjustment == other.adjustment;
    }

    @Override
    public int hashCode() {
        // Matches equals: keys that are equal hash from equal parts.
        return Objects.hash(color, adjustment);
    }
}
