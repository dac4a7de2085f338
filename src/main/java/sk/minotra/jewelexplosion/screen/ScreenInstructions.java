/*
 * Shows a help dialog with one long wrapped text that scrolls while action 1 or 2 is held, plus a
 * soft key back to ScreenMenu. beforeShow loads resources, lays out the dialog, text area and
 * touch rectangles, then wraps text entry 1 to the text area's width; afterHide frees the images,
 * sprites and font. update moves textOffsetY and repaints on each call, and paint draws the
 * background, the dialog, the arrows or separators, the text and the back icon. Touch presses are
 * converted to key codes on mainCanvas, with selectedCompId linking press, drag and release.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenInstructions implements IScreen {

	private static final int COMP_ID_BACK = 0;
	private static final int COMP_ID_SCROLL_UP = 1;
	private static final int COMP_ID_SCROLL_DOWN = 2;
	private static final int TOTAL_COMP_IDS = 3;
	private int selectedCompId;
	Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];

	/**
	 * Static, so every instance shares it; it is rebuilt in each beforeShow.
	 */
	private static PreparedText preparedText = null;
	Rectangle rectText = null;
	Rectangle rectDialog = null;

	/**
	 * Scroll distance in pixels. It is 0 after beforeShow and is clamped in textMove between 0 and
	 * text height minus rectText.height.
	 */
	private int textOffsetY;
	private boolean needRepaint;

	MainCanvas mainCanvas;

	public ScreenInstructions(MainCanvas mainCanvas) {
		this.mainCanvas = mainCanvas;
	}

	public void beforeShow() {
		Resources.loadImages(new int[]{2,3,4});
		Resources.loadSprites(new int[]{1, 2});

		// Runs before wrapping because the wrap width comes from rectText.
		calculatePositions();

		Resources.loadText(0);
		this.textOffsetY = 0;

		if(Resources.sysFont) {
			preparedText= new PreparedText(Font.getDefaultFont());
			preparedText.setFontColor(0xd2c61c);
		}
		else {
			Resources.loadGFont(0);
			preparedText= new PreparedText(Resources.resGFonts[0]);
		}
		preparedText.prepareText(Resources.resTexts[0].getHashedString(1), rectText.width);
	}

	public void afterHide() {
		Resources.freeImages(new int[]{2,3,4});
		Resources.freeSprites(new int[]{1, 2});
		Resources.freeGFont(0);
	}

	public void beforeInteruption() {

	}

	public void afterInteruption() {
		if (MainCanvas.soundManager.IsSoundOn()) {
			MainCanvas.soundManager.Play(Sounds.MUSIC_MENU,
					-1);
		}
	}

	/**
	 * The dialog is centred vertically between soft-key-wide margins. The text area is inset 8
	 * pixels on each side, starts below the title height, and leaves another half title height at
	 * the bottom: for a 200-pixel dialog with a 40-pixel title, the text is 200 - 40 - 20 = 140
	 * tall. Scroll touch areas are twice the arrow sprite height; the up area ends at the text top
	 * and the down area starts at the text bottom.
	 */
	private void calculatePositions() {
		int fkWidth = Resources.resSprs[1]
		.getWidth();
		int fkHeight = Resources.resSprs[1]
		.getHeight();
		int marginLeft = fkWidth;
		int marginTop = (MainCanvas.HEIGHT>>1) - (Resources.resImgs[3].getHeight()>>1);
		rectDialog = new Rectangle(marginLeft, marginTop, MainCanvas.WIDTH-(marginLeft<<1), Resources.resImgs[3].getHeight());
		rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH - fkWidth, MainCanvas.HEIGHT-fkHeight, fkWidth, fkHeight);
		int sprArrwUpDownWidth = Resources.resSprs[2].getWidth();
		int sprArrwUpDownHeight = Resources.resSprs[2].getHeight();
		int textMarginTop = Resources.resImgs[4].getHeight();
		int textMarginLeft = 8;
		rectText = new Rectangle(rectDialog.x+textMarginLeft, rectDialog.y+textMarginTop, rectDialog.width-(textMarginLeft<<1), rectDialog.height-textMarginTop-(textMarginTop>>1));
		int dialogCenterX = rectDialog.getCenterX();
		rectItems[COMP_ID_SCROLL_UP] = new Rectangle(dialogCenterX-(sprArrwUpDownWidth>>1), rectText.y-(sprArrwUpDownHeight<<1), sprArrwUpDownWidth, sprArrwUpDownHeight<<1);
		rectItems[COMP_ID_SCROLL_DOWN] = new Rectangle(dialogCenterX-(sprArrwUpDownWidth>>1), rectText.getBottom(), sprArrwUpDownWidth, sprArrwUpDownHeight<<1);
	}

	public void update(long lastRunLenght) {
		textMove();
		mainCanvas.repaint();
	}

	/**
	 * Each update with action 1 held scrolls back half a line, and with action 2 held scrolls
	 * forward half a line. The forward limit is negative when the text fits, so the clamp to 0
	 * that follows the maximum clamp keeps short text at the top.
	 */
	private void textMove() {
		if(Keys.isActionPressed(1))
		{
			if(Resources.sysFont)
				this.textOffsetY-=Font.getDefaultFont().getHeight()>>1;
			else
				this.textOffsetY-=Resources.resGFonts[0].getHeight()>>1;
			if(this.textOffsetY<0)
			{
				this.textOffsetY=0;
			}
			this.needRepaint=true;
		}
		else if(Keys.isActionPressed(2))
		{
			int maxOffsetY =preparedText.getTextHeight()-rectText.height;
			if(Resources.sysFont)
				this.textOffsetY+=Font.getDefaultFont().getHeight()>>1;
			else
				this.textOffsetY+=Resources.resGFonts[0].getHeight()>>1;
			if(this.textOffsetY>maxOffsetY)
			{
				this.textOffsetY=maxOffsetY;
			}
			if(this.textOffsetY<0)
			{
				this.textOffsetY=0;
			}
			this.needRepaint=true;
		}
	}

	public void keyPressed(int keyCode) {

	}

	/**
	 * Only the right soft key is handled here: it returns to ScreenMenu and repaints.
	 */
	public void keyReleased(int keyCode) {
		if(Keys.isFKRightCode(keyCode)) {
			this.mainCanvas.changeLastActiveScreen(new ScreenMenu(this.mainCanvas, 1));
			mainCanvas.repaint();
		}
	}

	public void paint(Graphics g) {
		g.drawImage(Resources.resImgs[2], 0, 0, Graphics.LEFT|Graphics.TOP);
		paintDialog(g);
		paintFK(g);
	}

	private void paintDialog(Graphics g) {
		// Stamps image 3 at every x column across the dialog's width before outlining its top and
		// bottom edges.
		for(int i=rectDialog.x;i<rectDialog.getRight();i++) {
			g.drawImage(Resources.resImgs[3], i, rectDialog.y, Graphics.LEFT|Graphics.TOP);
		}

		g.setColor(0xffffff00);
		g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight()-1, rectDialog.y);
		g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight()-1, rectDialog.getBottom());

		g.setColor(0x000000);

		Image imgTitle = Resources.resImgs[4];
		g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER|Graphics.VCENTER);

		paintDialogItems(g);
	}

	private void paintDialogItems(Graphics g) {
		// Text that fits gets separator lines instead of scroll arrows.
		if(preparedText.getTextHeight()<rectText.height) {
			g.setColor(0xffffff00);
			g.drawLine(rectText.x, rectItems[COMP_ID_SCROLL_UP].getCenterY(), rectText.getRight(), rectItems[COMP_ID_SCROLL_UP].getCenterY());
			g.drawLine(rectText.x, rectItems[COMP_ID_SCROLL_DOWN].y, rectText.getRight(), rectItems[COMP_ID_SCROLL_DOWN].y);
			g.setColor(0x000000);
		}
		else {
			Sprite sprArrwUpDown = Resources.resSprs[2];
			sprArrwUpDown.setFrame(1);
			// The up arrow is drawn in the lower half of its double-height touch area, right above
			// the text.
			sprArrwUpDown.setPosition(rectItems[COMP_ID_SCROLL_UP].x, rectItems[COMP_ID_SCROLL_UP].getBottom()-sprArrwUpDown.getHeight());
			sprArrwUpDown.paint(g);
			sprArrwUpDown.setFrame(0);
			sprArrwUpDown.setPosition(rectItems[COMP_ID_SCROLL_DOWN].x, rectItems[COMP_ID_SCROLL_DOWN].y);
			sprArrwUpDown.paint(g);
		}
		// The text is drawn last, over the arrows or separators.
		preparedText.drawText(g, rectText, this.textOffsetY, Graphics.LEFT|Graphics.TOP);
	}

	private void paintFK(Graphics g) {
		Sprite sprFK = Resources.resSprs[1];
		sprFK.setFrame(5);
		sprFK.setPosition(rectItems[COMP_ID_BACK].x,rectItems[COMP_ID_BACK].y);
		sprFK.paint(g);
	}

	/**
	 * Forwards the key code of each component whose rectangle holds the point to
	 * mainCanvas.keyPressed, and remembers the hit in selectedCompId for drag and release.
	 */
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < rectItems.length; i++) {
			if (rectItems[i].contains(x, y)) {
				selectedCompId = i;
				switch (selectedCompId) {
				case COMP_ID_SCROLL_UP:
					mainCanvas.keyPressed(9);
					break;
				case COMP_ID_SCROLL_DOWN:
					mainCanvas.keyPressed(15);
					break;
				case COMP_ID_BACK:
					mainCanvas.keyPressed(-7);
					break;
				default:
					mainCanvas.keyPressed(12);
				} // switch(selectedCompId)
			}
		}
	}

	/**
	 * Dragging off a scroll arrow leaves its key held; leaving the back icon releases its key in
	 * Keys directly rather than through mainCanvas.
	 */
	public void pointerDragged(int x, int y) {
		if (!rectItems[selectedCompId].contains(x, y)) {
			switch (selectedCompId) {
			case COMP_ID_SCROLL_UP:

			case COMP_ID_SCROLL_DOWN:
				break;
			case COMP_ID_BACK:
				Keys.keyReleased(-7);
				break;
			default:
				Keys.keyReleased(12);
			} // switch(selectedCompId)
		}
	}

	/**
	 * Forwards a release for the remembered component to mainCanvas only while Keys still reports
	 * that key as pressed.
	 */
	public void pointerReleased(int x, int y) {
		switch (selectedCompId) {
		case COMP_ID_SCROLL_UP:
			if (Keys.isKeyPressed(9)) {
				mainCanvas.keyReleased(9);
			}
			break;
		case COMP_ID_SCROLL_DOWN:
			if (Keys.isKeyPressed(15)) {
				mainCanvas.keyReleased(15);
			}
			break;
		case COMP_ID_BACK:
			if (Keys.isKeyPressed(-7)) {
				mainCanvas.keyReleased(-7);
			}
			break;
		default:
			if (Keys.isKeyPressed(12)) {
				mainCanvas.keyReleased(12);
			}
		} // switch(selectedCompId)

	}
}
