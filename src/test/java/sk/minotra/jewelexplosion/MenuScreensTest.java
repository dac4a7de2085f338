/*
 * Launches the activity through App and drives its menus as a player would: the language picker,
 * logo and splash, main menu, quit question, instructions, about and game-mode screens. Input
 * comes as keys, taps, held keys, pointer drags and Android key events. Screen state is read from
 * private fields through App.field, drawing is checked by comparing rendered pixels with resource
 * bitmaps, and music is checked by the state of the players that GamePlayTest.player reads from
 * the sound manager. Most tests start from menu(), and each test closes its app.
 */
package sk.minotra.jewelexplosion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.jewelexplosion.screen.*;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * The language picker, splash, menu, quit question, instructions, about, game mode and sound,
 * driven through the activity as a player does.
 */
@RunWith(MidpTestRunner.class)
public class MenuScreensTest
{
    /**
     * Listed in the order of the flag components, so tap(app, i) picks LANGS[i]; each name is a
     * folder under the lang assets.
     */
    private static final String[] LANGS = { "en", "de", "fr", "it", "es", "pt", "ru", "cn" };

    @Test
    public void languageSelectorStopsAtTheGridEdgesAndEachFlagPicksItsOwnTexts() throws Exception
    {
        App app = App.launch();
        // From flag 0, keys 21 and 19 leave the selection at 0, and the longer run after them ends
        // on 7, the last flag, so the grid stops at its edges.
        app.keys(21, 19);
        assertEquals(0, intOf(app.screen(), "selectedCompId"));
        app.keys(22, 22, 20, 20, 20, 20, 13, 15);
        assertEquals(7, intOf(app.screen(), "selectedCompId"));
        app.close();
        for (int i = 0; i < LANGS.length; i++)
        {
            app = App.launch();
            tap(app, i);
            assertTrue(app.screen() instanceof ScreenSplash);
            assertEquals(entry(app, LANGS[i], 2), Resources.resTexts[0].getHashedString(2));
            assertEquals(i >= 6, Resources.sysFont);
            if (i == 1 || i == 6)
            {
                // For de and ru, the splash is skipped to the menu and keys 20 and 12 open the
                // instructions. Their wrapped text starts with text 1 and has a font object only
                // for ru.
                app.keys(12, 12, 20, 12);
                PreparedText text = (PreparedText) App.field(app.screen(), "preparedText");
                String[] lines = (String[]) App.field(text, "lines");
                assertTrue(lines.length > 10 && entry(app, LANGS[i], 1).startsWith(lines[0]));
                assertEquals(i == 6, App.field(text, "font") != null);
            }
            app.close();
        }
    }

