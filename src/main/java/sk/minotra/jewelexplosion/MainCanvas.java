package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.fx.SoundManager;
import sk.minotra.jewelexplosion.screen.IScreen;
import sk.minotra.jewelexplosion.screen.ScreenLanguage;
import sk.minotra.jewelexplosion.util.Keys;

/**
 * The game's only canvas. It runs the game loop and passes painting and input to the active
 * screen. The loop, painting and input all run while holding this object's lock, so they never
 * interleave.
 */
public class MainCanvas extends Canvas implements Runnable {
    /**
     * Length of one frame in milliseconds.
     */
    private static final int FRAME_TIME = 40;

    public static int WIDTH;
    public static int HEIGHT;

    /**
     * Set by the first touch; screens then stop drawing their key selectors.
     */
    public static boolean touchActivated = false;

    public static SoundManager soundManager;

    private IScreen activeScreen = null;

    /**
     * The running loop thread, or null while the loop is stopped. A thread that finds itself no
     * longer here ends.
     */
    private Thread loopThread = null;

    public MainCanvas() {
        setFullScreenMode(true);
        WIDTH = getWidth();
        HEIGHT = getHeight();

        soundManager = new SoundManager();
        soundManager.LoadPlayList(Sounds.GAME_MUSIC_FILES);
        SoundManager.LoadSfxList(Sounds.GAME_SOUND_FILES);
    }

    /**
     * Called on every start and resume. The first call shows the language screen. Each call
     * starts the game loop unless it already runs.
     */
    public synchronized void startGame() {
        if (activeScreen == null) {
            changeLastActiveScreen(new ScreenLanguage(this));
        }
        if (loopThread == null) {
            loopThread = new Thread(this, "game-loop");
            loopThread.start();
        }
    }

    /**
     * The old screen's afterHide runs before the new screen's beforeShow, so resources freed by
     * the old screen can be loaded again by the new one.
     */
    public synchronized void changeLastActiveScreen(IScreen screen) {
        if (activeScreen != null) {
            activeScreen.afterHide();
        }
        screen.beforeShow();
        activeScreen = screen;
    }

    /**
     * Game loop: each frame updates the active screen with the milliseconds since the previous
     * frame, then asks for a repaint, then sleeps for the rest of the frame.
     */
    public void run() {
        Thread self = Thread.currentThread();
        long lastFrame = System.currentTimeMillis() - FRAME_TIME;
        while (true) {
            long frameStart = System.currentTimeMillis();
            synchronized (this) {
                if (loopThread != self) {
                    return;
                }
                activeScreen.update(frameStart - lastFrame);
            }
            lastFrame = frameStart;
            repaint();

            long sleep = frameStart + FRAME_TIME - System.currentTimeMillis();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    // woken by hideNotify; the check above ends the loop
                }
            }
        }
    }

    /**
     * Clears to black first: the splash's logo stage paints only the logo, and the view keeps the
     * last frame, so the language screen would show around it.
     */
    public synchronized void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        activeScreen.paint(g);
    }

    /**
     * Keys records the key before the screen sees it.
     */
    public synchronized void keyPressed(int keyCode) {
        Keys.keyPressed(keyCode);
        activeScreen.keyPressed(keyCode);
    }

    /**
     * The screen sees the release while Keys still reports the key as held.
     */
    public synchronized void keyReleased(int keyCode) {
        activeScreen.keyReleased(keyCode);
        Keys.keyReleased(keyCode);
    }

    public synchronized void pointerPressed(int x, int y) {
        touchActivated = true;
        activeScreen.pointerPressed(x, y);
    }

    public synchronized void pointerDragged(int x, int y) {
        activeScreen.pointerDragged(x, y);
    }

    public synchronized void pointerReleased(int x, int y) {
        activeScreen.pointerReleased(x, y);
    }

    /**
     * The app is paused: the screen is told, the music pauses and the game loop stops.
     */
    public synchronized void hideNotify() {
        activeScreen.beforeInteruption();
        soundManager.pauseAll();
        if (loopThread != null) {
            loopThread.interrupt();
            loopThread = null;
        }
    }

    /**
     * The app is resumed; startGame then restarts the loop.
     */
    public synchronized void showNotify() {
        activeScreen.afterInteruption();
    }
}
