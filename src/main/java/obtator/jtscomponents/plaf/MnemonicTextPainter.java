/*
 * Draws strings, word-wrapped text and filled shapes with antialiasing switched on only for the
 * length of each call. Every text method goes through textHint and restoreTextHint, which save the
 * current text-antialiasing hint, force it on, and put the saved value back afterwards, so the
 * caller's Graphics is left as it was. fillRoundRect does the same with the shape-antialiasing
 * hint. Every hint change casts to Graphics2D, so a plain Graphics throws ClassCastException.
 */
package obtator.jtscomponents.plaf;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * Antialiased drawing of text (with an optional mnemonic underline) and of the background shapes
 * of the modern components, in the graphics' current colour or paint.
 */
public final class MnemonicTextPainter {

    private MnemonicTextPainter() {
    }

    /**
     * BasicGraphicsUtils decides where the underline goes from mnemonicIndex; only the hint
     * handling is added here.
     */
    public static void drawMnemonicString(Graphics g, String text, int mnemonicIndex, int x, int y) {
        Object old = textHint(g);
        BasicGraphicsUtils.drawStringUnderlineCharAt(g, text, mnemonicIndex, x, y);
        restoreTextHint(g, old);
    }

    public static void drawString(Graphics g, String text, int x, int y) {
        if (text == null) {
            return;
        }
        Object old = textHint(g);
        g.drawString(text, x, y);
        restoreTextHint(g, old);
    }

    /** Draws text word-wrapped to the given width, the first baseline at y. */
    public static void drawText(Graphics2D g, String text, int width, int x, int y) {
        if (text == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        StringBuilder line = new StringBuilder();
        // Splitting on single spaces means two spaces in a row give an empty word, which still
        // adds an extra space to the line.
        for (String word : text.split(" ")) {
            String candidate = line.length() == 0 ? word : line + " " + word;
            // A word moves to a new line only when the line already holds something, so a word
            // wider than width is drawn alone. Example: width 50 and two words 30 wide: the second
            // candidate exceeds 50, so the first word is drawn and y grows by one line height.
            if (line.length() > 0 && fm.stringWidth(candidate) > width) {
                drawString(g, line.toString(), x, y);
                y += fm.getHeight();
                line.setLength(0);
                line.append(word);
            } else {
                line.setLength(0);
                line.append(candidate);
            }
        }
        // The last line always gets drawn, even when the text is empty.
        drawString(g, line.toString(), x, y);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public static void drawRect(Graphics g, int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arc) {
        Graphics2D g2 = (Graphics2D) g;
        Object old = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.fillRoundRect(x, y, width, height, arc, arc);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, old);
    }

    private static Object textHint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        Object old = g2.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return old;
    }

    private static void restoreTextHint(Graphics g, Object old) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old);
    }
}
