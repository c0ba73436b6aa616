/*
 * A Color that copies another colour's RGBA values and puts a label before its toString text.
 */
package obtator.jtscomponents.plaf;

import java.awt.Color;

/**
 * A colour carrying a short label naming its pallet role, shown by toString.
 */
public class NamedColor extends Color {
    private final String name;

    public NamedColor(Color color, String name) {
        super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
        this.name = name;
    }

    @Override
    public String toString() {
        // The label comes first, then Color's own text.
        return name + super.toString();
    }
}
