package sk.minotra.jewelexplosion.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Monospace bitmap font over one strip of the 224 Latin-1 glyphs 32..255, in one row of equal
 * cells. Other chars are drawn as '?'.
 */
public class GFont {
    private static final int FIRST_CHAR = 32;
    private static final int LAST_CHAR = 255;
    private static final int CHAR_COUNT = LAST_CHAR - FIRST_CHAR + 1;

    private final Image strip;
    private final int charWidth;
    private final int height;

    public GFont(Image strip) {
        this.strip = strip;
        charWidth = strip.getWidth() / CHAR_COUNT;
        height = strip.getHeight();
    }

    public int getHeight() {
        return height;
    }

    public int charsWidth(char[] chars, int offset, int length) {
        return length * charWidth;
    }

    public int stringWidth(String s) {
        return s.length() * charWidth;
    }

    /**
     * Anchors as the screens pass them to this font, not as Graphics reads them: LEFT or RIGHT edge
     * at x, else centred on x; TOP at y, bit 32 centred on y, bit 2 bottom at y, else top at y.
     */
    public void drawString(Graphics g, char[] chars, int x, int y, int anchor) {
        int width = charsWidth(chars, 0, chars.length);
        if ((anchor & Graphics.LEFT) != 0) {
            // x is the left edge
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else {
            x -= width / 2;
        }
        if ((anchor & Graphics.TOP) != 0) {
            // y is the top
        } else if ((anchor & 32) != 0) {
            y -= height / 2;
        } else if ((anchor & 2) != 0) {
            y -= height;
        }

        for (int i = 0; i < chars.length; i++) {
            int c = chars[i];
            if (c < FIRST_CHAR || c > LAST_CHAR) {
                c = '?';
            }
            g.drawRegion(strip, (c - FIRST_CHAR) * charWidth, 0, charWidth, height, 0, x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
