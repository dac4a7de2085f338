/*
 * Each test launches the App, checks one rule the menu screens rest on, and closes it. Key codes
 * are checked against the action table in Keys, and screen switching is traced by a proxy screen
 * that logs its calls. Text placement is measured by drawing into a blank 240 by 240 bitmap and
 * taking the bounds of its drawn pixels with ink, so an anchor shows as a shift of those bounds.
 * Screens are reached with presses of key 12 and inspected through private fields read by
 * App.field.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.screen.IScreen;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

/** The rules that the menu screens rest on: keys, anchors, word wrap, scrolling, screen order. */
@RunWith(MidpTestRunner.class)
public class RulesTest
{
    @Test
    public void keysMapToActionsAndTheCanvasHidesTheOldScreenBeforeShowingTheNew()
    {
        App app = App.launch();
        // Row b lists the key codes that generate action b, and row 0 is empty so that rows line
        // up with actions 1 to 5. The loops require each code to generate its own action and no
        // other, so code 66 gives action 5 only.
        int[][] codes = { {}, { 9, 19 }, { 15, 20 }, { 11, 21 }, { 13, 22 }, { 12, 23, 66 } };
        for (int a = 1; a <= 5; a++)
        {
            for (int b = 1; b <= 5; b++)
            {
                for (int code : codes[b])
                {
                    assertEquals(a == b, Keys.isActionGeneratedByKey(a, code));
                }
            }
        }
        assertTrue(Keys.isFKLeftCode(-6) && !Keys.isFKLeftCode(-7) && Keys.isFKRightCode(-7) && !Keys.isFKRightCode(-6));
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        app.canvas().changeLastActiveScreen(recorder("a", log));
        app.canvas().changeLastActiveScreen(recorder("b", log));
        // Codes 9 and 19 both generate action 1, so the action stays pressed until both are
        // released. Every logged key call reads held, so the canvas marks a key pressed before
        // passing keyPressed on and clears it only after passing keyReleased on.
        app.canvas().keyPressed(9);
        app.canvas().keyPressed(19);
        app.canvas().keyReleased(9);
        assertTrue(Keys.isActionPressed(1));
        app.canvas().keyReleased(19);
        assertFalse(Keys.isActionPressed(1) || Keys.isKeyPressed(19));
        assertEquals(Arrays.asList("a.beforeShow", "a.afterHide", "b.beforeShow", "b.keyPressed 9 held",
                "b.keyPressed 19 held", "b.keyReleased 9 held", "b.keyReleased 19 held"), log);
        app.close();
    }

    @Test
    public void gFontAndPreparedTextPlaceTextByTheAnchor()
    {
        App app = App.launch();
        Resources.loadGFont(0);
        GFont font = Resources.resGFonts[0];
        char[] s = "MW".toCharArray();
        int w = font.charsWidth(s, 0, 2), h = font.getHeight();
        Rect ref = ink(gfont(font, s, 20));
        // Each row is an anchor and the x and y shift its ink must have from the anchor-20
        // reference. Anchor 10, for one, moves the ink by -w and -h, so the text's bottom-right
        // corner sits on (100, 100).
        int[][] anchorDxDy = { { 24, -w, 0 }, { 96, -w / 2, -h / 2 }, { 80, -w / 2, 0 }, { 66, -w / 2, -h },
                { 36, 0, -h / 2 }, { 6, 0, -h }, { 10, -w, -h } };
        for (int[] a : anchorDxDy)
        {
            Rect r = new Rect(ref);
            r.offset(a[1], a[2]);
            assertEquals("anchor " + a[0], r, ink(gfont(font, s, a[0])));
        }
        PreparedText text = new PreparedText(font);
        text.prepareText("MW", 100);
        Rectangle box = new Rectangle(100, 100, 100, 40);
        // The shift puts the line against the box's left edge, its right edge or its middle. With
        // w = 30, the right-aligned line starts at 70 and ends at x = 200, the box's right edge,
        // and anchor 80 starts it at 35.
        int[][] lineX = { { Graphics.TOP | Graphics.LEFT, 0 }, { Graphics.TOP | Graphics.RIGHT, 100 - w }, { 80, 50 - w / 2 } };
        for (int[] a : lineX)
        {
            Rect r = new Rect(ref);
            r.offset(a[1], 0);
            assertEquals("anchor " + a[0], r, ink(prepared(text, box, 0, a[0])));
        }
        // Lines outside the box are cut off, and the clip outside is given back.
        text.prepareText("MW\nMW\nMW\nMW", 100);
        box.height = 20;
        Bitmap bmp = prepared(text, box, 7, 20);
        Rect r = ink(bmp);
        // The ink must stay between y 100 and 120, the box's top and bottom, yet be more than 10
        // px tall, so some text is drawn and the rest is cut off.
        assertTrue(r.top >= 100 && r.bottom <= 120 && r.height() > 10);
        // prepared fills this pixel after drawText, so opaque white here shows the fill was not
        // clipped to the box.
        assertEquals(0xFFFFFFFF, bmp.getPixel(0, 0));
        app.close();
    }

