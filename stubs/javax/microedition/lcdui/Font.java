// Stands in for the maker's MIDP-on-Android layer: the system font, an Android Paint.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One fixed font made on the first getDefaultFont call: the default typeface at text size 14,
 * without anti-aliasing.
 */
public class Font
{
    private static Font defaultFont;

    final Paint paint = new Paint();
    final float ascent;
    private final int height;

    private Font()
    {
        paint.setAntiAlias(false);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(14);
        Paint.FontMetrics fm = paint.getFontMetrics();
        ascent = fm.ascent;
        height = (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static Font getDefaultFont()
    {
        if (defaultFont == null)
        {
            defaultFont = new Font();
        }
        return defaultFont;
    }

    public int getHeight()
    {
        return height;
    }

    public int stringWidth(String s)
    {
        return (int) Math.ceil(paint.measureText(s));
    }
}
