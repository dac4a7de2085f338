/*
 * After launch, the test checks that the default MIDlet and the display's current canvas are the
 * objects held in X's static fields. It also checks that the first screen is ScreenLanguage and
 * that the canvas is 240 by 320.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.jewelexplosion.screen.ScreenLanguage;

@RunWith(MidpTestRunner.class)
public class StartTest
{
    @Test
    public void launcherActivityShowsTheLanguageScreenOfTheCanvasThatXBuilt()
    {
        App app = App.launch();
        assertSame(X.singleton, javax.microedition.midlet.MIDlet.DEFAULT_MIDLET);
        assertSame(X.mainCanvas, javax.microedition.lcdui.Display.getDisplay(X.singleton).getCurrent());
        assertTrue(app.screen() instanceof ScreenLanguage);
        assertTrue(MainCanvas.WIDTH == 240 && MainCanvas.HEIGHT == 320);
        app.close();
    }
}
