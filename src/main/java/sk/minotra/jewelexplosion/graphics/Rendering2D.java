package sk.minotra.jewelexplosion.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * Fills a rectangle by repeating a skin image. Drawing is limited to the rectangle within the
 * current clip, and the previous clip is restored afterwards.
 */
public class Rendering2D {
    /**
     * One row of copies from the rectangle's left edge, top-left at rect.y.
     */
    public static void paintImageFromSkin1H(Graphics g, Image img, Rectangle rect) {
        paintTiles(g, img, rect, rect.y + 1);
    }

    /**
     * Rows of copies from the rectangle's top-left corner until it is covered.
     */
    public static void paintImageFromSkin1HV(Graphics g, Image img, Rectangle rect) {
        paintTiles(g, img, rect, rect.getBottom());
    }

    /**
     * Rows of copies from rect's top-left corner while a row starts above bottom, inside rect.
     */
    private static void paintTiles(Graphics g, Image img, Rectangle rect, int bottom) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        clipTo(g, rect);

        for (int y = rect.y; y < bottom; y += img.getHeight()) {
            for (int x = rect.x; x < rect.getRight(); x += img.getWidth()) {
                g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Sets the clip to the part of rect inside the current clip (empty when they do not overlap).
     */
    public static void clipTo(Graphics g, Rectangle rect) {
        int left = Math.max(rect.x, g.getClipX());
        int top = Math.max(rect.y, g.getClipY());
        int right = Math.min(rect.getRight(), g.getClipX() + g.getClipWidth());
        int bottom = Math.min(rect.getBottom(), g.getClipY() + g.getClipHeight());
        g.setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}
