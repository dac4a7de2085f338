/*
 * Shows eight flag images in a two-column, four-row grid and lets the user pick a language with
 * direction keys or by touch. beforeShow loads the images, builds the cell rectangles, resets the
 * choice to the first cell and places the yellow selector frame. afterHide frees the images.
 * Confirming a cell calls Resources.initLangDirs with that cell's code and replaces this screen
 * with a ScreenSplash. Touch input is turned into presses and releases of key code 12 through
 * mainCanvas, so the release reaches keyReleased like a real key.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenLanguage implements IScreen {
    private static final int selectorPadding = 0;

    /**
     * The two arrays are parallel by grid index: cell i shows image imgsForCompId[i] and selects
     * langCodes[i].
     */
    private static int[] imgsForCompId = {8, 9, 10, 11, 12, 13, 14, 15};
    private static String langCodes[] = {"en", "de", "fr", "it", "es", "pt", "ru", "cn"};

    private Rectangle rectItems[] = new Rectangle[imgsForCompId.length];
    private Rectangle rectSelector; // grafic rect for selector - img + padding

    /**
     * Cell index from 0 to 7, where column is id % 2 and row is id / 2.
     */
    private int selectedCompId;



    private MainCanvas mainCanvas;

    public ScreenLanguage(MainCanvas mainCanvas) {
        this.mainCanvas = mainCanvas;
    }

    public void beforeShow() {
        Resources.loadImages(new int[]{8, 9, 10, 11, 12, 13, 14, 15});
        calculatePositions();
        selectedCompId = 0;
        calculateSelectorPos();
    }

    public void afterHide() {
        Resources.freeImages(new int[]{8, 9, 10, 11, 12, 13, 14, 15});
    }

    public void beforeInteruption() {
    }

    public void afterInteruption() {
    }

    /**
     * Must run after the images are loaded, since it reads resImgs[8] and uses its size for every
     * cell. Leftover width is split into three equal gaps and leftover height into five. For
     * example, with WIDTH 240 and 80-pixel flags, spaceX = (240 - 160) / 3 = 26, so cell 3 (column
     * 1) gets x = 26 + (80 + 26) = 132.
     */
    private void calculatePositions() {
        int btnWidth = Resources.resImgs[8].getWidth();
        int btnHeight = Resources.resImgs[8].getHeight();

        int spaceX = (MainCanvas.WIDTH - 2 * btnWidth) / 3;
        int spaceY = (MainCanvas.HEIGHT - 4 * btnHeight) / 5;

        for (int i = 0; i < imgsForCompId.length; i++) {
            rectItems[i] = new Rectangle(spaceX + i % 2 * (btnWidth + spaceX), spaceY + i / 2 * (btnHeight + spaceY), btnWidth, btnHeight);
        }

        Image imgFlag = Resources.resImgs[8];
        rectSelector = new Rectangle(0, 0, selectorPadding + imgFlag.getWidth(), selectorPadding + imgFlag.getHeight());

    }

    /**
     * In touch mode the selector is neither moved here nor drawn by paint.
     */
    private void calculateSelectorPos() {
        if (!MainCanvas.touchActivated) {
            rectSelector.x = rectItems[selectedCompId].x + selectorPadding;
            rectSelector.y = rectItems[selectedCompId].y + selectorPadding;
        }
    }

    public void update(long lastRunLenght) {
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * Left moves only from the right column and right only from the left column. Up needs row > 0
     * and down needs row < 3, so from cell 6 down is ignored because 6 / 2 = 3.
     */
    public void keyReleased(int keyCode) {
        // actions: 1 up, 2 down, 3 left, 4 right, 5 select
        if (Keys.isActionGeneratedByKey(3, keyCode)) {
            if (selectedCompId % 2 == 1) {
                selectedCompId--;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(4, keyCode)) {
            if (selectedCompId % 2 == 0) {
                selectedCompId++;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(1, keyCode)) {
            if (selectedCompId / 2 > 0) {
                selectedCompId -= 2;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
            if (selectedCompId / 2 < (imgsForCompId.length / 2 - 1)) {
                selectedCompId += 2;
                calculateSelectorPos();
            }
        } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
            Resources.initLangDirs(langCodes[selectedCompId]);
            mainCanvas.changeLastActiveScreen(new ScreenSplash(mainCanvas));
        }

        mainCanvas.repaint();
    }

    public void paint(Graphics g) {
        // The whole screen is cleared to black before the flags are drawn, because nothing else
        // paints a background.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.setColor(0x000000);
        g.fillRect(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);

        for (int i = 0; i < imgsForCompId.length; i++) {
            g.drawImage(Resources.resImgs[imgsForCompId[i]], rectItems[i].x, rectItems[i].y, Graphics.TOP | Graphics.LEFT);
        }

        if (!MainCanvas.touchActivated) {
            g.setColor(0xffe700);
            g.drawRect(rectSelector.x, rectSelector.y, rectSelector.width, rectSelector.height);
            // The second, larger rectangle makes the frame two pixels thick, with the extra pixel
            // drawn outside the flag.
            g.drawRect(rectSelector.x - 1, rectSelector.y - 1, rectSelector.width + 2, rectSelector.height + 2);
        }
    }

    /**
     * Sets the selection straight to the touched cell without moving the selector, then presses
     * key 12 through the canvas.
     */
    public void pointerPressed(int x, int y) {
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                mainCanvas.keyPressed(12);
            }
        }
    }

    public void pointerDragged(int x, int y) {
        // Calls Keys directly rather than mainCanvas, so this screen's keyReleased is not run.
        // pointerReleased then forwards a release only if Keys still reports key 12 as pressed.
        if (!rectItems[selectedCompId].contains(x, y)) {
            // pointer left the item, release its key
            Keys.keyReleased(12);
        }
    }

    public void pointerReleased(int x, int y) {
        // release the pressed key
        if (Keys.isKeyPressed(12)) {
            mainCanvas.keyReleased(12);
        }
    }
}
