/*
 * Runs one play session on screen: it loads and lays out resources for the current display,
 * restores or restarts the shared game in RMSObjects.game, and routes updates, painting and key or
 * pointer input through a status state machine. The status field chooses between play, the in-game
 * menu, the result dialog, the resume question and the info dialog, and update, paint, keyReleased
 * and the pointer handlers all branch on it. The game is saved to an RMS record chosen by mode
 * when the menu opens and loaded in beforeShow; the record is deleted on game over or on the
 * question's right soft key. beforeShow must run before any paint, because it builds the
 * rectangles and loads the sprites, images and fonts that the paint methods index. Pointer hits
 * become synthetic key codes sent through mainCanvas, so touch and keys share the same handlers.
 */
package sk.minotra.jewelexplosion.screen;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.Common;
import sk.minotra.jewelexplosion.Jewel;
import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.RMSObjects;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.graphics.Rendering2D;
import sk.minotra.jewelexplosion.powV2.PowV2ScoreItem;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenGame implements IScreen
{
      
    /**
     * Host canvas, used to request repaints, to swap screens and to re-inject key events that come
     * from pointer input.
     */
    private MainCanvas mainCanvas;
    /**
     * Only passed to restartGame in beforeShow; the rest of the class reads the mode back through
     * RMSObjects.game.getMode().
     */
    private int gameMode;
    
    private static final int STATUS_GAME = 0;
    private static final int STATUS_INGAMEMENU = 1;
    private static final int STATUS_RESULTDIALOG = 2;
    private static final int STATUS_QUESTION = 3;
    private static final int STATUS_INFODIALOG = 4;
    /**
     * Starts as STATUS_GAME; beforeShow switches it to STATUS_QUESTION when a saved game loads.
     */
    private int status;
    
    private Rectangle rectGameArea;
    private Rectangle rectDialog;
    private Rectangle rectText;
    
    /**
     * Indexes into rectItems and values of selectedCompId. HINT and MENU are the soft-key areas in
     * the bottom corners, and RESUME to MAINMENU are the four buttons across the dialog.
     * existComponentInState decides which of them are active in each status.
     */
    private static final int COMP_ID_HINT = 0;
    private static final int COMP_ID_MENU = 1;
    private static final int COMP_ID_RESUME = 2;
    private static final int COMP_ID_RESTART = 3;
    private static final int COMP_ID_SOUNDS = 4;
    private static final int COMP_ID_MAINMENU = 5;
    private static final int TOTAL_COMP_IDS = 6;
    /**
     * Highlighted menu button. It also holds the last component hit by pointerPressed, which
     * pointerDragged and pointerReleased act on.
     */
    private int selectedCompId;
    
    /**
     * Static, so these values are shared by all instances; beforeShow sets them after
     * calculatePositions has filled rectItems.
     */
    private static int iconDspX;
    private static int scoreIconX;
    private static int levelIconX;
    
    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];   
    
    /**
     * Text blocks wrapped to rectDialog.width in beforeShow and drawn into rectText by
     * paintInfoText.
     */
    private static PreparedText preparedTextMsg25;
    private static PreparedText preparedTextMsg26;
    /**
     * Pixel width of the full progress bar in the top panel, also static and set in
     * calculatePositions.
     */
    private static int PROGRESWIDTH;
    
    /**
     * Blink counter for the game-over result. -1 turns blinking off; otherwise update cycles it
     * through 0..9, and paintResultText shows text 27 while icount/5 is 0, that is for values
     * 0..4.
     */
    private int icount;
    
    
    
    public ScreenGame(MainCanvas mainCanvas, int gameMode)
    {
        this.mainCanvas = mainCanvas;
        this.gameMode = gameMode;
        status = STATUS_GAME;
    }
    
    public void beforeShow()
    {
        // These image and sprite IDs are released again in afterHide; a new load here needs a
        // matching free there.
        Resources.loadImages(new int[]{2, 3, 4});
        
        Resources.loadSprites(new int[]{18, 19, 1, 6, 7, 8, 20, 9, 13, 11, 12, 14, 15, 17, 10});

        // The listed resolutions use sprite 22 as the top and bottom panel, all others image 6.
        // paintPanelTop and paintPanelBottom repeat this exact test to pick which one to draw, so
        // the three lists must stay identical.
        if(MainCanvas.HEIGHT==800
        || MainCanvas.HEIGHT==854 
        || MainCanvas.HEIGHT==696 
        || MainCanvas.HEIGHT==960 
        || MainCanvas.HEIGHT==348 
        || MainCanvas.HEIGHT==432
        || (MainCanvas.HEIGHT==640 && MainCanvas.WIDTH==360)
        || (MainCanvas.HEIGHT==480 && MainCanvas.WIDTH==320)){
            Resources.loadSprite(22);
        }else{ 
            Resources.loadImage(6);
        }
        
        
        Resources.loadImages(new int[]{3, 4, 7});
        
        Resources.loadSprites(new int[]{16});

        // calculatePositions reads sprites 1, 10, 15, 16 and 18 and image 3, so it has to come
        // after the loads above.
        calculatePositions();
        
        // With the system font, both prepared texts use the default font in the dialog text
        // colour. GFont 1 is still loaded because the bottom panel draws its numbers with it.
        if (Resources.sysFont){           
            Resources.loadGFont(1);
            preparedTextMsg25 = new PreparedText(Font.getDefaultFont());
            preparedTextMsg25.setFontColor(0xd2c61c);
            preparedTextMsg26 = new PreparedText(Font.getDefaultFont());
            preparedTextMsg26.setFontColor(0xd2c61c);
        }else{
            // The system-font branch loads only GFont 1, which `paintPanelBottom` uses in both
            // modes.
            Resources.loadGFonts(new int[]{0, 1});
            preparedTextMsg25 = new PreparedText(Resources.resGFonts[0]);
            preparedTextMsg26 = new PreparedText(Resources.resGFonts[0]);
        }
        
  
        // Wrapping uses rectDialog.width, which exists only after calculatePositions; the -2
        // correction tightens the line spacing of the wrapped block.
        preparedTextMsg25.prepareText(Resources.resTexts[0].getHashedString(25), rectDialog.width);
        preparedTextMsg25.setLineHeightCorrection(-2);
        
        preparedTextMsg26.prepareText(Resources.resTexts[0].getHashedString(26), rectDialog.width);
        preparedTextMsg26.setLineHeightCorrection(-2);
        
        // A fresh level-1, zero-score game is set up before the load attempt, so a failed load
        // never leaves the game uninitialised.
        RMSObjects.game.restartGame(gameMode, 1, 0);
        
        int rmsConnectId = getRMSConnectIdByGameType(RMSObjects.game.getMode());
        RMSObjects.createRMSConnect(rmsConnectId);
        // If no saved game loads, the stale record is deleted, play restarts and game music
        // starts. If it does load, the question dialog is shown first instead.
        if (!RMSObjects.rmsConnects[rmsConnectId].load()){
            RMSObjects.rmsConnects[rmsConnectId].delete();
            RMSObjects.game.restartGame(gameMode, 1, 0);
            MainCanvas.soundManager.Stop();
            if (MainCanvas.soundManager.IsSoundOn()) MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
        }else{
            status = STATUS_QUESTION;
        }

                            
        iconDspX = 5;
        if (MainCanvas.WIDTH==128) iconDspX = 5;
        
        // Modes 2 and 3 also show a progress icon at the left, so the score icon sits just left of
        // the board centre and the level icon just left of the MENU key. Other modes put the score
        // right after the HINT key and the level at two thirds of the width, for example x 160 on
        // a 240-pixel screen.
        Sprite icons = Resources.resSprs[12];
        if (RMSObjects.game.getMode() == 3 || RMSObjects.game.getMode() == 2){
            scoreIconX = rectGameArea.getCenterX()-icons.getWidth()-iconDspX;
            levelIconX = rectItems[COMP_ID_MENU].x-icons.getWidth()-iconDspX; 
        }else{
            scoreIconX = rectItems[COMP_ID_HINT].width;
            levelIconX = 2*MainCanvas.WIDTH/3;
        }
    }
    
    /**
     * Maps modes 1..4 to record IDs 2..5; every other mode, 0 included, falls back to 1. For
     * example, mode 3 uses record 4.
     */
    private int getRMSConnectIdByGameType(int type){
        int id = 1;
        switch(type){
            case 1: id = 2; break;
            case 2: id = 3; break;
            case 3: id = 4; break;
            case 4: id = 5; break;
        }
        return id;
    }
    
    /**
     * Frees what beforeShow loaded and closes the RMS connection picked from the game's current
     * mode.
     */
    public void afterHide()
    {      
        Resources.freeImages(new int[]{2, 6, 3, 4});
        
        Resources.freeSprites(new int[]{1, 6, 7, 8, 20, 9, 13, 11, 12, 14, 15, 17, 18, 19, 10});
        
        Resources.freeImages(new int[]{3, 4, 7});
        
        Resources.freeSprites(new int[]{16, 22});     
        Resources.freeGFont(1);
                
        int rmsConnectId = getRMSConnectIdByGameType(RMSObjects.game.getMode());
        RMSObjects.freeRMSConnect(rmsConnectId);        
    }
    
    /**
     * An interruption during play opens the in-game menu, which also saves the game through
     * setGameMenuStatus.
     */
    public void beforeInteruption(){
        if (status == STATUS_GAME) setGameMenuStatus();
    }
    
    
    /**
     * Restarts the game music whenever sound is on, whatever the current status is.
     */
    public void afterInteruption()
    {
        if (MainCanvas.soundManager.IsSoundOn()){
            MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
        }
    }

    /**
     * Derives every layout rectangle and size constant from the screen size and the loaded sprite
     * sizes, and writes several static fields on Jewel that the board logic reads.
     */
    private void calculatePositions(){
 
        // The board is 8x8 blocks (<<3), centred on screen. Example: a 240x320 screen with
        // 24-pixel blocks gives a 192-pixel board at x 24, y 64.
        Jewel.BLOCKSIZE = Resources.resSprs[15].getWidth();
        
        rectGameArea = new Rectangle((MainCanvas.WIDTH - (Jewel.BLOCKSIZE<<3)) >> 1, (MainCanvas.HEIGHT - (Jewel.BLOCKSIZE<<3)) >> 1, Jewel.BLOCKSIZE<<3, Jewel.BLOCKSIZE<<3);

        // Speed in 8.8 fixed point, so a 192-pixel board gives (192<<8)/48 = 1024, or 4 pixels per
        // step.
        Jewel.MOVE_VELOCITY = (rectGameArea.width<<8) / 48;
        // Half the extra width of the bonus sprites, used to centre these larger sprites over a
        // 1-block cell.
        Jewel.DSP_BNSBOMB = ((Resources.resSprs[10].getWidth() - Jewel.BLOCKSIZE)>>1);
        Jewel.DSP_BNSCROSS = ((Resources.resSprs[18].getWidth() - Jewel.BLOCKSIZE)>>1);
        
        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();
        
        rectItems[COMP_ID_HINT] = new Rectangle(0, MainCanvas.HEIGHT-fkHeight, fkWidth, fkHeight);
        rectItems[COMP_ID_MENU] = new Rectangle(MainCanvas.WIDTH-fkWidth, MainCanvas.HEIGHT-fkHeight, fkWidth, fkHeight);
        
        // Dialog height comes from image 3: below 320 pixels of screen height it is two thirds of
        // the image, otherwise half, centred vertically in both cases. Example: with a 120-pixel
        // image on a 320-high screen, y is 160-30 = 130 and the height is 60.
        int stepY;
        if (MainCanvas.HEIGHT < 320){
            stepY = (MainCanvas.HEIGHT >> 1) - (Resources.resImgs[3].getHeight() / 3);
            rectDialog = new Rectangle(fkWidth, stepY, MainCanvas.WIDTH-(fkWidth<<1), (Resources.resImgs[3].getHeight()<<1)/3);
        }else{
            stepY = (MainCanvas.HEIGHT>>1) - (Resources.resImgs[3].getHeight()>>2);
            rectDialog = new Rectangle(fkWidth, stepY, MainCanvas.WIDTH-(fkWidth<<1), Resources.resImgs[3].getHeight()>>1);
        }
        // The lower half of the dialog, where paintInfoText draws the wrapped message.
        rectText = new Rectangle(rectDialog.x, rectDialog.y + (rectDialog.height >> 1), rectDialog.width, (rectDialog.height >> 1));
        
        Sprite sprItems = Resources.resSprs[16];
        // Four buttons share the dialog width with five equal gaps. Example: a 200-pixel dialog
        // and 40-pixel buttons give gaps of 8, so buttons start at x+8, x+56, x+104 and x+152.
        int dspX = (rectDialog.width - (sprItems.getWidth()<<2))/5;
        stepY = rectDialog.getCenterY()-(sprItems.getHeight()>>1);

        int stepX = rectDialog.x+dspX;
        rectItems[COMP_ID_RESUME] = new Rectangle(stepX, stepY, sprItems.getWidth(), sprItems.getHeight());
        stepX += sprItems.getWidth()+dspX;
        rectItems[COMP_ID_RESTART] = new Rectangle(stepX, stepY, sprItems.getWidth(), sprItems.getHeight());
        stepX += sprItems.getWidth()+dspX;
        rectItems[COMP_ID_SOUNDS] = new Rectangle(stepX, stepY, sprItems.getWidth(), sprItems.getHeight());   
        stepX += sprItems.getWidth()+dspX;
        rectItems[COMP_ID_MAINMENU] = new Rectangle(stepX, stepY, sprItems.getWidth(), sprItems.getHeight());   
        
        // The default scales 194 pixels at width 240, and the table below overrides it for known
        // widths. Width 320 gives 256 only when the height is 480, and 178 otherwise.
        PROGRESWIDTH = MainCanvas.WIDTH * 194 / 240;
        
        if(MainCanvas.WIDTH==128){
            PROGRESWIDTH=108;
        }else if(MainCanvas.WIDTH==176){
            PROGRESWIDTH=140;
        }else if(MainCanvas.WIDTH==208){
            PROGRESWIDTH=160;
        }else if(MainCanvas.WIDTH==220){
            PROGRESWIDTH=126;
        }else if(MainCanvas.WIDTH==240){
            PROGRESWIDTH=194;
        }else if(MainCanvas.WIDTH==320){
            if(MainCanvas.HEIGHT==480)PROGRESWIDTH=256; else PROGRESWIDTH=178;
        }else if(MainCanvas.WIDTH==352){
            PROGRESWIDTH=282;
        }else if(MainCanvas.WIDTH==360){
            PROGRESWIDTH=288;
        }else if(MainCanvas.WIDTH==480){
            if(MainCanvas.HEIGHT>=640)PROGRESWIDTH=390;else PROGRESWIDTH=194;
        }else if(MainCanvas.WIDTH==540){
            PROGRESWIDTH=438;
        }
        	
    }
    
    /**
     * Advances the game only during play and drives the game-over blink counter while the result
     * dialog is up.
     */
    public void update(long lastRunLenght)
    {
        if (status == STATUS_GAME){
            RMSObjects.game.update(lastRunLenght);
            // Level completion is checked before game over, so a frame where both hold shows the
            // level-done result.
            if (RMSObjects.game.isLevelDone()){
               status = STATUS_RESULTDIALOG; 
            }else if (RMSObjects.game.isGameOver()){
                status = STATUS_RESULTDIALOG; 
                // Blinking is only enabled when the final score beats the best stored score for
                // this mode.
                icount = -1;
                if (getTopScore()<RMSObjects.game.getScore()) icount = 0;
                
                int rmsConnectId = getRMSConnectIdByGameType(RMSObjects.game.getMode());
                // On game over the saved game for this mode is removed, so it is not offered again
                // by the resume question.
                if (RMSObjects.rmsConnects[rmsConnectId].isExist()){
                    RMSObjects.rmsConnects[rmsConnectId].delete();
                }
            }
            mainCanvas.repaint();
        }
        if (status == STATUS_RESULTDIALOG){
            // Counts 0..9 and wraps, repainting on every update so the blink phase appears on
            // screen.
            if (icount >= 0){
                icount++; 
                icount %= 10;
                mainCanvas.repaint();
            }
        }
    }
 
    /**
     * Background and both panels are drawn in every status. The board itself is painted only
     * during play, and the other statuses draw a dialog over the panels instead.
     */
    public void paint(Graphics g)
    {
        // draw background
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.LEFT | Graphics.TOP);

        paintPanelTop(g);
        paintPanelBottom(g);

        switch (status){
           case STATUS_GAME: 
               RMSObjects.game.paint(g);
               paintFK(g);
           break;
           case STATUS_INGAMEMENU: 
               paintMenuDialog(g);
               paintMenuDialogItems(g);
               paintFK(g);
           break;
           case STATUS_RESULTDIALOG: 
               paintMenuDialog(g);
               paintResultText(g);
               paintFK(g);
           break;
           case STATUS_QUESTION: 
               paintMenuDialog(g);
               paintQuestionText(g);
               paintFK(g);
           break;
           case STATUS_INFODIALOG: 
               paintMenuDialog(g);
               paintInfoText(g);
               paintFK(g);
           break;
        }
    }
    
    /**
     * Positions the progress bar sprite 11 above the board, at a vertical offset taken from
     * whichever panel graphic the resolution uses.
     */
    private void paintPanelTop(Graphics g){
        int offset = 0;
        if(MainCanvas.HEIGHT==854
        || MainCanvas.HEIGHT==800 
        || MainCanvas.HEIGHT==696
        || MainCanvas.HEIGHT==960 
        || MainCanvas.HEIGHT==348
        || MainCanvas.HEIGHT==432
        || (MainCanvas.HEIGHT==640 && MainCanvas.WIDTH==360)
        || (MainCanvas.HEIGHT==480 && MainCanvas.WIDTH==320)){
            // Frame 0 of sprite 22 is the top panel, placed so its bottom edge meets the top of
            // the board.
            Sprite sprRes = Resources.resSprs[22];
            sprRes.setPosition(0, rectGameArea.y - sprRes.getHeight());
            sprRes.setFrame(0);           
            sprRes.paint(g);
            offset = sprRes.getHeight()/3;
        }else{
            // draw "frame" of the game area
            g.drawImage(Resources.resImgs[6], 0, 0, Graphics.LEFT | Graphics.TOP);
            offset = Resources.resImgs[6].getHeight()>>1;
        }

        Sprite sprRes = Resources.resSprs[11];
        sprRes.setPosition(rectGameArea.getCenterX()-(sprRes.getWidth()>>1), rectGameArea.y - offset - (sprRes.getHeight()>>1));
        
        // Frame 1 is drawn in full, then frame 2 is clipped to the filled part, and frame 0 is
        // drawn last over both without a clip.
        sprRes.setFrame(1);
        sprRes.paint(g);
        
        // The fill width is PROGRESWIDTH scaled by the rate in 1/256 steps. Example: rate 128 with
        // width 194 shows 97 pixels, starting at the bar's left end, centre minus half the width.
        g.setClip(rectGameArea.getCenterX()-(PROGRESWIDTH>>1), 0, PROGRESWIDTH * RMSObjects.game.getProgresRate() >> 8, rectGameArea.y);
        sprRes.setFrame(2);
        sprRes.paint(g);
        
        // Resetting the clip here matters because paintPanelBottom and the dialogs are painted
        // after this and assume the full screen.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        sprRes.setFrame(0);
        sprRes.paint(g);
    }
    
    /**
     * Draws the bottom panel plus score and level with their icons, all vertically centred on a
     * baseline just below the board.
     */
    private void paintPanelBottom(Graphics g){
        int offset = 0;
        if(MainCanvas.HEIGHT==854
        || MainCanvas.HEIGHT==800 
        || MainCanvas.HEIGHT==696 
        || MainCanvas.HEIGHT==960 
        || MainCanvas.HEIGHT==348
        || MainCanvas.HEIGHT==432
        || (MainCanvas.HEIGHT==640 && MainCanvas.WIDTH==360)
        || (MainCanvas.HEIGHT==480 && MainCanvas.WIDTH==320)){
            Sprite sprRes = Resources.resSprs[22];
            // Frame 1 of sprite 22 is the bottom panel, with its top edge at the bottom of the
            // board.
            sprRes.setPosition(0, rectGameArea.getBottom());
            sprRes.setFrame(1);                 
            sprRes.paint(g);    
            offset = sprRes.getHeight()/3;
        }else{
            // draw "frame" of the game area
            g.drawImage(Resources.resImgs[6], 0, MainCanvas.HEIGHT, Graphics.LEFT | Graphics.BOTTOM);
            offset = Resources.resImgs[6].getHeight()>>1;
        }

        Sprite sprRes = Resources.resSprs[12];
        GFont gFont = Resources.resGFonts[1];   
        
        int y = rectGameArea.getBottom()+offset;
        // The progress icon and its text are drawn only in modes 2 and 3, the same modes
        // beforeShow used when placing the score and level icons.
        if (RMSObjects.game.getMode() == 3 || RMSObjects.game.getMode() == 2){
            sprRes.setFrame(0);
            sprRes.setPosition(rectItems[COMP_ID_HINT].width-iconDspX, y-(sprRes.getHeight()>>1));
            sprRes.paint(g);
            
            // draw progres text
            gFont.drawString(g, RMSObjects.game.getProgresText().toCharArray(), rectItems[COMP_ID_HINT].width-iconDspX+sprRes.getWidth(), y, 36);
        }
        
        sprRes.setFrame(1);
        sprRes.setPosition(scoreIconX, y-(sprRes.getHeight()>>1));
        sprRes.paint(g);
        
        sprRes.setFrame(2);
        sprRes.setPosition(levelIconX, y-(sprRes.getHeight()>>1));
        sprRes.paint(g);
        
        
        // draw score text
        char[] score = Integer.toString(RMSObjects.game.getScore()).toCharArray();
        // Each number starts right after its icon; sprite 12 has the same width for every frame,
        // so one getWidth call serves both icons.
        gFont.drawString(g, score, scoreIconX+sprRes.getWidth(), y, 36);
        // draw level text
        char[] level = Integer.toString(RMSObjects.game.getLevel()).toCharArray();
        gFont.drawString(g, level, levelIconX+sprRes.getWidth(), y, 36);
        
    }
    
    /**
     * Chooses soft-key frames by status: play and the question show both keys, a game-over result
     * shows both, while a level-done result and the info dialog show only the left key.
     */
    private void paintFK(Graphics g){
        Sprite sprFK = Resources.resSprs[1];
        if (status == STATUS_GAME){
            sprFK.setFrame(6);
            sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
            sprFK.paint(g);

            sprFK.setFrame(2);
            sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
            sprFK.paint(g);
        }else if(status == STATUS_RESULTDIALOG){

            // Game over is tested before level done here, the reverse of update, so both checks
            // must stay in this order.
            if (RMSObjects.game.isGameOver()){
                sprFK.setFrame(9);
                sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
                sprFK.paint(g);

                sprFK.setFrame(0);
                sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
                sprFK.paint(g);
            }else if (RMSObjects.game.isLevelDone()){
                sprFK.setFrame(3);
                sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
                sprFK.paint(g);
            }
        }else if (status == STATUS_QUESTION){
            sprFK.setFrame(3);
            sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
            sprFK.paint(g);

            sprFK.setFrame(4);
            sprFK.setPosition(rectItems[COMP_ID_MENU].x, rectItems[COMP_ID_MENU].y);
            sprFK.paint(g);
        }else if (status == STATUS_INFODIALOG){
            sprFK.setFrame(3);
            sprFK.setPosition(rectItems[COMP_ID_HINT].x, rectItems[COMP_ID_HINT].y);
            sprFK.paint(g);
        }
    }
    
    private void paintMenuDialog(Graphics g){
        // Hands the current clip, usually the full screen after the panels reset it, to
        // Rendering2D together with image 7 as the backdrop behind the dialog.
        Rectangle rectClip = new Rectangle(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        Rendering2D.paintImageFromSkin1HV(g, Resources.resImgs[7], rectClip);
        
        Image imgDialog = Resources.resImgs[3];
        // Image 3 is drawn once per pixel column across the dialog, vertically centred and clipped
        // to the dialog band, which stretches it horizontally to rectDialog.width.
        g.setClip(0, rectDialog.y, MainCanvas.WIDTH, rectDialog.height);
        for (int stepX = rectDialog.x; stepX < rectDialog.getRight(); stepX++){
            g.drawImage(imgDialog, stepX, rectDialog.getCenterY(), Graphics.LEFT | Graphics.VCENTER);
        }
        
        // The clip is restored before the edge lines and title, which are drawn outside the band.
        // The lines mark the dialog's top and bottom edges, and the title image is centred on the
        // top edge.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
        g.setColor(0xFFFFFF00);
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight()-1, rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight()-1, rectDialog.getBottom());
        
        g.setColor(0);
        Image imgTitle = Resources.resImgs[4];
        g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER); 
    }
    
    /**
     * Level done gives two lines around the dialog centre, the level above and the score below.
     * Game over gives text 23, an optional extra message and the score.
     */
    private void paintResultText(Graphics g){       
        if (RMSObjects.game.isLevelDone()){
            if (Resources.sysFont){
                g.setColor(0xd2c61c);
                g.setFont(Font.getDefaultFont());
                g.drawString(Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel()), rectDialog.getCenterX(), rectDialog.getCenterY(), Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(Resources.resTexts[0].getHashedString(20)+" "+Common.scoreToPrint(RMSObjects.game.getScore()), rectDialog.getCenterX(), rectDialog.getCenterY()+(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.TOP);	
            }else{
                GFont gFont = Resources.resGFonts[0];
                gFont.drawString(g, (Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel())).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY(), 66);
                gFont.drawString(g, (Resources.resTexts[0].getHashedString(20)+" "+Common.scoreToPrint(RMSObjects.game.getScore())).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()+(gFont.getHeight()/2), 80);	
            } 
        }else if (RMSObjects.game.isGameOver()){
            // A message ID of 0 means no extra line; any other value is used directly as a text
            // index.
            int msg = RMSObjects.game.getGameOverMessage();
            if (Resources.sysFont){
                g.setColor(0xd2c61c);
                g.setFont(Font.getDefaultFont());
                if (msg == 0){
                    g.drawString(Resources.resTexts[0].getHashedString(23), rectDialog.getCenterX(), rectDialog.getCenterY()-(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
                }else{
                    g.drawString(Resources.resTexts[0].getHashedString(23), rectDialog.getCenterX(), rectDialog.getCenterY()-(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString(Resources.resTexts[0].getHashedString(msg), rectDialog.getCenterX(), rectDialog.getCenterY()+(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
                }
                g.drawString(Resources.resTexts[0].getHashedString(20)+" "+Common.scoreToPrint(RMSObjects.game.getScore()), rectDialog.getCenterX(), rectDialog.getCenterY()+(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.TOP);

            }else{
                GFont gFont = Resources.resGFonts[0];
                if (msg == 0){
                    gFont.drawString(g, Resources.resTexts[0].getHashedString(23).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()-(gFont.getHeight()/2), 66);
                }else{
                    gFont.drawString(g, Resources.resTexts[0].getHashedString(23).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()-(gFont.getHeight()/2), 66);
                    gFont.drawString(g, Resources.resTexts[0].getHashedString(msg).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()+(gFont.getHeight()/2), 66);
                }
                gFont.drawString(g, (Resources.resTexts[0].getHashedString(20)+" "+Common.scoreToPrint(RMSObjects.game.getScore())).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()+(gFont.getHeight()/2), 80);
                // Text 27 is shown only while the counter is in the first half of its cycle, so it
                // blinks with period 10 updates.
                if(icount >= 0 && icount/5 == 0){
                    char[] msg27 = Resources.resTexts[0].getHashedString(27).toCharArray();
                    gFont.drawString(g, msg27, rectDialog.getCenterX(), rectDialog.getCenterY()+(gFont.getHeight()*3/2), 80);
                }
            }            
        }
    }
    
    /**
     * Reads only element 0 of the stored list for this mode, so the result is the top score only
     * if that list keeps its best entry first. A null or empty list gives 0, so any positive score
     * then counts as a new best.
     */
    private int getTopScore(){
        Vector vct = RMSObjects.localScores.getScoresForGame(RMSObjects.game.getMode());
        int max = 0;
        
        int size = 0;
        if (vct != null) size = vct.size();
        
        if (size > 0){            
            PowV2ScoreItem scoreItem = (PowV2ScoreItem)vct.elementAt(0);
            max = scoreItem.scoreValue;
        }
        return max;
    }
    
    /**
     * Text 24 is drawn starting at the dialog centre downward.
     */
    private void paintQuestionText(Graphics g){
        if (Resources.sysFont){
            g.setColor(0xd2c61c);
            g.setFont(Font.getDefaultFont());
            g.drawString(Resources.resTexts[0].getHashedString(24), rectDialog.getCenterX(), rectDialog.getCenterY(), Graphics.HCENTER | Graphics.TOP);
        }else{
            GFont gFont = Resources.resGFonts[0];
            gFont.drawString(g, Resources.resTexts[0].getHashedString(24).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY(), 80);
        } 
    }
    
    /**
     * Picks the message for the level just started. Mode 0 shows 25 on levels 3, 5 and 7; other
     * modes alternate 26 on even levels 2..6, 25 on odd levels 3..7, and 26 above 7. Level 1, and
     * mode 0 on other levels, gives 0.
     */
    private void paintInfoText(Graphics g){       
        int msg = 0;
        if (RMSObjects.game.getMode() == 0){
            if (RMSObjects.game.getLevel() == 3){
                msg = 25;                    
            }else if (RMSObjects.game.getLevel() == 5){
                msg = 25;                    
            }else if (RMSObjects.game.getLevel() == 7){
                msg = 25;                    
            }
        }else{
            if (RMSObjects.game.getLevel() == 2){
                msg = 26; 
            }else if (RMSObjects.game.getLevel() == 3){
                msg = 25; 
            }else if (RMSObjects.game.getLevel() == 4){
                msg = 26; 
            }else if (RMSObjects.game.getLevel() == 5){
                msg = 25; 
            }else if (RMSObjects.game.getLevel() == 6){
                msg = 26; 
            }else if (RMSObjects.game.getLevel() == 7){
                msg = 25; 
            }else if (RMSObjects.game.getLevel() > 7){
                msg = 26; 
            }
        }
        
        // With no message, paint itself switches back to play, so nothing is drawn this frame and
        // the next repaint shows the board. Example: mode 0 reaching level 4 goes straight to
        // play.
        if (msg == 0){
           status = STATUS_GAME;
        }else if (Resources.sysFont){
            g.setColor(0xd2c61c);
            g.setFont(Font.getDefaultFont());
            if (msg == 25){
                g.drawString(Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel()), rectDialog.getCenterX(), rectDialog.getCenterY()-(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
                preparedTextMsg25.drawText(g, rectText, 0, 80);
                Sprite sprRes = Resources.resSprs[6];
                // The frame is set only if the sprite fits below the wrapped text inside the
                // dialog; otherwise the sprite keeps whatever frame it already had. Example: level
                // 5 gives frame ((4/2)+3)*5 = 25.
                if (rectText.y+preparedTextMsg25.getTextHeight()+sprRes.getHeight() < rectDialog.getBottom()){
                    sprRes.setFrame(((((RMSObjects.game.getLevel()-1)/2)+3))*5);
                }
                sprRes.setPosition(rectDialog.getCenterX()-(sprRes.getWidth()>>1), rectText.y+preparedTextMsg25.getTextHeight());
                sprRes.paint(g);
            }else{
                g.drawString(Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel()), rectDialog.getCenterX(), rectDialog.getCenterY()-(Font.getDefaultFont().getHeight()/2), Graphics.HCENTER | Graphics.BOTTOM);
                preparedTextMsg26.drawText(g, rectText, 0, 80);
            }
        }else{
            GFont gFont = Resources.resGFonts[0];
            if (msg == 25){
                gFont.drawString(g, (Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel())).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()-(gFont.getHeight()/2), 66);
                preparedTextMsg25.drawText(g, rectText, 0, 80);
                Sprite sprRes = Resources.resSprs[6];
                // Same frame rule as the system-font branch: level 3 gives frame 20 and level 7
                // gives frame 30.
                if (rectText.y+preparedTextMsg25.getTextHeight()+sprRes.getHeight() < rectDialog.getBottom()){
                    sprRes.setFrame(((((RMSObjects.game.getLevel()-1)/2)+3))*5);
                }
                sprRes.setPosition(rectDialog.getCenterX()-(sprRes.getWidth()>>1), rectText.y+preparedTextMsg25.getTextHeight());
                sprRes.paint(g);
            }else{
                gFont.drawString(g, (Resources.resTexts[0].getHashedString(18)+" "+Integer.toString(RMSObjects.game.getLevel())).toCharArray(), rectDialog.getCenterX(), rectDialog.getCenterY()-(gFont.getHeight()/2), 66);
                preparedTextMsg26.drawText(g, rectText, 0, 80);
            }
        }
    }
    
    /**
     * Each button uses a pair of frames, a base plus 1 when highlighted: resume 0, restart 2, main
     * menu 4. Sounds uses base 6, plus 2 when sound is on, so highlighted with sound on gives
     * frame 9.
     */
    private void paintMenuDialogItems(Graphics g){
        int frame;
        Sprite sprItems = Resources.resSprs[16];
        
        sprItems.setPosition(rectItems[COMP_ID_RESUME].x, rectItems[COMP_ID_RESUME].y);
        frame = (selectedCompId == COMP_ID_RESUME ? 1:0)+0;
        sprItems.setFrame(frame);
        sprItems.paint(g);
        
        sprItems.setPosition(rectItems[COMP_ID_RESTART].x, rectItems[COMP_ID_RESTART].y);
        frame = (selectedCompId == COMP_ID_RESTART ? 1:0)+2;
        sprItems.setFrame(frame);
        sprItems.paint(g);
        
        sprItems.setPosition(rectItems[COMP_ID_SOUNDS].x, rectItems[COMP_ID_SOUNDS].y);
        frame = (MainCanvas.soundManager.IsSoundOn() ? 2:0)+6 + (selectedCompId == COMP_ID_SOUNDS ? 1:0);
        sprItems.setFrame(frame);
        sprItems.paint(g);      
                
        sprItems.setPosition(rectItems[COMP_ID_MAINMENU].x, rectItems[COMP_ID_MAINMENU].y);
        frame = (selectedCompId == COMP_ID_MAINMENU ? 1:0)+4;
        sprItems.setFrame(frame);
        sprItems.paint(g);
    }
    
    /**
     * All input is handled on release; pointerPressed still calls mainCanvas.keyPressed so that
     * Keys records the pressed state.
     */
    public void keyPressed(int keyCode)
    {
    }
    
    /**
     * Dispatches on status and always repaints afterwards, even when the key was ignored.
     */
    public void keyReleased(int keyCode)
    {
        switch (status){
           case STATUS_GAME: 
                if (Keys.isFKRightCode(keyCode)){
                    setGameMenuStatus();
                }else if (Keys.isFKLeftCode(keyCode)){
                    RMSObjects.game.showHint();
                }else if (Keys.isActionGeneratedByKey(3, keyCode)){
                    RMSObjects.game.moveLeft();
                }else if (Keys.isActionGeneratedByKey(4, keyCode)){
                    RMSObjects.game.moveRight();
                }else if (Keys.isActionGeneratedByKey(1, keyCode)){
                    RMSObjects.game.moveUp();
                }else if (Keys.isActionGeneratedByKey(2, keyCode)){
                    RMSObjects.game.moveDown();
                }else if (Keys.isActionGeneratedByKey(5, keyCode)){
                    RMSObjects.game.DragOrDrop();
                }
           break;
           case STATUS_INGAMEMENU: 
               keyReleasedMenuGame(keyCode);
           break;
           case STATUS_RESULTDIALOG: 
               keyReleasedResult(keyCode);
           break;
           case STATUS_QUESTION: 
               // Right soft key discards the loaded save and restarts at level 1 with score 0;
               // left soft key keeps playing the restored game.
               if (Keys.isFKRightCode(keyCode)){
                   int rmsConnectId = getRMSConnectIdByGameType(RMSObjects.game.getMode());
                   RMSObjects.rmsConnects[rmsConnectId].delete();
                   RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
                   status = STATUS_GAME;
               }else if (Keys.isFKLeftCode(keyCode)){
                   status = STATUS_GAME;
               }
           break;
           case STATUS_INFODIALOG: 
               // The info dialog reacts only to the left soft key, the only key it draws and the
               // only component existComponentInState enables for it.
               if (Keys.isFKLeftCode(keyCode)){
                   status = STATUS_GAME;
               }
           break;
        }
        mainCanvas.repaint();
    }
    
    
    /**
     * Saves the current game every time the menu opens, creating the record first if it is absent.
     * It also resets the highlight to RESUME.
     */
    private void setGameMenuStatus(){
        int rmsConnectId = getRMSConnectIdByGameType(RMSObjects.game.getMode());
        if (!RMSObjects.rmsConnects[rmsConnectId].isExist()){
            RMSObjects.rmsConnects[rmsConnectId].create();
        }
        RMSObjects.rmsConnects[rmsConnectId].save();
        status = STATUS_INGAMEMENU;
        selectedCompId = COMP_ID_RESUME;
    }
    
    /**
     * Codes 3 and 4 step the highlight backward and forward around the ring RESUME, RESTART,
     * SOUNDS, MAINMENU, wrapping at both ends; code 5 activates the highlighted item.
     */
    private void keyReleasedMenuGame(int keyCode){
        switch (selectedCompId){
            case COMP_ID_RESUME:
                if (Keys.isActionGeneratedByKey(3, keyCode)){
                    selectedCompId = COMP_ID_MAINMENU;
                }else if (Keys.isActionGeneratedByKey(4, keyCode)){
                    selectedCompId = COMP_ID_RESTART;
                }else if (Keys.isActionGeneratedByKey(5, keyCode)){
                    status = STATUS_GAME;
                } 
            break;
            case COMP_ID_RESTART:
                if (Keys.isActionGeneratedByKey(3, keyCode)){
                    selectedCompId = COMP_ID_RESUME;
                }else if (Keys.isActionGeneratedByKey(4, keyCode)){
                    selectedCompId = COMP_ID_SOUNDS;
                }else if (Keys.isActionGeneratedByKey(5, keyCode)){
                    // Restarting from the menu resets the game in place; the record saved when the
                    // menu opened is kept.
                    RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
                    status = STATUS_GAME;
                } 
            break;
            case COMP_ID_SOUNDS:
                if (Keys.isActionGeneratedByKey(3, keyCode)){
                    selectedCompId = COMP_ID_RESTART;
                }else if (Keys.isActionGeneratedByKey(4, keyCode)){
                    selectedCompId = COMP_ID_MAINMENU;
                }else if (Keys.isActionGeneratedByKey(5, keyCode)){
                    // Toggles sound and starts or stops the game music to match, while the menu
                    // stays open.
                    if (MainCanvas.soundManager.IsSoundOn()){
                        MainCanvas.soundManager.SetSoundOn(false);
                        MainCanvas.soundManager.Stop();
                    }else{
                        MainCanvas.soundManager.SetSoundOn(true);
                        MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
                    }
                } 
            break;    
            case COMP_ID_MAINMENU:
                if (Keys.isActionGeneratedByKey(3, keyCode)){
                    selectedCompId = COMP_ID_SOUNDS;
                }else if (Keys.isActionGeneratedByKey(4, keyCode)){
                    selectedCompId = COMP_ID_RESUME;
                }else if (Keys.isActionGeneratedByKey(5, keyCode)){
                    // Leaving for the mode screen switches to menu music only when sound is on;
                    // with sound off nothing is stopped here.
                    mainCanvas.changeLastActiveScreen(new ScreenGameMode(mainCanvas, RMSObjects.game.getMode()));
                    if (MainCanvas.soundManager.IsSoundOn()){
                        MainCanvas.soundManager.Stop();
                        MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                    }
                } 
            break;     
        }
    }
    
    /**
     * Game over is checked first, as in paintFK. Right soft key goes to score entry with the mode
     * and final score, and left soft key restarts from level 1.
     */
    private void keyReleasedResult(int keyCode){
        if (RMSObjects.game.isGameOver()){                    
             if (Keys.isFKRightCode(keyCode)){
                 mainCanvas.changeLastActiveScreen(new ScreenScoreAdd(mainCanvas, RMSObjects.game.getMode(), RMSObjects.game.getScore()));
                 MainCanvas.soundManager.Stop();
                 if (MainCanvas.soundManager.IsSoundOn()){
                     MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                 }
             }else if (Keys.isFKLeftCode(keyCode)){
                 RMSObjects.game.restartGame(RMSObjects.game.getMode(), 1, 0);
                 status = STATUS_GAME;
                 MainCanvas.soundManager.Stop();
                 if (MainCanvas.soundManager.IsSoundOn()){
                    MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
                 }
             }
         }else if (RMSObjects.game.isLevelDone()){
             if (Keys.isFKLeftCode(keyCode)){                            
                 // The next level carries the score over. Example: finishing level 2 with 1500
                 // points calls restartGame(mode, 3, 1500) and then the info dialog decides
                 // whether anything is shown.
                 RMSObjects.game.restartGame(RMSObjects.game.getMode(), RMSObjects.game.getLevel()+1, RMSObjects.game.getScore());
                 status = STATUS_INFODIALOG;
                 MainCanvas.soundManager.Stop();
                 if (MainCanvas.soundManager.IsSoundOn()){
                    MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
                 }
             }
         }
    }
    
    /**
     * During play a touch inside the board goes to the game. Otherwise every component active in
     * this status is hit-tested, and a hit sets selectedCompId and injects the matching key press,
     * -6, -7 or 12, through mainCanvas.
     */
    public void pointerPressed(int x, int y)
    {
        if (status == STATUS_GAME && this.rectGameArea.contains(x, y)){
            RMSObjects.game.pointerPressed(x, y);
        }else{
            for (int i = 0; i < rectItems.length; i++){
                if (existComponentInState(i, status)){
                    if (rectItems[i].contains(x, y)){
                        selectedCompId = i;
                        switch (selectedCompId){
                            case COMP_ID_HINT: mainCanvas.keyPressed(-6); break;
                            case COMP_ID_MENU: mainCanvas.keyPressed(-7); break;
                            // Menu buttons all share code 12; the repaint shows the new highlight
                            // right away, since selectedCompId has already moved to the touched
                            // button.
                            default: mainCanvas.keyPressed(12); mainCanvas.repaint(); break;
                        }
                    } 
                }
            }
        }
    }
    
    /**
     * Play, the question and the result dialog enable HINT and MENU; the in-game menu enables the
     * four buttons; the info dialog enables only HINT. Any other status enables nothing.
     */
    private boolean existComponentInState(int compId, int status){
        return (status == STATUS_GAME)
          ? (compId == COMP_ID_MENU || compId == COMP_ID_HINT) 
          : ((status == STATUS_INGAMEMENU)
            ? (compId == COMP_ID_RESUME || compId == COMP_ID_RESTART || compId == COMP_ID_SOUNDS || compId == COMP_ID_MAINMENU) 
            : ((status == STATUS_QUESTION || status == STATUS_RESULTDIALOG) 
               ? (compId == COMP_ID_MENU || compId == COMP_ID_HINT) 
               : (status == STATUS_INFODIALOG && compId == COMP_ID_HINT))); 
    }
    
    /**
     * Dragging inside the board during play is forwarded to the game as repeated presses. Dragging
     * off the selected component calls Keys.keyReleased directly rather than
     * mainCanvas.keyReleased, so this screen's keyReleased does not run from here.
     */
    public void pointerDragged(int x, int y)
    {
        if (status == STATUS_GAME && this.rectGameArea.contains(x, y)){
            RMSObjects.game.pointerPressed(x, y);
        }else{
            if (!rectItems[selectedCompId].contains(x, y)){
                switch (selectedCompId){
                    case COMP_ID_HINT: Keys.keyReleased(-6); break;
                    case COMP_ID_MENU: Keys.keyReleased(-7); break;
                    default: Keys.keyReleased(12); break;
                }  
            }
        }
    }
    
    /**
     * Acts on selectedCompId whatever the release point, and sends the release through mainCanvas,
     * and so through keyReleased, only while Keys.isKeyPressed still reports the code.
     * selectedCompId keeps its value from the previous hit, so a release after a board touch
     * checks that older component's code.
     */
    public void pointerReleased(int x, int y)
    {
        switch (selectedCompId){
            case COMP_ID_HINT: if (Keys.isKeyPressed(-6)) mainCanvas.keyReleased(-6); break;
            case COMP_ID_MENU: if (Keys.isKeyPressed(-7)) mainCanvas.keyReleased(-7); break;
            default: if (Keys.isKeyPressed(12)) mainCanvas.keyReleased(12); break;
        }  
    }   
}
