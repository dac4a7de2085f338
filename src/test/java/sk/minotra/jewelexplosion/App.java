package sk.minotra.jewelexplosion;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import inlogic.android.app.InlogicMidletActivity;
import sk.minotra.jewelexplosion.powV2.PowV2LocalScores;
import sk.minotra.jewelexplosion.screen.IScreen;

/**
 * Starts the manifest's launcher activity under Robolectric and drives the game as a player does.
 * Robolectric keeps static fields between tests, so launch first clears those that a new process
 * would start without.
 */
public class App
{
    public final ActivityController<InlogicMidletActivity> controller;
    public final InlogicMidletActivity activity;

    private App()
    {
        X.mainCanvas = null;
        MainCanvas.touchActivated = false;
        RMSObjects.localScores = new PowV2LocalScores();
        RMSObjects.game = new Game();
        Arrays.fill(RMSObjects.rmsConnects, null);
        Resources.initLangDirs("en");
        controller = Robolectric.buildActivity(InlogicMidletActivity.class).setup();
        activity = controller.get();
    }

    public static App launch()
    {
        return new App();
    }

    public MainCanvas canvas()
    {
        return X.mainCanvas;
    }

    public IScreen screen()
    {
        return (IScreen) field(canvas(), "activeScreen");
    }

    /** Presses and releases each key code, with a few frames of the game loop after each. */
    public App keys(int... codes)
    {
        for (int code : codes)
        {
            canvas().keyPressed(code);
            canvas().keyReleased(code);
            run(120);
        }
        return this;
    }

    /** Holds a key down while the game loop runs for ms. */
    public App hold(int code, long ms)
    {
        canvas().keyPressed(code);
        run(ms);
        canvas().keyReleased(code);
        return this;
    }

    public App tap(int x, int y)
    {
        canvas().pointerPressed(x, y);
        canvas().pointerReleased(x, y);
        run(120);
        return this;
    }

    /** Lets the game loop thread run for ms, and the UI thread handle what it posted. */
    public App run(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Paints the active screen into a bitmap of canvas size. */
    public Bitmap render()
    {
        Bitmap bmp = Bitmap.createBitmap(MainCanvas.WIDTH, MainCanvas.HEIGHT, Bitmap.Config.ARGB_8888);
        canvas().paint(new Graphics(new android.graphics.Canvas(bmp)));
        return bmp;
    }

    /** Pauses and destroys the activity, which stops the game loop. */
    public void close()
    {
        if (!activity.isFinishing())
        {
            controller.pause();
        }
        controller.stop().destroy();
    }

    public static Object field(Object o, String name)
    {
        try
        {
            Class<?> c = o.getClass();
            while (true)
            {
                try
                {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                }
                catch (NoSuchFieldException e)
                {
                    c = c.getSuperclass();
                    if (c == null)
                    {
                        throw e;
                    }
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }
}
