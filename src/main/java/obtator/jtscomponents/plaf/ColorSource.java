/*
 * Abstraction for anything that can hand out a single Color on request.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;

public interface ColorSource {
    Color color();
}
