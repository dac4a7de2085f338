/*
 * Shows the About screen. beforeShow loads the images, sprites and font, computes the layout, and
 * wraps the app name and version into preparedText. paint draws the background, the dialog, the
 * back softkey, the logo and that text. Touch is turned into key events: pointerPressed finds the
 * touched rectangle and presses its key on the canvas, pointerReleased releases it, and dragging
 * off the rectangle releases the key through Keys. keyReleased does the actual work, returning to
 * the menu or opening the studio link.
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
import sk.minotra.jewelexplosion.graphics.Rendering2D;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenAbout implements IScreen
{
    /**
     * The component ids are indexes into rectItems, and the touch handlers map each id to a key
     * code.
     */
    private static final int COMP_ID_BACK = 0;
    private static final int COMP_ID_INLOGIC = 1;
    private static final int TOTAL_COMP_IDS = 2;

    private static final String INLOGIC_URL = "http://www.studio.example";
    private static final String FACEBOOK_URL = "http://www.facebook.com/examplestudio";

    /**
     * Rebuilt on every beforeShow with either the bitmap or the system font.
     */
    private static PreparedText preparedText;

    private MainCanvas mainCanvas;

    private Rectangle rectDialog;
    private Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];
    private Rectangle rectText;

    private static final int textMarginTop = 20;

    /**
     * Set by pointerPressed and read by pointerDragged and pointerReleased. It starts as
     * COMP_ID_BACK, and a touch outside every rectangle does not change it.
     */
    private int selectedCompId;

    public ScreenAbout(MainCanvas mainCanvas)
    {
        this.mainCanvas = mainCanvas;

    }

    /**
     * calculatePositions reads sprite and image sizes, so the resources must be loaded first. The
     * text can only be wrapped after rectText exists, because it is wrapped to that width.
     */
    public void beforeShow()
    {
        Resources.loadImages(new int[]{2, 3, 4, 5, 1});
        Resources.loadSprites(new int[]{0, 1});
        calculatePositions();
        if (!Resources.sysFont)
        {
        	Resources.loadGFont(0);
        	preparedText = new PreparedText(Resources.resGFonts[0]);
        }
        else
        {
            preparedText = new PreparedText(Font.getDefaultFont());
            preparedText.setFontColor(0xd2c61c);
        }
        // Builds the shown line as the upper-cased MIDlet name, a comma, then the version.
        String s = X.singleton.getAppProperty("MIDlet-Name").toUpperCase()+", "+X.singleton.getAppProperty("MIDlet-Version");
        preparedText.prepareText(s, rectText.width);
    }

    public void afterHide()
    {
    	Resources.freeImages(new int[]{2, 3, 4, 5, 1});
    	Resources.freeSprites(new int[]{1});
    	Resources.freeGFont(0);
    }

    public void beforeInteruption()
    {

    }

    public void afterInteruption()
    {
    	// The menu music restarts looping only when the sound flag is on. Play also requires the
    	// music flag.
    	if (MainCanvas.soundManager.IsSoundOn())
    		MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
    }

    /**
     * The dialog is centred vertically at the height of its skin image and leaves one softkey
     * width free on each side. Example: HEIGHT 320 and a skin 200 high give marginTop 160 − 100 =
     * 60.
     */
    private void calculatePositions()
    {
        int fkWidth = Resources.resSprs[1].getWidth();
        int fkHeight = Resources.resSprs[1].getHeight();

        int marginTop = (MainCanvas.HEIGHT>>1)-(Resources.resImgs[3].getHeight()>>1);
        rectDialog = new Rectangle(fkWidth, marginTop, MainCanvas.WIDTH-(fkWidth<<1), Resources.resImgs[3].getHeight());

        //Back fk
        rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH-fkWidth, (MainCanvas.HEIGHT)-fkHeight, fkWidth, fkHeight );

        //Logo
        Image imgLogo = Resources.resImgs[1];
        // The logo is centred in the dialog and then raised by textMarginTop. The text area starts
        // textMarginTop below the logo and is half the dialog high minus that margin.
        rectItems[COMP_ID_INLOGIC] = new Rectangle(rectDialog.x+(rectDialog.width>>1)-(imgLogo.getWidth()>>1),
                                                   rectDialog.y+(rectDialog.height>>1)-(imgLogo.getHeight()>>1)-textMarginTop,
                                                   imgLogo.getWidth(), imgLogo.getHeight());

        rectText = new Rectangle(rectDialog.x, rectItems[COMP_ID_INLOGIC].getBottom()+textMarginTop,
                                 rectDialog.width, (rectDialog.height>>1)-textMarginTop );
    }

    // IScreen
    public void update(long lastRunLenght)
    {

    }

    public void paint(Graphics g)
    {
        // Later draws cover earlier ones, so the background goes first.
        g.drawImage(Resources.resImgs[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDialog(g);
        paintFK(g);
        g.drawImage(Resources.resImgs[1], rectItems[COMP_ID_INLOGIC].x, rectItems[COMP_ID_INLOGIC].y, Graphics.TOP | Graphics.LEFT);
        preparedText.drawText(g, rectText, 0, 80);

    }

    private void paintDialog(Graphics g)
    {
        Rendering2D.paintImageFromSkin1H( g, Resources.resImgs[3], rectDialog );

        //upper and lower rectangle lines
        g.setColor(0xffffff00);
        // The top and bottom edges use getRight()-1 so the lines stay within the dialog's width.
        g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight()-1, rectDialog.y);
        g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight()-1, rectDialog.getBottom());

        //About title
        g.setColor(0x000000);
        Image imgTitle = Resources.resImgs[4];
        // The title is centred on the dialog's top edge, so it sits half above and half below it.
        g.drawImage( imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER );
    }

    private void paintFK(Graphics g)
    {
        Sprite sprFK = Resources.resSprs[1];
        sprFK.setFrame(5);
        // The back softkey is drawn in the bottom-right corner, in the rectangle the touch
        // handlers test.
        sprFK.setPosition(rectItems[COMP_ID_BACK].x, rectItems[COMP_ID_BACK].y);
        sprFK.paint(g);
    }

    /**
     * Keys act only on release, in keyReleased.
     */
    public void keyPressed(int code)
    {


    }

    public void keyReleased(int code)
    {
        // The right softkey leaves this screen; select (the logo's touch sends 12) opens the studio link.
        if ( Keys.isFKRightCode(code) )
            mainCanvas.changeLastActiveScreen( new ScreenMenu(mainCanvas, 3 ) );
        else if ( Keys.isActionGeneratedByKey(5, code) )
            X.singleton.requestLink(INLOGIC_URL);
        // Repaints after every release, whether or not it did anything.
        mainCanvas.repaint();
    }

    public void pointerDragged(int x, int y)
    {
        // When the pointer leaves the selected rectangle, Keys.keyReleased is called directly
        // rather than the canvas's keyReleased. pointerReleased later forwards a key only if Keys
        // still reports it as pressed.
        if ( !rectItems[selectedCompId].contains(x, y) )
        {
            switch ( selectedCompId )
            {
	            case COMP_ID_BACK:
	                Keys.keyReleased(-7);
	                break;
	            case COMP_ID_INLOGIC:
	                Keys.keyReleased(12);
	                break;
                default:
                	break;
            }
        }
    }

    public void pointerPressed(int x, int y)
    {
    	// Rectangles are tested in id order and the first hit wins. Only the logo press repaints
    	// at once.
    	for (int i=0; i<rectItems.length; i++)
            if ( rectItems[i].contains(x, y) )
            {
            	selectedCompId = i;
                switch (selectedCompId)
                {
                	case COMP_ID_BACK:
                		mainCanvas.keyPressed(-7);
                		break;
                	case COMP_ID_INLOGIC:
                		mainCanvas.keyPressed(12);
                		mainCanvas.repaint();
                		break;
                	default:
                		break;
            	}
            	break;
            }
    }

    public void pointerReleased(int x, int y)
    {
	    // Any selection other than back is treated as the logo and releases key 12.
	    switch (selectedCompId)
	    {
	    	case COMP_ID_BACK:
	    		if ( Keys.isKeyPressed(-7) )
		    		mainCanvas.keyReleased(-7);
	    		break;
	    	default:
	    		if ( Keys.isKeyPressed(12) )
	    			mainCanvas.keyReleased(12);
	    		break;
	    }
    }

}