    @Test
    public void splashShowsTheLogoAloneThenTheSplashSkippedBySelectAndTapThenMenuMusic()
    {
        App app = App.launch();
        Rectangle flag = rect(app, 0);
        // The view keeps its bitmap from frame to frame.
        Bitmap view = Bitmap.createBitmap(MainCanvas.WIDTH, MainCanvas.HEIGHT, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas c = new android.graphics.Canvas(view);
        // The language screen is painted first and the logo screen over it on the same bitmap. A
        // black pixel at the flag's corner therefore shows that the logo screen clears the whole
        // view.
        app.canvas().paint(new Graphics(c));
        app.keys(12);
        assertEquals(1, intOf(app.screen(), "mode"));
        app.canvas().paint(new Graphics(c));
        assertEquals(0xFF000000, view.getPixel(flag.x + 2, flag.y + 2));
        Image logo = Resources.resImgs[1];
        // The logo's centre pixel must appear at (120, 160).
        assertEquals(logo.getBitmap().getPixel(logo.getWidth() / 2, logo.getHeight() / 2), view.getPixel(120, 160));
        app.keys(12);
        assertEquals(2, intOf(app.screen(), "mode"));
        // During the splash the menu music is only prefetched; a tap anywhere skips to the menu
        // and starts the music.
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        app.tap(10, 10);
        assertTrue(app.screen() instanceof ScreenMenu);
        assertEquals(Player.STARTED, music(Sounds.MUSIC_MENU));
        app.close();
    }

    @Test
    public void menuWrapsOpensEachScreenAndItsSoftKeysToggleSoundAndAskToQuit()
    {
        App app = menu();
        assertTitleCentred(app);
        assertCentred(app, 5, rect(app, 0).getCenterX(), rect(app, 0).getCenterY()); // the highlight
        // From item 0, key 19 wraps to item 3, and key 20 wraps back to 0.
        app.keys(19);
        assertEquals(3, intOf(app.screen(), "selectorCompId"));
        app.keys(20);
        assertEquals(0, intOf(app.screen(), "selectorCompId"));
        app.keys(20, 12);
        assertTrue(app.screen() instanceof ScreenInstructions);
        app.keys(-7);
        // Items 0 to 3 open these screens in order. The score screen opens on mode 1, and -7
        // returns from each screen.
        Class<?>[] opens = { ScreenGameMode.class, ScreenInstructions.class, ScreenScore.class, ScreenAbout.class };
        for (int i = 0; i < 4; i++)
        {
            tap(app, i);
            assertEquals(opens[i], app.screen().getClass());
            if (i == 2)
            {
                assertEquals(1, intOf(app.screen(), "gameMode"));
            }
            app.keys(-7);
            assertTrue(app.screen() instanceof ScreenMenu);
        }
        // Android's MENU and BACK keys are the left and right soft keys.
        androidKey(app, KeyEvent.KEYCODE_MENU);
        // The first MENU key turns the sound off, stops the menu music and shows frame 8 on soft
        // key 4; the second turns the sound back on and shows frame 7.
        assertFalse(MainCanvas.soundManager.IsSoundOn());
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        assertSoftKeyShows(app, 4, 8);
        androidKey(app, KeyEvent.KEYCODE_MENU);
        assertEquals(Player.STARTED, music(Sounds.MUSIC_MENU));
        assertSoftKeyShows(app, 4, 7);
        androidKey(app, KeyEvent.KEYCODE_BACK);
        assertTrue(app.screen() instanceof ScreenRealyQuit);
        app.close();
    }

    @Test
    public void quitNoKeepsTheHighlightAndYesStopsTheMusicAndFinishes()
    {
        App app = menu();
        // Key 20 moves the highlight to item 1 before -7 asks to quit. Answering no with item 1
        // returns to the menu with item 1 still highlighted.
        app.keys(20, -7);
        assertTrue(app.screen() instanceof ScreenRealyQuit);
        tap(app, 1);
        assertTrue(app.screen() instanceof ScreenMenu);
        assertEquals(1, intOf(app.screen(), "selectorCompId"));
        // -7 brings the question back, and -6 answers yes, which finishes the activity and stops
        // the menu music.
        app.keys(-7, -6);
        assertTrue(app.activity.isFinishing());
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        app.controller.pause(); // as Android pauses a finishing activity
        app.close();
    }

    @Test
    public void instructionsScrollWhileHeldToTheirEndAndBackByKeysAndArrows() throws Exception
    {
        App app = menu();
        app.keys(20, 12);
        assertTitleCentred(app);
        IScreen s = app.screen();
        // The largest scroll offset: the text height less the height of the visible rectangle.
        int end = ((PreparedText) App.field(s, "preparedText")).getTextHeight() - ((Rectangle) App.field(s, "rectText")).height;
        assertTrue(end > 0);
        // Holding 20 scrolls down. From end - 10, a hold stops exactly at end, and from 10,
        // holding 19 stops at 0.
        app.hold(20, 300);
        assertTrue(intOf(s, "textOffsetY") > 0);
        setOffset(app, end - 10);
        app.hold(20, 300);
        assertEquals(end, intOf(s, "textOffsetY"));
        setOffset(app, 10);
        app.hold(19, 300);
        assertEquals(0, intOf(s, "textOffsetY"));
        // Holding the arrow at item 2 scrolls down and the one at item 1 scrolls up; the down
        // arrow also stops at end.
        press(app, 2, 300);
        int down = intOf(s, "textOffsetY");
        assertTrue(down > 0);
        press(app, 1, 300);
        assertTrue(intOf(s, "textOffsetY") < down);
        setOffset(app, end - 10);
        press(app, 2, 300);
        assertEquals(end, intOf(s, "textOffsetY"));
        // Item 0 goes back to the menu with the instructions item, 1, still highlighted.
        tap(app, 0);
        assertTrue(app.screen() instanceof ScreenMenu);
        assertEquals(1, intOf(app.screen(), "selectorCompId"));
        app.close();
    }

    @Test
    public void aboutShowsNameAndVersionFromTheManifestAndTheLogoOpensTheStudioLink()
    {
        App app = menu();
        // Key 19 wraps from item 0 to about, item 3.
        app.keys(19, 12);
        assertArrayEquals(new String[] { "JEWELS, 1.0.0" }, (String[]) App.field(App.field(app.screen(), "preparedText"), "lines"));
        String url = (String) App.field(app.screen(), "INLOGIC_URL");
        // Tapping the logo, item 1, and pressing key 12 each start a VIEW intent for the URL held
        // in the screen's own field.
        tap(app, 1);
        Intent link = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(url, link.getDataString());
        app.keys(12);
        assertEquals(url, shadowOf(app.activity).getNextStartedActivity().getDataString());
        // Back on the menu, the about item stays highlighted.
        app.keys(-7);
        assertEquals(3, intOf(app.screen(), "selectorCompId"));
        app.close();
    }

    @Test
    public void gameModeCyclesFiveModesTogglesSoundAndStartsTheGameWithGameMusic()
    {
        App app = menu();
        app.keys(12);
        assertTitleCentred(app);
        // Modes run from 0 to 4 and wrap both ways: 21 from 0 gives 4, and 22 from 4 gives 0.
        app.keys(21);
        assertEquals(4, intOf(app.screen(), "gameMode"));
        app.keys(22);
        assertEquals(0, intOf(app.screen(), "gameMode"));
        for (int m = 1; m <= 5; m++)
        {
            // Item 4 steps the mode forward, wrapping after 4, and the mode text shown is text 8 +
            // mode.
            tap(app, 4);
            assertEquals(m % 5, intOf(app.screen(), "gameMode"));
            assertEquals(Resources.resTexts[0].getHashedString(8 + m % 5), App.field(app.screen(), "modeText"));
        }
        // Item 3 steps the mode back, here from 0 to 4.
        tap(app, 3);
        assertEquals(4, intOf(app.screen(), "gameMode"));
        // A touch that leaves the arrow or the mode strip before it ends is cancelled.
        for (int i : new int[] { 3, 2 })
        {
            Rectangle r = rect(app, i);
            app.canvas().pointerPressed(r.getCenterX(), r.getCenterY());
            app.canvas().pointerDragged(120, 300);
            app.canvas().pointerReleased(120, 300);
        }
        // The loop gets 120 ms to act on the released touches, and the mode must still be 4.
        app.run(120);
        assertEquals(4, intOf(app.screen(), "gameMode"));
        // Two steps forward give mode 1, whose description scrolls while 20 is held.
        app.keys(22, 22);
        app.hold(20, 200);
        assertTrue(intOf(app.screen(), "textOffsetY") > 0);
        // -6 turns the sound off and item 0 turns it back on, stopping and then restarting the
        // menu music.
        app.keys(-6);
        assertFalse(MainCanvas.soundManager.IsSoundOn());
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        tap(app, 0);
        assertEquals(Player.STARTED, music(Sounds.MUSIC_MENU));
        app.keys(-7);
        assertTrue(app.screen() instanceof ScreenMenu);
        // The mode screen opens again at mode 0, so two steps start mode 2. Starting the game
        // stops the menu music and starts the game music.
        app.keys(12, 22, 22, 12);
        assertTrue(app.screen() instanceof ScreenGame);
        assertEquals(2, intOf(app.screen(), "gameMode"));
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        assertEquals(Player.STARTED, music(Sounds.MUSIC_GAME));
        app.close();
    }

    @Test
    public void pausingStopsTheLoopAndTheMusicAndResumingRestartsBoth() throws Exception
    {
        App app = menu();
        app.keys(20, 12);
        // The loop thread is read before pausing. pause ends it within a second and stops the
        // music; resume starts a new thread and the music again.
        Thread loop = (Thread) App.field(app.canvas(), "loopThread");
        app.controller.pause();
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertEquals(Player.PREFETCHED, music(Sounds.MUSIC_MENU));
        app.controller.resume();
        assertNotSame(loop, App.field(app.canvas(), "loopThread"));
        assertEquals(Player.STARTED, music(Sounds.MUSIC_MENU));
        // Scrolling by a held key shows that the new loop runs.
        app.hold(20, 200);
        assertTrue(intOf(app.screen(), "textOffsetY") > 0);
        app.close();
    }

    /** English, then the logo and the splash skipped: the main menu. */
    private static App menu()
    {
        return App.launch().keys(12, 12, 12);
    }

    private static Rectangle rect(App app, int i)
    {
        return ((Rectangle[]) App.field(app.screen(), "rectItems"))[i];
    }

    private static void tap(App app, int i)
    {
        // Taps the centre of component i's rectangle.
        app.tap(rect(app, i).getCenterX(), rect(app, i).getCenterY());
    }

    /** Holds a finger on rectangle i for ms. */
    private static void press(App app, int i, long ms)
    {
        Rectangle r = rect(app, i);
        // The pointer stays down while the loop runs for ms, so a held arrow keeps scrolling.
        app.canvas().pointerPressed(r.getCenterX(), r.getCenterY());
        app.run(ms);
        app.canvas().pointerReleased(r.getCenterX(), r.getCenterY());
    }

    private static void androidKey(App app, int code)
    {
        // Down and up go through the activity's key dispatch, and then 120 ms of loop time lets
        // the screen act on them.
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        app.run(120);
    }

    private static int intOf(Object o, String name)
    {
        return (Integer) App.field(o, name);
    }

    private static void setOffset(App app, int y) throws Exception
    {
        // textOffsetY is written by reflection under the canvas lock, as GamePlayTest.set writes
        // the game.
        Field f = app.screen().getClass().getDeclaredField("textOffsetY");
        f.setAccessible(true);
        synchronized (app.canvas())
        {
            f.setInt(app.screen(), y);
        }
    }

    private static int music(int id)
    {
        return GamePlayTest.player(id).getState();
    }

    /** The soft-key sprite drawn at rectangle i shows frame. */
    private static void assertSoftKeyShows(App app, int i, int frame)
    {
        Rectangle r = rect(app, i);
        Bitmap strip = ((Image) App.field(Resources.resSprs[1], "image")).getBitmap();
        // Frames sit side by side in the sprite strip, each r.width wide, so frame f's middle
        // column is f × width + width / 2; for instance, width 20 and frame 8 give x 170. Row 2 of
        // that frame is compared with row 2 of the soft key on screen.
        assertEquals(strip.getPixel(frame * r.width + r.width / 2, 2), app.render().getPixel(r.getCenterX(), r.y + 2));
    }

    /** Every opaque pixel of image img shows on screen, with the image centred on (x, y). */
    private static void assertCentred(App app, int img, int x, int y)
    {
        Bitmap image = Resources.resImgs[img].getBitmap();
        Bitmap screen = app.render();
        // The top-left corner that centres the image on (x, y).
        int left = x - image.getWidth() / 2, top = y - image.getHeight() / 2;
        for (int i = 0; i < image.getWidth(); i++)
        {
            for (int j = 0; j < image.getHeight(); j++)
            {
                // Only fully opaque pixels are compared, since partly transparent ones blend with
                // whatever is under them.
                if (image.getPixel(i, j) >>> 24 == 0xFF)
                {
                    assertEquals(image.getPixel(i, j), screen.getPixel(left + i, top + j));
                }
            }
        }
    }

    /** The title, image 4, sits centred on the middle of the dialog's top edge. */
    private static void assertTitleCentred(App app)
    {
        Rectangle dialog = (Rectangle) App.field(app.screen(), "rectDialog");
        assertCentred(app, 4, dialog.getCenterX(), dialog.y);
    }

    private static String entry(App app, String lang, int n) throws Exception
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                app.activity.getAssets().open("lang/" + lang + "/0.txt"), StandardCharsets.UTF_8)))
        {
            // Skips n lines and returns the next one, so n = 2 gives the file's third line; a
            // literal backslash-n in it becomes a newline, matching the loaded texts.
            for (int i = 0; i < n; i++)
            {
                in.readLine();
            }
            return in.readLine().replace("\\n", "\n");
        }
    }
}
