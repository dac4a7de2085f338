/*
 * Main menu: four stacked buttons (play, instructions, score, about) inside a horizontal dialog
 * band, plus two bottom-corner soft keys. The left soft key toggles sound and the right one opens
 * the quit dialog. selectedCompId records which of the six components the last key or touch
 * targeted, and selectorCompId records which dialog button is highlighted. Key releases drive both
 * navigation and screen changes. Touches are fed to mainCanvas as presses of -6, -7 or 12, and
 * pointerReleased forwards the matching release only if that key is still held, so keyReleased
 * stays the single place where actions happen.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.X;
import sk.minotra.jewelexplosion.graphics.Rendering2D;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenMenu implements IScreen {
    /**
     * These values index rectItems: 0 to 3 are the dialog buttons and 4 and 5 are the left and
     * right soft keys.
     */
    public static final int COMP_ID_PLAY = 0;
    public static final int COMP_ID_INSTRUCTIONS = 1;
    public static final int COMP_ID_SCORE = 2;
    public static final int COMP_ID_ABOUT = 3;
    private static final int COMP_ID_SETTINGS = 4;
    private static final int COMP_ID_QUIT = 5;
    private static final int TOTAL_COMP_IDS = 6;

    private Rectangle rectDialog;
    private Rectangle rectItems[] = new Rectangle[TOTAL_COMP_IDS];

    private MainCanvas mainCanvas;

    private int selectedCompId;
    private int selectorCompId;

    /**
     * selectedItem sets both indices, which lets ScreenRealyQuit hand back the highlight the menu
     * had when it opened.
     */
    public ScreenMenu(MainCanvas mainCanvas, int selectedItem) {
        this.mainCanvas = mainCanvas;
        this.selectedCompId = selectedItem;
        selectorCompId = selectedItem;
    }

    public void beforeShow() {
        Resources.loadImages(new int[]{2, 3, 4, 5});
        Resources.loadSprites(new int[]{0, 1});
        calculatePositions();
    }

    public void afterHide() {
        Resources.freeImages(new int[]{2, 3, 4, 5});
        Resources.freeSprites(new int[]{0, 1});
    }

    public void beforeInteruption() {
    }

    /**
     * Restarts the menu music when sound is enabled.
     */
    public void afterInteruption() {
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    /**
     * The dialog is inset on each side by the soft-key width and centered vertically using the
     * height of image 3. Button gaps are btnHeight / 16. For example, with HEIGHT 320 and 32-pixel
     * buttons the gap is 2 and (2 >> 2) * 3 = 0, so the first button sits at y = 160 - 64 = 96 and
     * the next ones at 130, 164 and 198.
     */
    private void calculatePositions() {
        int btnWidth = Resources.resSprs[0].getWidth();
        int btnHeight = Resources.resSprs[0].getHeight();
        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();

        int dialogX = fkWidth;
        int dialogY = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[3].getHeight() >> 1);
        int dialogWidth = MainCanvas.WIDTH - (dialogX << 1);
        int dialogHeight = Resources.resImgs[3].getHeight();
        rectDialog = new Rectangle(dialogX, dialogY, dialogWidth, dialogHeight);

        int itemSpaceY = (btnHeight >> 4);
        int itemPosX = (MainCanvas.WIDTH >> 1) - (btnWidth >> 1);
        int itemPosY = (MainCanvas.HEIGHT >> 1) - (btnHeight << 1) - (itemSpaceY >> 2) * 3;

        rectItems[COMP_ID_PLAY] = new Rectangle(itemPosX, itemPosY, btnWidth, btnHeight);
        itemPosY += itemSpaceY + btnHeight;
        rectItems[COMP_ID_INSTRUCTIONS] = new Rectangle(itemPosX, itemPosY, btnWidth, btnHeight);
        itemPosY += itemSpaceY + btnHeight;
        rectItems[COMP_ID_SCORE] = new Rectangle(itemPosX, itemPosY, btnWidth, btnHeight);
        itemPosY += itemSpaceY + btnHeight;
        rectItems[COMP_ID_ABOUT] = new Rectangle(itemPosX, itemPosY, btnWidth, btnHeight);

        // The two soft keys sit flush in the bottom-left and bottom-right corners, sized to a
        // frame of sprite 1.
        rectItems[COMP_ID_SETTINGS] = new Rectangle(0, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_QUIT] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
    }

    public void update(long lastRunLenght) {
    }

    public void paint(Graphics g) {
        // The background image at the origin is the only thing drawn over the previous frame, so
        // it has to cover the screen.
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDialog(g);
        paintFK(g);
    }

    private void paintDialog(Graphics g) {
        //paint dialog background
        Rendering2D.paintImageFromSkin1H(g, Resources.resImgs[3], rectDialog);

        // Yellow lines mark the top and bottom edges of the band; the color is reset to black
        // afterwards.
        g.setColor(0xffff00);
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight() - 1, rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight() - 1, rectDialog.getBottom());
        g.setColor(0x000000);


        //paint Dialog title
        Image imgTitle = Resources.resImgs[4];
        // The title is centered on the band's top edge, so it straddles the yellow line.
        g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER);

        paintDialogItems(g);
    }

    private void paintDialogItems(Graphics g) {
        //paint dialog items
        Sprite sprBtns = Resources.resSprs[0];

        // Button k uses frame 2k normally and 2k + 1 when it is highlighted. For example, with
        // selectorCompId 2 the score button shows frame 5.
        sprBtns.setFrame(((selectorCompId == COMP_ID_PLAY) ? 1 : 0) + 0);
        sprBtns.setPosition(rectItems[COMP_ID_PLAY].x, rectItems[COMP_ID_PLAY].y);
        sprBtns.paint(g);
        sprBtns.setFrame(((selectorCompId == COMP_ID_INSTRUCTIONS) ? 1 : 0) + 2);
        sprBtns.setPosition(rectItems[COMP_ID_INSTRUCTIONS].x, rectItems[COMP_ID_INSTRUCTIONS].y);
        sprBtns.paint(g);
        sprBtns.setFrame(((selectorCompId == COMP_ID_SCORE) ? 1 : 0) + 4);
        sprBtns.setPosition(rectItems[COMP_ID_SCORE].x, rectItems[COMP_ID_SCORE].y);
        sprBtns.paint(g);
        sprBtns.setFrame(((selectorCompId == COMP_ID_ABOUT) ? 1 : 0) + 6);
        sprBtns.setPosition(rectItems[COMP_ID_ABOUT].x, rectItems[COMP_ID_ABOUT].y);
        sprBtns.paint(g);

        g.drawImage(Resources.resImgs[5], rectItems[selectorCompId].getCenterX(), rectItems[selectorCompId].getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
    }

    private void paintFK(Graphics g) {
        Sprite sprFK = Resources.resSprs[1];
        // The left soft key shows frame 7 while sound is on and frame 8 while it is off; the quit
        // key always shows frame 1.
        sprFK.setFrame(MainCanvas.soundManager.IsSoundOn() ? 7 : 8);
        sprFK.setPosition(rectItems[COMP_ID_SETTINGS].x, rectItems[COMP_ID_SETTINGS].y);
        sprFK.paint(g);
        sprFK.setFrame(1);
        sprFK.setPosition(rectItems[COMP_ID_QUIT].x, rectItems[COMP_ID_QUIT].y);
        sprFK.paint(g);
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * Soft keys are checked first, whatever is selected. The left one flips the sound setting and
     * stops or starts the music to match. The right one passes selectorCompId to the quit dialog
     * so it can be restored later.
     */
    public void keyReleased(int keyCode) {
        if (Keys.isFKLeftCode(keyCode)) {
            if (MainCanvas.soundManager.IsSoundOn()) {
                MainCanvas.soundManager.SetSoundOn(false);
                MainCanvas.soundManager.Stop();
            } else {
                MainCanvas.soundManager.SetSoundOn(true);
                MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
            }
        } else if (Keys.isFKRightCode(keyCode)) {
            mainCanvas.changeLastActiveScreen(new ScreenRealyQuit(mainCanvas, selectorCompId));
        } else {
            // actions: 1 up, 2 down, 5 select
            switch (selectedCompId) {
                case COMP_ID_PLAY:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectedCompId = COMP_ID_ABOUT;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectedCompId = COMP_ID_INSTRUCTIONS;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        mainCanvas.changeLastActiveScreen(new ScreenGameMode(mainCanvas, 0));
                    }
                    break;
                case COMP_ID_INSTRUCTIONS:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectedCompId = COMP_ID_PLAY;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectedCompId = COMP_ID_SCORE;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        mainCanvas.changeLastActiveScreen(new ScreenInstructions(mainCanvas));
                    }
                    break;
                case COMP_ID_SCORE:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectedCompId = COMP_ID_INSTRUCTIONS;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectedCompId = COMP_ID_ABOUT;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        mainCanvas.changeLastActiveScreen(new ScreenScore(mainCanvas, 1));
                    }
                    break;
                case COMP_ID_ABOUT:
                    if (Keys.isActionGeneratedByKey(1, keyCode)) {
                        selectedCompId = COMP_ID_SCORE;
                    } else if (Keys.isActionGeneratedByKey(2, keyCode)) {
                        selectedCompId = COMP_ID_PLAY;
                    } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
                        mainCanvas.changeLastActiveScreen(new ScreenAbout(mainCanvas));
                    }
                    break;
                default:
                    break;
            }
            // Only dialog-button ids are copied to the highlight, so a soft-key touch leaves the
            // highlight where it was.
            if (selectedCompId <= COMP_ID_ABOUT) selectorCompId = selectedCompId; // selector follows a new button selection
        }
        mainCanvas.repaint();
    }

    /**
     * The first rectangle that contains the point wins. A dialog button also moves the highlight
     * and repaints at once, so the button looks pressed before the release arrives.
     */
    public void pointerPressed(int x, int y) {
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_SETTINGS:
                        mainCanvas.keyPressed(-6);
                        break;
                    case COMP_ID_QUIT:
                        mainCanvas.keyPressed(-7);
                        break;
                    default:
                        selectorCompId = i;
                        mainCanvas.keyPressed(12);
                        mainCanvas.repaint();
                        break;
                }
                break;
            }
        }
    }

    public void pointerDragged(int x, int y) {
        // The release goes straight to Keys, bypassing this screen's keyReleased, so dragging off
        // a component cancels its action. The key code must match the one pressed in
        // pointerPressed for the same id.
        if (!rectItems[selectedCompId].contains(x, y)) {
            // pointer left the item, release its key
            switch (selectedCompId) {
                case COMP_ID_SETTINGS:
                    Keys.keyReleased(-6);
                    break;
                case COMP_ID_QUIT:
                    Keys.keyReleased(-7);
                    break;
                default:
                    Keys.keyReleased(12);
                    break;
            }
        }
    }

    public void pointerReleased(int x, int y) {
        // release the pressed key
        switch (selectedCompId) {
            case COMP_ID_SETTINGS:
                if (Keys.isKeyPressed(-6)) {
                    mainCanvas.keyReleased(-6);
                }
                break;
            case COMP_ID_QUIT:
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