    @Test
    public void menuPaintsTitleCentredDialogInsideItsRectAndSoftKeysOverIt()
    {
        App app = App.launch().keys(12, 12, 12);
        Rectangle dialog = (Rectangle) App.field(app.screen(), "rectDialog");
        Bitmap title = Resources.resImgs[4].getBitmap();
        Bitmap strip = Resources.resImgs[3].getBitmap();
        Bitmap back = Resources.resImgs[2].getBitmap();
        Rectangle quit = ((Rectangle[]) App.field(app.screen(), "rectItems"))[5];
        Bitmap screen = app.render();
        // The title is centred horizontally on the dialog and vertically on its top edge. The
        // paired checks below find its first column at left and its first row at top, each with a
        // differing pixel just before it.
        int left = dialog.getCenterX() - title.getWidth() / 2, top = dialog.y - title.getHeight() / 2;
        assertEquals(title.getPixel(0, title.getHeight() / 2), screen.getPixel(left, dialog.y));
        assertNotEquals(title.getPixel(0, title.getHeight() / 2), screen.getPixel(left - 1, dialog.y));
        assertEquals(title.getPixel(title.getWidth() / 2, 0), screen.getPixel(dialog.getCenterX(), top));
        assertNotEquals(title.getPixel(title.getWidth() / 2, 0), screen.getPixel(dialog.getCenterX(), top - 1));
        int y = dialog.getBottom() - 5;
        // The strip is tiled from the dialog's left edge and top. With a dialog 200 px wide and a
        // strip 16 px wide, the last column shows strip column 199 % 16 = 7.
        assertEquals(strip.getPixel((dialog.width - 1) % strip.getWidth(), y - dialog.y), screen.getPixel(dialog.getRight() - 1, y));
        assertEquals(back.getPixel(dialog.getRight(), y), screen.getPixel(dialog.getRight(), y));
        // At the centre of item 5's rectangle the screen differs from the background, so something
        // is painted over it there.
        assertNotEquals(back.getPixel(quit.getCenterX(), quit.getCenterY()), screen.getPixel(quit.getCenterX(), quit.getCenterY()));
        app.close();
    }

    @Test
    public void wordWrapKeepsBreaksFillsTheWidthAndSplitsLongWords()
    {
        App app = App.launch();
        Resources.loadGFont(0);
        PreparedText text = new PreparedText(Resources.resGFonts[0]);
        text.setLineHeightCorrection(-2);
        // 8 px a letter: ten letters fit in 80 px.
        text.prepareText("aaaa bbbb cccc\nshort\n\nABCDEFGHIJKLMNOPQRSTUV end", 80);
        // Breaks in the input are kept, including the empty line between two of them. Adding cccc
        // after aaaa bbbb would need 14 characters, more than ten, so cccc moves down. The
        // 22-letter word is cut into ten, ten and two letters.
        assertArrayEquals(new String[] { "aaaa bbbb", "cccc", "short", "", "ABCDEFGHIJ", "KLMNOPQRST", "UV end" },
                (String[]) App.field(text, "lines"));
        // The empty line counts too; with a font 12 px high the height is 7 * 10 = 70.
        assertEquals(7 * (Resources.resGFonts[0].getHeight() - 2), text.getTextHeight());
        app.close();
    }

    @Test
    public void aDescriptionShorterThanItsBoxDoesNotScroll()
    {
        App app = App.launch().keys(12, 12, 12, 12);
        PreparedText text = (PreparedText) App.field(app.screen(), "preparedText");
        Rectangle box = (Rectangle) App.field(app.screen(), "rectText");
        text.prepareText("Short.", box.width);
        assertTrue(text.getTextHeight() < box.height);
        // Key 20 generates action 2 in the table above and is held for 200 ms; since nothing lies
        // below the box, the offset stays 0.
        app.hold(20, 200);
        assertEquals(0, App.field(app.screen(), "textOffsetY"));
        app.close();
    }

    /** An IScreen that logs its calls, but for update and paint, and whether a key is held. */
    private static IScreen recorder(String name, List<String> log)
    {
        return (IScreen) Proxy.newProxyInstance(IScreen.class.getClassLoader(), new Class<?>[] { IScreen.class },
                (proxy, m, args) -> {
                    String call = name + "." + m.getName();
                    if (m.getName().startsWith("key"))
                    {
                        call += " " + args[0] + (Keys.isKeyPressed((Integer) args[0]) ? " held" : " free");
                    }
                    // update and paint are left out, as the running loop may call them any number
                    // of times between the logged calls.
                    if (!m.getName().equals("update") && !m.getName().equals("paint"))
                    {
                        log.add(call);
                    }
                    return null;
                });
    }

    private static Bitmap gfont(GFont font, char[] s, int anchor)
    {
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        font.drawString(new Graphics(new android.graphics.Canvas(bmp)), s, 100, 100, anchor);
        return bmp;
    }

    /** Draws text in box; then fills the top-left pixel white, outside the box. */
    private static Bitmap prepared(PreparedText text, Rectangle box, int offsetY, int anchor)
    {
        Bitmap bmp = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Graphics g = new Graphics(new android.graphics.Canvas(bmp));
        text.drawText(g, box, offsetY, anchor);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 1, 1);
        return bmp;
    }

    /** The bounds of the drawn pixels, but the top-left one. */
    private static Rect ink(Bitmap bmp)
    {
        // The rectangle starts inverted, so the first drawn pixel sets all four sides. A blank
        // bitmap gives this inverted rectangle back.
        Rect r = new Rect(bmp.getWidth(), bmp.getHeight(), 0, 0);
        for (int y = 0; y < bmp.getHeight(); y++)
        {
            for (int x = 0; x < bmp.getWidth(); x++)
            {
                if ((x > 0 || y > 0) && Color.alpha(bmp.getPixel(x, y)) != 0)
                {
                    r.set(Math.min(r.left, x), Math.min(r.top, y), Math.max(r.right, x + 1), Math.max(r.bottom, y + 1));
                }
            }
        }
        return r;
    }
}
