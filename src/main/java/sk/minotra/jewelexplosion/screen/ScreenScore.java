/*
 * Shows the saved high scores for one of four game modes, using the local score store that
 * beforeShow opens or creates. beforeShow lays out the screen and fills the parallel name and
 * score arrays. paint draws the dialog, the mode title, the arrows, the ranked rows and the back
 * soft key. Key releases either return to the menu or cycle the mode and refill the arrays.
 * Touches on the three hit rectangles become key press and release calls on the canvas, with
 * selectedCompId linking press, drag and release.
 */
package sk.minotra.jewelexplosion.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenScore implements IScreen {

    private static final int COMP_ID_BACK = 0;

    private static final int COMP_ID_SCROLL_LEFT = 1;

    private static final int COMP_ID_SCROLL_RIGHT = 2;

    private static final int TOTAL_COMP_IDS = 3;

    /**
     * Set from the arrow sprite's width in calculatePositions. It serves as the hit-area unit and
     * as the text indent inside the dialog.
     */
    private static int marginLeft;

    private static int modeNameVPosition;

    private Rectangle rectDialog;

    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];

    /**
     * names and scores are parallel, up to 10 rows. A null name marks the end of the list, so
     * stale scores entries past it are never drawn.
     */
    private String[] names = new String[10];

    private String[] scores = new String[10];

    private int selectedCompId;

    MainCanvas mainCanvas;

    private int gameMode;

    public ScreenScore(MainCanvas canvas, int mode) {
        mainCanvas = canvas;
        gameMode = mode;
    }

    public void beforeShow() {

        // These indices must match the ones freed in afterHide.
        Resources.loadImages(new int[] { 2, 3, 4 });
        Resources.loadSprites(new int[] { 1, 21 });

        calculatePositions();

        // Clears rows left from an earlier showing before prepareScoreList refills them.
        for (int i = 0; i < 10; i++)
            names[i] = null;

        if (!Resources.sysFont)
            Resources.loadGFont(0);

        RMSObjects.createRMSConnect(0);
        // If the store cannot be loaded, it is created so that later score lookups have a store to
        // read.
        if (!RMSObjects.rmsConnects[0].load()) {
            RMSObjects.rmsConnects[0].create();
        }

        prepareScoreList();
    }

    public void afterHide() {
        Resources.freeImages(new int[] { 2, 3, 4 });
        Resources.freeSprites(new int[] { 1, 21 });
        Resources.freeGFont(0);
    }

    public void beforeInteruption() {
    }

    public void afterInteruption() {
        // Restarts the menu music after an interruption, only when sound is enabled.
        if (MainCanvas.soundManager.IsSoundOn()) {
            MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
        }
    }

    private void calculatePositions() {

        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();
        // This local shadows the static marginLeft. The dialog inset uses the soft-key sprite
        // width, while the static field gets the arrow width further down.
        int marginLeft = fkWidth;
        // Centers the dialog vertically. For example, HEIGHT 320 with a 200-pixel image gives a
        // top of 160 - 100 = 60.
        int marginTop = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[3].getHeight() >> 1);

        // Width is the screen minus the inset on both sides. For example, WIDTH 240 with a
        // 40-pixel soft key gives x 40 and width 160.
        rectDialog = new Rectangle(marginLeft, marginTop, MainCanvas.WIDTH - (marginLeft << 1),
                Resources.resImgs[3].getHeight());
        rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT - fkHeight, fkWidth,
                fkHeight);

        modeNameVPosition = Resources.resImgs[4].getHeight();

        ScreenScore.marginLeft = Resources.resSprs[21].getWidth();
        int arrHeight = Resources.resSprs[21].getHeight();
        // Each arrow hit area is three arrow-widths wide and three arrow-heights tall, centered on
        // the mode-name line. For a 10x8 arrow, the left area is x = dialog.x - 10, w 30, y =
        // dialog.y + modeNameVPosition - 12, h 24. The right area starts 20 inside the dialog's
        // right edge, so it extends 10 past it.
        rectItems[COMP_ID_SCROLL_LEFT] = new Rectangle(rectDialog.x - ScreenScore.marginLeft, rectDialog.y
                + modeNameVPosition - ((arrHeight * 3) / 2), ScreenScore.marginLeft * 3, arrHeight * 3);
        rectItems[COMP_ID_SCROLL_RIGHT] = new Rectangle(rectDialog.getRight() - ScreenScore.marginLeft * 2,
                rectDialog.y + modeNameVPosition - ((arrHeight * 3) / 2), ScreenScore.marginLeft * 3, arrHeight * 3);
    }

    /**
     * Copies at most 10 entries for gameMode. With 3 stored scores, names[3..9] become null. A
     * null Vector leaves every name null.
     */
    private void prepareScoreList() {
        // scores
        Vector scores = RMSObjects.localScores.getScoresForGame(gameMode);
        int scoresCount = 0;
        if (scores != null)
            scoresCount = scores.size();
        for (int i = 0; i < 10; i++) {
            if (i < scoresCount) {
                PowV2ScoreItem scoreItem = (PowV2ScoreItem) scores.elementAt(i);
                names[i] = new String(scoreItem.userName);
                this.scores[i] = Integer.toString(scoreItem.scoreValue);
            } else {
                names[i] = null;
            }
        }
    }

    public void keyReleased(int keyCode) {
        if (Keys.isFKRightCode(keyCode)) {
            // The right soft key leaves this screen for the menu.
            mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 2));
            mainCanvas.repaint();
        } else if (Keys.isActionPressed(3)) {
            // The mode wraps within 1..4, so moving left from 1 selects 4 and moving right from 4
            // selects 1.
            gameMode--;
            if (gameMode < 1)
                gameMode = 4;
            prepareScoreList();
            mainCanvas.repaint();
        } else if (Keys.isActionPressed(4)) {
            gameMode++;
            if (gameMode > 4)
                gameMode = 1;
            prepareScoreList();
            mainCanvas.repaint();
        }
    }

    public void keyPressed(int keyCode) {

    }

    public void update(long lastRunLenght) {
    }

    public void paint(Graphics g) {
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.TOP | Graphics.LEFT);

        int i;
        // draw dialog background
        for (i = rectDialog.x; i < rectDialog.getRight(); i++)
            g.drawImage(Resources.resImgs[3], i, rectDialog.y, Graphics.TOP
                    | Graphics.LEFT);

        g.setColor(0xffffff00);
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight(), rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight(), rectDialog.getBottom());

        g.setColor(0x0);

        // draw title
        Image imgTitle = Resources.resImgs[4];
        // The title is centered on the dialog and straddles its top edge by half its height.
        g.drawImage(imgTitle, rectDialog.getCenterX() - (imgTitle.getWidth() >> 1), rectDialog.y
                - (imgTitle.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

        Sprite sprArrows = Resources.resSprs[21];
        sprArrows.setFrame(0);
        // The left arrow sits at the right end of its hit area and the right arrow at the left
        // end, both lifted one sprite height above the area's center.
        sprArrows.setPosition(rectItems[COMP_ID_SCROLL_LEFT].getRight() - sprArrows.getWidth(), rectItems[COMP_ID_SCROLL_LEFT]
                .getCenterY()
                - sprArrows.getHeight());
        sprArrows.paint(g);

        sprArrows.setFrame(1);
        sprArrows.setPosition(rectItems[COMP_ID_SCROLL_RIGHT].x, rectItems[COMP_ID_SCROLL_RIGHT].getCenterY()
                - sprArrows.getHeight());
        sprArrows.paint(g);

        if (Resources.sysFont) {
            // names
            g.setColor(0xd2c61c);
            g.setFont(Font.getDefaultFont());
            // Mode names are looked up at gameMode + 8, so modes 1..4 use entries 9..12.
            g.drawString(Resources.resTexts[0].getHashedString(gameMode + 8), rectDialog.getCenterX(),
                    rectDialog.y + modeNameVPosition, Graphics.HCENTER | Graphics.TOP);

            // yPos serves only for the cutoff here. Rows are drawn from modeNameVPosition * 2 plus
            // one font height per row.
            int yPos = rectDialog.y + modeNameVPosition + Font.getDefaultFont().getHeight();

            for (i = 0; i < 10 && names[i] != null; i++) {
                yPos += Font.getDefaultFont().getHeight();
                // Stops before a row whose following line would pass the dialog bottom. Row i is
                // checked at title line + (i + 3) font heights.
                if (yPos + Font.getDefaultFont().getHeight() > rectDialog.getBottom())
                    break;

                g.drawString(Integer.toString(i + 1), rectDialog.x + marginLeft, rectDialog.y + modeNameVPosition * 2 + i
                        * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);

                g.drawString(names[i], rectDialog.x + marginLeft * 3, rectDialog.y + modeNameVPosition * 2 + i
                        * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawString(scores[i], rectDialog.getRight() - marginLeft, rectDialog.y + modeNameVPosition * 2 + i
                        * Font.getDefaultFont().getHeight(), Graphics.TOP | Graphics.RIGHT);
            }
        } else {
            GFont font = Resources.resGFonts[0];

            font.drawString(g, Resources.resTexts[0].getHashedString(gameMode + 8).toCharArray(),
                    rectDialog.getCenterX(), rectDialog.y + modeNameVPosition, 80);

            // Unlike the system-font branch, rows here are drawn at yPos itself, starting two font
            // heights below the mode-name line.
            int yPos = rectDialog.y + modeNameVPosition + font.getHeight();

            for (i = 0; i < 10 && names[i] != null; i++) {
                yPos += font.getHeight();
                if (yPos + font.getHeight() > rectDialog.getBottom())
                    break;

                font.drawString(g, Integer.toString(i + 1).toCharArray(), rectDialog.x + marginLeft, yPos, Graphics.TOP
                        | Graphics.LEFT);
                font.drawString(g, names[i].toCharArray(), rectDialog.x + marginLeft * 3, yPos, Graphics.TOP
                        | Graphics.LEFT);
                font.drawString(g, scores[i].toCharArray(), rectDialog.getRight() - marginLeft, yPos, Graphics.TOP
                        | Graphics.RIGHT);
            }
        }

        // draw back fk
        Sprite sprFK = Resources.resSprs[1];
        sprFK.setFrame(5);
        sprFK.setPosition(rectItems[COMP_ID_BACK].x, rectItems[COMP_ID_BACK].y);
        sprFK.paint(g);
    }

    public void pointerPressed(int x, int y) {
        for (int i = 0; i < rectItems.length; i++) {
            if (rectItems[i].contains(x, y)) {
                // Remembered so that pointerDragged and pointerReleased act on the component the
                // touch began on.
                selectedCompId = i;
                switch (selectedCompId) {
                case COMP_ID_BACK:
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

    public void pointerDragged(int x, int y) {
        // Moving off the pressed component clears the key in Keys without notifying the canvas.
        // pointerReleased then finds it not pressed and skips the action, which cancels the tap.
        if (!rectItems[selectedCompId].contains(x, y)) {
            switch (selectedCompId) {
            case COMP_ID_BACK:
                Keys.keyReleased(-7);
                break;
            case COMP_ID_SCROLL_LEFT:
                Keys.keyReleased(11);
                break;
            case COMP_ID_SCROLL_RIGHT:
                Keys.keyReleased(13);
                break;
            default:
                Keys.keyReleased(12);
                break;
            }
        }
    }

    public void pointerReleased(int x, int y) {
        // selectedCompId keeps its last value, so a release with no new press inside a rectangle
        // is judged against the previous component (0, the back key, at first).
        switch (selectedCompId) {
        case COMP_ID_BACK:
            // Only a key still held fires the canvas release, which runs keyReleased and the
            // action.
            if (Keys.isKeyPressed(-7))
                mainCanvas.keyReleased(-7);
            break;
        case COMP_ID_SCROLL_LEFT:
            if (Keys.isKeyPressed(11))
                mainCanvas.keyReleased(11);
            break;
        case COMP_ID_SCROLL_RIGHT:
            if (Keys.isKeyPressed(13))
                mainCanvas.keyReleased(13);
            break;
        default:
            if (Keys.isKeyPressed(12))
                mainCanvas.keyReleased(12);
            break;
        }
    }
}
