package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. MainCanvas calls beforeShow when it becomes active and afterHide when
 * another screen replaces it; all other calls go to the active screen only.
 */
public interface IScreen {
    void beforeShow();

    void afterHide();

    /**
     * The app is being paused.
     */
    void beforeInteruption();

    /**
     * The app has been resumed.
     */
    void afterInteruption();

    /**
     * Called once per frame with the milliseconds since the previous frame.
     */
    void update(long lastRunLenght);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);
}
