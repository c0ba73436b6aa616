/*
 * Presents a string as an AttributedCharacterIterator in which the whole text is one run carrying
 * a single FONT attribute, so text layout code can measure or draw it in the given font. Run
 * starts are 0 and run limits are the text length, whatever attribute is asked about. current
 * returns DONE when the index is outside the text, and next leaves the index at the end once it
 * runs out.
 */
package obtator.jtscomponents.plaf;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Set;

public class FontCharIterator implements AttributedCharacterIterator {
    private static final Set<Attribute> supportedKeys;
    private final Map<Attribute, Object> attributes;
    private final String text;
    private final int length;
    private int index;

    public FontCharIterator(String text, Font font) {
        this.text = text;
        this.length = text.length();
        // A null text fails at text.length() and a null font at Map.of. Because the map is
        // immutable, getAttributes can return it directly.
        this.attributes = Map.of(TextAttribute.FONT, font);
    }

    @Override
    public int getRunStart() {
        return 0;
    }

    @Override
    public int getRunStart(Attribute attribute) {
        return 0;
    }

    @Override
    public int getRunStart(Set<? extends Attribute> attributes) {
        return 0;
    }

    @Override
    public int getRunLimit() {
        return getEndIndex();
    }

    @Override
    public int getRunLimit(Attribute attribute) {
        return getRunLimit();
    }

    @Override
    public int getRunLimit(Set<? extends Attribute> attributes) {
        return getRunLimit();
    }

    @Override
    public Map<Attribute, Object> getAttributes() {
        return attributes;
    }

    @Override
    public Object getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public Set<Attribute> getAllAttributeKeys() {
        return supportedKeys;
    }

    @Override
    public char first() {
        this.index = 0;
        return current();
    }

    @Override
    public char last() {
        // For empty text the index stays 0, where current reports DONE.
        this.index = (length == 0) ? length : length - 1;
        return current();
    }

    @Override
    public char setIndex(int position) {
        // There is no range check: any position is stored, and current yields DONE when it lies
        // outside 0..length-1.
        this.index = position;
        return current();
    }

    @Override
    public char current() {
        char c;
        if (index < 0)
        {
            c = DONE;
        } else if (index >= length) {
            c = DONE;
        } else {
            c = text.charAt(index);
        }
        return c;
    }

    @Override
    public char next() {
        char c;
        // Past the last character the index is pinned to length. For "ab" at index 1, next sets
        // the index to 2 and returns DONE.
        if (index >= length - 1) {
            this.index = length;
            c = DONE;
        } else {
            c = text.charAt(++index);
        }
        return c;
    }

    @Override
    public char previous() {
        char c;
        // From the end index, previous steps back to the last character, because length - 1 is
        // still a valid position.
        if (index > 0) {
            c = text.charAt(--index);
        } else {
            c = DONE;
        }
        return c;
    }

    @Override
    public int getBeginIndex() {
        return 0;
    }

    @Override
    public int getEndIndex() {
        return length;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Object clone() {
        try {
            // Shallow copy: the clone shares the text and the attribute map, neither of which this
            // class changes, but it keeps its own index.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    static {
        supportedKeys = Set.of(TextAttribute.FONT);
    }
}
