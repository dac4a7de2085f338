// Stands in for the maker's MIDP-on-Android layer: MIDP drawing over an android.graphics.Canvas.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics
{
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final android.graphics.Canvas canvas;
    private final int baseSaveCount;
    private final Paint paint = new Paint();
    private final Paint imagePaint = new Paint();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private Font font;
    private int clipX, clipY, clipWidth, clipHeight;

    /**
     * Starts black, default font, clip = the whole canvas. setClip leaves one save() open on c;
     * a caller that reuses c restores it (c.save() before, c.restoreToCount(..) after painting).
     */
    public Graphics(android.graphics.Canvas c)
    {
        canvas = c;
        baseSaveCount = c.getSaveCount();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
        imagePaint.setAntiAlias(false);
        imagePaint.setFilterBitmap(false);
        setColor(0);
        setFont(Font.getDefaultFont());
        clipWidth = c.getWidth();
        clipHeight = c.getHeight();
    }

    // Anchors as MIDP reads them: 0 = TOP | LEFT; else one of LEFT, HCENTER, RIGHT and one of TOP,
    // VCENTER (images) or BASELINE (text), BOTTOM, or IllegalArgumentException. BASELINE is read as
    // TOP.
    static void checkAnchor(int anchor, int middle)
    {
        int h = anchor & (LEFT | HCENTER | RIGHT);
        int v = anchor & (TOP | middle | BOTTOM);
        if (anchor != 0 && (anchor != (h | v) || Integer.bitCount(h) != 1 || Integer.bitCount(v) != 1))
        {
            throw new IllegalArgumentException("anchor " + anchor);
        }
    }

    static int anchorX(int x, int w, int anchor)
    {
        if ((anchor & RIGHT) != 0)
        {
            return x - w;
        }
        if ((anchor & HCENTER) != 0)
        {
            return x - w / 2;
        }
        return x;
    }

    static int anchorY(int y, int h, int anchor)
    {
        if ((anchor & BOTTOM) != 0)
        {
            return y - h;
        }
        if ((anchor & VCENTER) != 0)
        {
            return y - h / 2;
        }
        return y;
    }

    public void setColor(int rgb)
    {
        paint.setColor(0xFF000000 | rgb);
    }

    public void setFont(Font f)
    {
        font = f;
        paint.setTypeface(f.paint.getTypeface());
        paint.setTextSize(f.paint.getTextSize());
    }

    public Font getFont()
    {
        return font;
    }

    /** Replaces the clip (not intersected with the previous one). */
    public void setClip(int x, int y, int w, int h)
    {
        canvas.restoreToCount(baseSaveCount);
        canvas.save();
        canvas.clipRect(x, y, x + Math.max(w, 0), y + Math.max(h, 0));
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    public int getClipX()
    {
        return clipX;
    }

    public int getClipY()
    {
        return clipY;
    }

    public int getClipWidth()
    {
        return clipWidth;
    }

    public int getClipHeight()
    {
        return clipHeight;
    }

    /** Both end points included. */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if (x1 == x2 || y1 == y2)
        {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
            return;
        }
        canvas.drawLine(x1, y1, x2, y2, paint);
        canvas.drawRect(x2, y2, x2 + 1, y2 + 1, paint);
    }

    /** Outline covering x..x+w and y..y+h, as in MIDP. */
    public void drawRect(int x, int y, int w, int h)
    {
        if (w < 0 || h < 0)
        {
            return;
        }
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        if (w <= 0 || h <= 0)
        {
            return;
        }
        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    public void drawImage(Image img, int x, int y, int anchor)
    {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /** Only transform 0 (none) is supported; others are drawn untransformed. */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDest, int yDest,
            int anchor)
    {
        checkAnchor(anchor, VCENTER);
        int left = anchorX(xDest, w, anchor);
        int top = anchorY(yDest, h, anchor);
        srcRect.set(xSrc, ySrc, xSrc + w, ySrc + h);
        dstRect.set(left, top, left + w, top + h);
        canvas.drawBitmap(src.getBitmap(), srcRect, dstRect, imagePaint);
    }

    public void drawString(String s, int x, int y, int anchor)
    {
        checkAnchor(anchor, BASELINE);
        int left = anchorX(x, font.stringWidth(s), anchor);
        int top = anchorY(y, font.getHeight(), anchor);
        canvas.drawText(s, left, top - font.ascent, paint);
    }
}
