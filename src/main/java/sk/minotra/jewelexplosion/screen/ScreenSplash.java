/*
 * Shows a logo image and then a splash image, each for a fixed time or until the player skips it,
 * then opens the menu screen with menu music. beforeShow starts in logo mode with image 1 loaded
 * and sound on; update counts down modeDelay, and nextMode moves to the next stage, freeing the
 * previous image and loading the next. In the music-question mode, the two soft keys, or taps on
 * either half of the screen, set the music choice. Taps are turned into key codes for the canvas
 * so they reach keyReleased the same way keys do.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Settings;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.util.Keys;

public class ScreenSplash implements IScreen {

    private static final int MODE_ENABLE_MUSIC_QUESTION = 0;
    private static final int MODE_COMPANY_LOGO = 1;
    private static final int MODE_SPLASH = 2;
    /**
     * Stage duration, counted down by the value passed to update.
     */
    private static final int MODE_TIME = 3000;
    /**
     * One of the MODE_ constants; it selects what update counts down, what paint draws and how
     * keys act.
     */
    private int mode;
    private long modeDelay;
    private MainCanvas mainCanvas;

    public ScreenSplash(MainCanvas _mainCanvas) {
        mainCanvas = _mainCanvas;
    }

    public void beforeShow() {
        Resources.loadImage(1);
        modeDelay = MODE_TIME;
        mode = MODE_COMPANY_LOGO;
        MainCanvas.soundManager.SetSoundOn(true);//enable music in Splash
        Resources.loadText(0);
    }

    public void afterHide() {


    }

    public void beforeInteruption() {
    }

    public void afterInteruption() {
    }

    /**
     * Only the two timed stages count down. A stage advances on the first update after modeDelay
     * reaches zero or below: with 3000 and steps of 40, it hits 0 after 75 updates and switches on
     * the 76th.
     */
    public void update(long lastRunLenght) {
        switch (mode) {
            case MODE_COMPANY_LOGO:
            case MODE_SPLASH:
                if (modeDelay > 0) {
                    modeDelay -= lastRunLenght;
                } else {
                    nextMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each step repaints and then calls serviceRepaints so the new stage appears at once. An image
     * is freed when its stage ends, so only one stage image is held at a time. The last step
     * starts the menu music if sound is on and hands over to ScreenMenu.
     */
    private void nextMode() {
        switch (mode) {
            case MODE_ENABLE_MUSIC_QUESTION:
                Resources.loadImage(1);
                modeDelay = MODE_TIME;
                mode = MODE_COMPANY_LOGO;
                mainCanvas.repaint();
                mainCanvas.serviceRepaints();
                break;
            case MODE_COMPANY_LOGO:
                Resources.freeImage(1);
                Resources.loadImage(0);
                modeDelay = MODE_TIME;
                mode = MODE_SPLASH;
                mainCanvas.repaint();
                mainCanvas.serviceRepaints();
                break;
            case MODE_SPLASH:
                Resources.freeImage(0);
                if (MainCanvas.soundManager.IsSoundOn()) {
                    MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                }
                mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
                mainCanvas.repaint();
                mainCanvas.serviceRepaints();
                break;
        }
    }

    /**
     * Question mode draws texts 5, 6 and 7 from text resource 0, one centred and the other two in
     * the bottom-left and bottom-right corners.
     */
    public void paint(Graphics g) {
        switch (mode) {
            case MODE_ENABLE_MUSIC_QUESTION:
                g.setColor(0xFFFFFF);
                g.setFont(Font.getDefaultFont());
                g.drawString(Resources.resTexts[0].getHashedString(5), mainCanvas.WIDTH / 2, mainCanvas.HEIGHT / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString(Resources.resTexts[0].getHashedString(6), 0, mainCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString(Resources.resTexts[0].getHashedString(7), mainCanvas.WIDTH, mainCanvas.HEIGHT, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case MODE_COMPANY_LOGO:
                g.drawImage(Resources.resImgs[1], mainCanvas.WIDTH / 2, mainCanvas.HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
                break;
            case MODE_SPLASH:
                g.drawImage(Resources.resImgs[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * In question mode, the left soft key turns music on and the right one turns it off, in both
     * Settings and the sound manager, before moving on. In the timed stages, action 5 skips the
     * current stage.
     */
    public void keyReleased(int keyCode) {
        switch (mode) {
            case MODE_ENABLE_MUSIC_QUESTION:
                if (Keys.isFKLeftCode(keyCode)) {
                    Settings.musicOn = true;
                    MainCanvas.soundManager.SetSoundOn(true);
                    nextMode();
                } else if (Keys.isFKRightCode(keyCode)) {
                    Settings.musicOn = false;
                    MainCanvas.soundManager.SetSoundOn(false);
                    nextMode();
                }
                break;
            case MODE_COMPANY_LOGO:
            case MODE_SPLASH:
                if (Keys.isActionGeneratedByKey(5, keyCode)) {
                    nextMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In question mode, a tap on the left half sends code -6 and one on the right half sends -7;
     * in the timed stages, any tap sends 12.
     */
    public void pointerPressed(int x, int y) {
        switch (mode) {
            case MODE_ENABLE_MUSIC_QUESTION:
                if (x < mainCanvas.WIDTH / 2) {
                    mainCanvas.keyPressed(-6);
                } else {
                    mainCanvas.keyPressed(-7);
                }
                break;
            case MODE_SPLASH:
            case MODE_COMPANY_LOGO:
                mainCanvas.keyPressed(12);
                break;
            default:
                break;
        }
    }

    /**
     * In the timed stages, the release is forwarded only while code 12 is still pressed.
     */
    public void pointerReleased(int x, int y) {
        switch (mode) {
            case MODE_ENABLE_MUSIC_QUESTION:
                if (x < mainCanvas.WIDTH / 2) {
                    mainCanvas.keyReleased(-6);
                } else {
                    mainCanvas.keyReleased(-7);
                }
                break;
            case MODE_SPLASH:
            case MODE_COMPANY_LOGO:
                if (Keys.isKeyPressed(12)) {
                    mainCanvas.keyReleased(12);
                }
                break;
            default:
                break;
        }
    }

    public void pointerDragged(int x, int y) {
    }
}
