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
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        clipTo(g, rect, clipX, clipY, clipWidth, clipHeight);

        for (int x = rect.x; x < rect.getRight(); x += img.getWidth()) {
            g.drawImage(img, x, rect.y, 20);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Rows of copies from the rectangle's top-left corner until it is covered.
     */
    public static void paintImageFromSkin1HV(Graphics g, Image img, Rectangle rect) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        clipTo(g, rect, clipX, clipY, clipWidth, clipHeight);

        for (int y = rect.y; y < rect.getBottom(); y += img.getHeight()) {
            for (int x = rect.x; x < rect.getRight(); x += img.getWidth()) {
                g.drawImage(img, x, y, 20);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Sets the clip to the part of rect inside the given clip (empty when they do not overlap).
     */
    private static void clipTo(Graphics g, Rectangle rect, int clipX, int clipY, int clipWidth, int clipHeight) {
        int left = Math.max(rect.x, clipX);
        int top = Math.max(rect.y, clipY);
        int right = Math.min(rect.getRight(), clipX + clipWidth);
        int bottom = Math.min(rect.getBottom(), clipY + clipHeight);
        g.setClip(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}
