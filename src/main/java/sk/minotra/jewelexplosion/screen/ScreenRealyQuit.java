/*
 * Quit confirmation drawn over the menu background. It shows a dialog band with a title and text
 * entry 2 of text resource 0, using either the system font or bitmap font 0 depending on
 * Resources.sysFont. The left soft key calls X.quitApp. The right soft key returns to a new
 * ScreenMenu with the highlight the menu passed in. Touches on the two corner rectangles are fed
 * to mainCanvas as presses of -6 and -7, and the releases are routed back the same way as in the
 * menu.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.X;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenRealyQuit implements IScreen {
    private static final int COMP_ID_YES = 0;
    private static final int COMP_ID_NO = 1;
    private static final int TOTAL_COMP_IDS = 2;
    /**
     * Menu highlight received from ScreenMenu and handed back unchanged on the right soft key.
     */
    private int selectedComMenuId;

    private Rectangle rectDialog;
    private Rectangle rectItems[] = new Rectangle[TOTAL_COMP_IDS];

    /**
     * Index of the last touched soft-key rectangle; it stays 0 until a touch lands.
     */
    private int selectedCompId;

    private MainCanvas mainCanvas;

    public ScreenRealyQuit(MainCanvas mainCanvas, int selectedItem) {
        this.mainCanvas = mainCanvas;
        this.selectedComMenuId = selectedItem;
    }

    /**
     * The bitmap font is loaded only when the system font is not used, because paintDialogItems
     * reads resGFonts[0] only in that case.
     */
    public void beforeShow() {
        Resources.loadImages(new int[]{2, 3, 4});
        Resources.loadSprites(new int[]{1});
        calculatePositions();
        Resources.loadText(0);
        if (!Resources.sysFont) {
            Resources.loadGFont(0);
        }
    }

    public void afterHide() {
        Resources.freeImages(new int[]{2, 3, 4});
        Resources.freeSprites(new int[]{1});
        Resources.freeGFont(0);
    }

    public void beforeInteruption() {
    }

    public void afterInteruption() {
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    /**
     * Uses the same dialog formulas as ScreenMenu, so the band appears in the same place as the
     * menu's.
     */
    private void calculatePositions() {
        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();

        int dialogX = fkWidth;
        int dialogY = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[3].getHeight() >> 1);
        int dialogWidth = MainCanvas.WIDTH - (dialogX << 1);
        int dialogHeight = Resources.resImgs[3].getHeight();
        rectDialog = new Rectangle(dialogX, dialogY, dialogWidth, dialogHeight);

        rectItems[COMP_ID_YES] = new Rectangle(0, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_NO] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
    }

    public void update(long lastRunLenght) {
    }

    public void paint(Graphics g) {
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDialog(g);
        paintFK(g);
    }

    public void paintDialog(Graphics g) {
        //paint dialog background - the image repeated along the width
        for (int i = rectDialog.x; i < rectDialog.getRight(); i++) {
            g.drawImage(Resources.resImgs[3], i, rectDialog.y, Graphics.TOP | Graphics.LEFT);
        }

        g.setColor(0xffff00);
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight() - 1, rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight() - 1, rectDialog.getBottom());
        g.setColor(0x000000);


        //paint Dialog title
        Image imgTitle = Resources.resImgs[4];
        g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER);

        paintDialogItems(g);
    }

    public void paintDialogItems(Graphics g) {
        // With the system font, the text's top is raised by half the font height so a single line
        // is centered on the screen's middle.
        if (Resources.sysFont) {
            g.setFont(Font.getDefaultFont());
            g.setColor(0xD2C61C);
            g.drawString(Resources.resTexts[0].getHashedString(2), MainCanvas.WIDTH >> 1, (MainCanvas.HEIGHT >> 1) - (Font.getDefaultFont().getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
            g.setColor(0x000000);
        } else {
            GFont font = Resources.resGFonts[0];
            String text = Resources.resTexts[0].getHashedString(2);
            font.drawString(g, text.toCharArray(), MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, 96);
        }

    }

    public void paintFK(Graphics g) {
        Sprite sprFK = Resources.resSprs[1];
        // Frames 3 and 4 of the soft-key sprite are used for the yes and no keys.
        sprFK.setFrame(3);
        sprFK.setPosition(rectItems[COMP_ID_YES].x, rectItems[COMP_ID_YES].y);
        sprFK.paint(g);
        sprFK.setFrame(4);
        sprFK.setPosition(rectItems[COMP_ID_NO].x, rectItems[COMP_ID_NO].y);
        sprFK.paint(g);
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * Left quits the application and right rebuilds the menu with its old highlight. Other keys do
     * nothing but still cause a repaint.
     */
    public void keyReleased(int keyCode) {
        if (Keys.isFKLeftCode(keyCode)) {
            X.quitApp();
        } else if (Keys.isFKRightCode(keyCode)) {
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, selectedComMenuId));
        }
        mainCanvas.repaint();
    }

    public void pointerPressed(int x, int y) {
        // A touch outside both rectangles presses nothing and leaves selectedCompId unchanged.
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_YES:
                        mainCanvas.keyPressed(-6);
                        break;
                    case COMP_ID_NO:
                        mainCanvas.keyPressed(-7);
                        break;
                    default:
                        mainCanvas.keyPressed(12);
                        break;
                }
                break;
            }
        }
    }

    public void pointerDragged(int x, int y) {
        // Unlike the menu, after cancelling the held key this calls pointerPressed again. Sliding
        // from one soft key onto the other therefore presses the new one, and sliding onto empty
        // space leaves nothing pressed.
        if (!rectItems[selectedCompId].contains(x, y)) {
            // pointer left the item, release its key
            switch (selectedCompId) {
                case COMP_ID_YES:
                    Keys.keyReleased(-6);
                    break;
                case COMP_ID_NO:
                    Keys.keyReleased(-7);
                    break;

                default:
                    Keys.keyReleased(12);
                    break;
            }
            pointerPressed(x, y);
        }
    }

    public void pointerReleased(int x, int y) {
        // release the pressed key
        switch (selectedCompId) {
            case COMP_ID_YES:
                if (Keys.isKeyPressed(-6)) {
                    mainCanvas.keyReleased(-6);
                }
                break;
            case COMP_ID_NO:
                if (Keys.isKeyPressed(-7)) {
                    mainCanvas.keyReleased(-7);
                }
                break;

            default:
                if (Keys.isKeyPressed(12)) {
                    mainCanvas.keyReleased(12);
                }
                break;
        }
    }
}
