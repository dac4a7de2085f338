/*
 * Lets the player enter a name for a newly reached score using a letter carousel, then stores the
 * score. beforeShow loads the graphics, computes all hit rectangles once via calculatePositions,
 * and fills in the name last stored with the local scores; paint and the pointer handlers then
 * share those rectangles. Held left/right actions move the carousel through keyPressed and the
 * throttled update loop. keyReleased then commits: it appends the selected letter, deletes the
 * last one, or saves through addScoreToTable and switches to the score table. Pointer taps become
 * key codes sent to the canvas, so touch input follows the same key path.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenScoreAdd implements IScreen {

    /**
     * Component ids serve both as indices into rectItems and as the selectedCompId values the
     * pointer handlers switch on; TOTAL_COMP_IDS sizes the array.
     */
    private static final int COMP_ID_SUBMIT = 0;
    private static final int COMP_ID_SCROLL_LEFT = 1;
    private static final int COMP_ID_SCROLL_RIGHT = 2;
    private static final int COMP_ID_CHAR_OK = 3;
    private static final int COMP_ID_CLEAR = 4;
    private static final int COMP_ID_TEXTEDIT = 5;
    private static final int TOTAL_COMP_IDS = 6;
    private MainCanvas mainCanvas;
    private int scoreValue;
    private int gameType;
    private String userName;
    /**
     * Index into INPUT_CHARS, kept within 0..25 by onUpdateActions so that paint and the append in
     * onKeyActions can index without further checks.
     */
    private int selectedChar;
    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    /**
     * Id of the last rectangle hit by pointerPressed; pointerDragged and pointerReleased act on
     * it, and it stays 0 (submit) until the first tap.
     */
    private int selectedCompId;
    private Rectangle rectDialog;
    private static final int space = 10;
    private static final int textEditHeight = 20;
    private static final int textEditMarginLeft = 20;
    /**
     * Frame counter for key auto-repeat: update fires onUpdateActions when it reaches a positive
     * multiple of MOVE_CHARS_PAUSE_LENGTH, and keyPressed sets it negative to add an initial
     * delay.
     */
    private int moveCharsPause = 0;
    private static final int MOVE_CHARS_PAUSE_LENGTH = 5;
    /**
     * Cap on the name length; appends beyond it are ignored.
     */
    private static final int MAX_INPUT_LENGHT = 8;
    private static final char[] INPUT_CHARS = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    public ScreenScoreAdd(MainCanvas _mainCanvas, int _gameType, int _scoreValue) {
        mainCanvas = _mainCanvas;
        scoreValue = _scoreValue;
        gameType = _gameType;
    }

    /**
     * Resources must be loaded before calculatePositions, which reads sprite and image sizes. The
     * name is read from record store 0 only after load, so the box starts with the name last saved
     * by addScoreToTable.
     */
    public void beforeShow() {
        Resources.loadImages(new int[]{2, 3, 4});
        Resources.loadSprites(new int[]{1, 21});
        Resources.loadGFont(0);
        if (!Resources.sysFont) {
            Resources.loadGFont(0);
        }
        calculatePositions();
        selectedChar = 0;

        RMSObjects.createRMSConnect(0);
        RMSObjects.rmsConnects[0].load();
        userName = RMSObjects.localScores.userName;
        System.out.println(userName);
    }

    /**
     * Frees the same image, sprite and font ids that beforeShow loaded.
     */
    public void afterHide() {
        Resources.freeImages(new int[]{2, 3, 4});
        Resources.freeSprites(new int[]{1, 21});
        Resources.freeGFont(0);
    }

    public void beforeInteruption() {
    }

    /**
     * Restarts the menu music after an interruption, but only when sound is enabled.
     */
    public void afterInteruption() {
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    /**
     * Submit and clear sit in the bottom corners at the size of sprite 1. The dialog spans the
     * width minus one button width on each side, is half as tall as image 3, and is centred
     * vertically: with HEIGHT 320 and an image 120 high, the top is 160 - 30 = 130 and the height
     * 60, so its centre lands at 160. The text box ends 10 px above that centre and the arrow and
     * letter row starts 10 px below it, inset 20 px from the dialog sides, with the letter box
     * centred.
     */
    private void calculatePositions() {
        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();


        rectItems[COMP_ID_SUBMIT] = new Rectangle(0, mainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_CLEAR] = new Rectangle(mainCanvas.WIDTH - fkWidth, mainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);

        int marginTop = (mainCanvas.HEIGHT >> 1) - (Resources.resImgs[3].getHeight() >> 2);
        rectDialog = new Rectangle(fkWidth, marginTop, mainCanvas.WIDTH - (fkWidth << 1), Resources.resImgs[3].getHeight() >> 1);
        rectItems[COMP_ID_TEXTEDIT] = new Rectangle(rectDialog.x + textEditMarginLeft, rectDialog.getCenterY() - textEditHeight - space, rectDialog.width - (textEditMarginLeft << 1), textEditHeight);
        int scrollBtnWidth = Resources.resSprs[21].getWidth();
        int scrollBtnHeight = Resources.resSprs[21].getHeight();
        int dialogCenterY = rectDialog.getCenterY() + space;
        rectItems[COMP_ID_SCROLL_LEFT] = new Rectangle(rectDialog.x + textEditMarginLeft, dialogCenterY, scrollBtnWidth, scrollBtnHeight);
        rectItems[COMP_ID_SCROLL_RIGHT] = new Rectangle(rectDialog.getRight() - textEditMarginLeft - scrollBtnWidth, dialogCenterY, scrollBtnWidth, scrollBtnHeight);
        rectItems[COMP_ID_CHAR_OK] = new Rectangle(rectDialog.getCenterX() - scrollBtnWidth / 2, dialogCenterY, scrollBtnWidth, scrollBtnHeight);
    }

    /**
     * Called every frame; runs the carousel step every fifth tick. After keyPressed sets the
     * counter to -10, it passes -5 and 0, which are multiples of 5 but fail the positive check. So
     * the first repeat comes 15 ticks later, and further ones every 5 ticks.
     */
    public void update(long lastRunLenght) {
        moveCharsPause++;
        if (moveCharsPause % MOVE_CHARS_PAUSE_LENGTH == 0 && moveCharsPause > 0) {
            onUpdateActions();
            moveCharsPause = 0;
            mainCanvas.repaint();
        }
    }

    /**
     * Actions 3 and 4 step the selection down or up by one, clamping at the ends instead of
     * wrapping.
     */
    private void onUpdateActions() {
        if (Keys.isActionPressed(3)) {
            selectedChar--;
            if (selectedChar < 0) {
                selectedChar = 0;
            }
        }
        if (Keys.isActionPressed(4)) {
            selectedChar++;
            if (selectedChar > INPUT_CHARS.length - 1) {
                selectedChar = INPUT_CHARS.length - 1;
            }
        }
    }

    /**
     * Runs on key release. The left soft key or a pressed -9999 saves and leaves; the right soft
     * key or a pressed 18 removes the last letter and does nothing on an empty name; action 5
     * appends the selected letter while the name is shorter than 8. The branches are exclusive, so
     * one release does one thing.
     */
    private void onKeyActions(int keyCode) {
        if (Keys.isFKLeftCode(keyCode) || Keys.isKeyPressed(-9999)) {
            addScoreToTable();
            mainCanvas.changeLastActiveScreen(new ScreenScore(mainCanvas, gameType));
        } else if (Keys.isFKRightCode(keyCode) || Keys.isKeyPressed(18)) {
            int inputTextLength = userName.length();
            if (inputTextLength > 0) {
                userName = userName.substring(0, inputTextLength - 1);
            }
        } else if (Keys.isActionGeneratedByKey(5, keyCode)) {
            if (userName.length() < MAX_INPUT_LENGHT) {
                userName += INPUT_CHARS[selectedChar];
            }
        }
    }

    /**
     * Builds the entry for this game type and score under the typed name, with position 0, and
     * inserts it into the local table with true as the second argument. The name is also stored as
     * the default for the next visit. The record store is created if it does not exist yet, before
     * save is called.
     */
    private void addScoreToTable() {
        PowV2ScoreItem scoreItem = new PowV2ScoreItem();
        scoreItem.powGameId = gameType;
        scoreItem.scorePos = 0;
        scoreItem.scoreValue = scoreValue;
        scoreItem.userName = userName;
        RMSObjects.localScores.userName = userName;
        RMSObjects.localScores.insertScoreItem(scoreItem, true);
        if (!RMSObjects.rmsConnects[0].isExist()) {
            RMSObjects.rmsConnects[0].create();
        }
        RMSObjects.rmsConnects[0].save();
    }

    /**
     * Resets the repeat counter so a held key waits before repeating, and applies one step
     * immediately so a short press still moves the carousel.
     */
    public void keyPressed(int keyCode) {
        moveCharsPause = -10;
        onUpdateActions();
    }

    /**
     * Commits happen on release, not on press, so the pointer handlers can drop a tap simply by
     * not forwarding its release.
     */
    public void keyReleased(int keyCode) {
        onKeyActions(keyCode);
        mainCanvas.repaint();
    }

    public void paint(Graphics g) {
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDialog(g);
        paintFK(g);
    }

    /**
     * Clips to the dialog band, then draws image 3 vertically centred at each x across the dialog
     * width; the clip trims it to the dialog height. The clip is reset to the full screen before
     * the outline lines and the title image, which sit on the dialog edges.
     */
    private void paintDialog(Graphics g) {
        Image imgDialog = Resources.resImgs[3];
        g.setClip(0, rectDialog.y, mainCanvas.WIDTH, rectDialog.height);
        // One draw per pixel column, so the cost grows with the dialog width.
        for (int x = rectDialog.x; x < rectDialog.getRight(); x++) {
            g.drawImage(imgDialog, x, rectDialog.getCenterY(), Graphics.LEFT | Graphics.VCENTER);
        }
        g.setClip(0, 0, mainCanvas.WIDTH, mainCanvas.HEIGHT);
        // setColor uses only the low 24 bits, so the high byte is dropped.
        g.setColor(0xffffff00);
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight() - 1, rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight() - 1, rectDialog.getBottom());
        g.setColor(0x000000);
        Image imgTitle = Resources.resImgs[4];
        g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER);
        paintDialogItems(g);
    }

    /**
     * Draws outlines for the text box and letter box, the two arrow frames, then the name and the
     * carousel, using the system font when Resources.sysFont is set and bitmap font 0 otherwise.
     */
    private void paintDialogItems(Graphics g) {
        g.setColor(0xFFE700);
        g.drawRect(rectItems[COMP_ID_TEXTEDIT].x, rectItems[COMP_ID_TEXTEDIT].y, rectItems[COMP_ID_TEXTEDIT].width, rectItems[COMP_ID_TEXTEDIT].height);
        g.drawRect(rectItems[COMP_ID_CHAR_OK].x, rectItems[COMP_ID_CHAR_OK].y, rectItems[COMP_ID_CHAR_OK].width, rectItems[COMP_ID_CHAR_OK].height);
        Sprite sprArrows = Resources.resSprs[21];
        final int arrowsLeft = 0;
        final int arrowRight = 1;
        sprArrows.setFrame(arrowsLeft);
        sprArrows.setPosition(rectItems[COMP_ID_SCROLL_LEFT].getRight() - sprArrows.getWidth(), rectItems[COMP_ID_SCROLL_LEFT].y);
        sprArrows.paint(g);
        sprArrows.setFrame(arrowRight);
        sprArrows.setPosition(rectItems[COMP_ID_SCROLL_RIGHT].x, rectItems[COMP_ID_SCROLL_RIGHT].y);
        sprArrows.paint(g);
        int marginText = 3;
        if (Resources.sysFont) {
            g.setFont(Font.getDefaultFont());
            g.setColor(0xD2C61C);
            int fontHeight = g.getFont().getHeight();
            // Centres the text vertically in the box by shifting its top up by half the font
            // height.
            g.drawString(userName, rectItems[COMP_ID_TEXTEDIT].x + marginText, rectItems[COMP_ID_TEXTEDIT].getCenterY() - (fontHeight >> 1), Graphics.TOP | Graphics.LEFT);
            g.drawString("" + INPUT_CHARS[selectedChar], rectItems[COMP_ID_CHAR_OK].getCenterX(), rectItems[COMP_ID_CHAR_OK].getCenterY() - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
            // Neighbours sit one letter-box width apart and are left out past either end: with
            // selectedChar 0 ('A'), only B and C appear to the right; with 25 ('Z'), only X and Y
            // appear to the left.
            if (selectedChar - 1 >= 0) {
                g.drawString("" + INPUT_CHARS[selectedChar - 1], rectItems[COMP_ID_CHAR_OK].getCenterX() - rectItems[COMP_ID_CHAR_OK].width, rectItems[COMP_ID_CHAR_OK].getCenterY() - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
                if (selectedChar - 2 >= 0) {
                    g.drawString("" + INPUT_CHARS[selectedChar - 2], rectItems[COMP_ID_CHAR_OK].getCenterX() - (rectItems[COMP_ID_CHAR_OK].width << 1), rectItems[COMP_ID_CHAR_OK].getCenterY() - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
                }
            }
            if (selectedChar + 1 < INPUT_CHARS.length) {
                g.drawString("" + INPUT_CHARS[selectedChar + 1], rectItems[COMP_ID_CHAR_OK].getCenterX() + rectItems[COMP_ID_CHAR_OK].width, rectItems[COMP_ID_CHAR_OK].getCenterY() - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
                if (selectedChar + 2 < INPUT_CHARS.length) {
                    g.drawString("" + INPUT_CHARS[selectedChar + 2], rectItems[COMP_ID_CHAR_OK].getCenterX() + (rectItems[COMP_ID_CHAR_OK].width << 1), rectItems[COMP_ID_CHAR_OK].getCenterY() - (fontHeight >> 1), Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else {
            // Same layout as the system-font branch, but passes the box centre y with an anchor
            // value to the bitmap font instead of offsetting by a font height.
            Resources.resGFonts[0].drawString(g, userName.toCharArray(), rectItems[COMP_ID_TEXTEDIT].x + marginText, rectItems[COMP_ID_TEXTEDIT].getCenterY(), 36);
            Resources.resGFonts[0].drawString(g, ("" + INPUT_CHARS[selectedChar]).toCharArray(), rectItems[COMP_ID_CHAR_OK].getCenterX(), rectItems[COMP_ID_CHAR_OK].getCenterY(), 96);
            if (selectedChar - 1 >= 0) {
                Resources.resGFonts[0].drawString(g, ("" + INPUT_CHARS[selectedChar - 1]).toCharArray(), rectItems[COMP_ID_CHAR_OK].getCenterX() - rectItems[COMP_ID_CHAR_OK].width, rectItems[COMP_ID_CHAR_OK].getCenterY(), 96);
                if (selectedChar - 2 >= 0) {
                    Resources.resGFonts[0].drawString(g, ("" + INPUT_CHARS[selectedChar - 2]).toCharArray(), rectItems[COMP_ID_CHAR_OK].getCenterX() - (rectItems[COMP_ID_CHAR_OK].width << 1), rectItems[COMP_ID_CHAR_OK].getCenterY(), 96);
                }
            }
            if (selectedChar + 1 < INPUT_CHARS.length) {
                Resources.resGFonts[0].drawString(g, ("" + INPUT_CHARS[selectedChar + 1]).toCharArray(), rectItems[COMP_ID_CHAR_OK].getCenterX() + rectItems[COMP_ID_CHAR_OK].width, rectItems[COMP_ID_CHAR_OK].getCenterY(), 96);
                if (selectedChar + 2 < INPUT_CHARS.length) {
                    Resources.resGFonts[0].drawString(g, ("" + INPUT_CHARS[selectedChar + 2]).toCharArray(), rectItems[COMP_ID_CHAR_OK].getCenterX() + (rectItems[COMP_ID_CHAR_OK].width << 1), rectItems[COMP_ID_CHAR_OK].getCenterY(), 96);
                }
            }
        }
    }

    /**
     * Draws frames 3 and 10 of sprite 1 at the submit and clear rectangles.
     */
    private void paintFK(Graphics g) {
        Sprite sprFK = Resources.resSprs[1];
        final int fk_submit = 3;
        final int fk_clear = 10;
        sprFK.setFrame(fk_submit);
        sprFK.setPosition(rectItems[COMP_ID_SUBMIT].x, rectItems[COMP_ID_SUBMIT].y);
        sprFK.paint(g);
        sprFK.setFrame(fk_clear);
        sprFK.setPosition(rectItems[COMP_ID_CLEAR].x, rectItems[COMP_ID_CLEAR].y);
        sprFK.paint(g);
    }

    /**
     * Tests every rectangle without breaking out, so each matching one sends its key press and
     * selectedCompId ends on the highest matching id. Key codes are -6 for submit, -7 for clear,
     * 11 and 13 for the arrows, and 12 for both the letter box and the text box.
     */
    public void pointerPressed(int x, int y) {
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                selectedCompId = i;
                switch (selectedCompId) {
                    case COMP_ID_SUBMIT:
                        mainCanvas.keyPressed(-6);
                        break;
                    case COMP_ID_CLEAR:
                        mainCanvas.keyPressed(-7);
                        break;
                    case COMP_ID_SCROLL_LEFT:
                        mainCanvas.keyPressed(11);
                        break;
                    case COMP_ID_SCROLL_RIGHT:
                        mainCanvas.keyPressed(13);
                        break;
                    default:
                        mainCanvas.keyPressed(12);
                        break;
                }
            }
        }
    }

    /**
     * Moving off the pressed component releases its code in Keys directly instead of through the
     * canvas, so this screen's keyReleased is not called for it. Arrow codes are not released
     * here.
     */
    public void pointerDragged(int x, int y) {
        if (!rectItems[selectedCompId].contains(x, y)) {
            switch (selectedCompId) {
                case COMP_ID_SUBMIT:
                    Keys.keyReleased(-6);
                    break;
                case COMP_ID_CLEAR:
                    Keys.keyReleased(-7);
                    break;
                case COMP_ID_SCROLL_LEFT:
                    break;
                case COMP_ID_SCROLL_RIGHT:
                    break;
                default:
                    Keys.keyReleased(12);
                    break;
            }
        }
    }

    /**
     * Forwards the release to the canvas, and from there into keyReleased and onKeyActions, only
     * while Keys still reports the matching code as pressed.
     */
    public void pointerReleased(int x, int y) {
        switch (selectedCompId) {
            case COMP_ID_SUBMIT:
                if (Keys.isKeyPressed(-6)) {
                    mainCanvas.keyReleased(-6);
                }
                break;
            case COMP_ID_CLEAR:
                if (Keys.isKeyPressed(-7)) {
                    mainCanvas.keyReleased(-7);
                }
                break;
            case COMP_ID_SCROLL_LEFT:
                if (Keys.isKeyPressed(11)) {
                    mainCanvas.keyReleased(11);
                }
                break;
            case COMP_ID_SCROLL_RIGHT:
                if (Keys.isKeyPressed(13)) {
                    mainCanvas.keyReleased(13);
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
