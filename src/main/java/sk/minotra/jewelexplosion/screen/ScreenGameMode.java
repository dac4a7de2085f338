/*
 * Shows a mode-selection dialog. The player steps through five game modes with actions 3 and 4,
 * reads a scrollable description of the current one, and starts a ScreenGame in that mode with
 * action 5. beforeShow loads the images, sprites and font, lays out every rectangle in
 * calculatePositions, and only then wraps the mode text, because the wrap width comes from
 * rectText. update scrolls the description while action 1 or 2 is held, and paint draws the
 * background, the dialog and the soft-key icons in that order. Touch input is turned into key
 * codes on mainCanvas, and selectedCompId carries the touched component from press to drag to
 * release.
 */
package sk.minotra.jewelexplosion.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.jewelexplosion.MainCanvas;
import sk.minotra.jewelexplosion.Resources;
import sk.minotra.jewelexplosion.Sounds;
import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.text.PreparedText;
import sk.minotra.jewelexplosion.util.Keys;
import sk.minotra.jewelexplosion.util.Rectangle;

public class ScreenGameMode implements IScreen {

	private static final int COMP_ID_SOUNDS = 0;
	private static final int COMP_ID_BACK = 1;
	private static final int COMP_ID_MODE = 2;
	private static final int COMP_ID_ARR_LEFT = 3;
	private static final int COMP_ID_ARR_RIGHT = 4;
	private static final int COMP_ID_ARR_UP = 5;
	private static final int COMP_ID_ARR_DOWN = 6;

	private static final int TOTAL_COMP_IDS = 7;
	/**
	 * Index of the component hit by the last pointerPressed; pointerDragged and pointerReleased
	 * read it to pick which key code to release. It is 0 (COMP_ID_SOUNDS) until the first touch.
	 */
	private int selectedCompId;
	/**
	 * Indexed by the COMP_ID_* constants.
	 */
	Rectangle[] rectItems = new Rectangle[TOTAL_COMP_IDS];

	Rectangle rectDialog;
	Rectangle rectSelector;
	
	/**
	 * Area the wrapped description is drawn in; its width is the wrap width passed in prepareText,
	 * and its height sets the scroll limit in update.
	 */
	private Rectangle rectText;

	/**
	 * Pixels the description is scrolled up by, kept between 0 and text height minus
	 * rectText.height (or 0 when the text fits); reset to 0 whenever the mode changes.
	 */
	private int textOffsetY;	
	private PreparedText preparedText;

	MainCanvas mainCanvas;

	/**
	 * Current mode, 0 to 4; it wraps around in keyReleased and selects both the sprite frame and
	 * the two text entries.
	 */
	private int gameMode;
	int mode;
	long modeDelay;
	private String modeText;

	/**
	 * Static, so every instance shares it; this is the y of the mode name, recomputed by each
	 * calculatePositions call.
	 */
	private static int modeNameVPosition;

	public ScreenGameMode(MainCanvas mainCanvas, int gameMode) {
		this.mainCanvas = mainCanvas;
		this.gameMode = gameMode;
	}

	public void beforeShow() {
		Resources.loadImages(new int[] { 2, 3, 4 });
		Resources.loadSprites(new int[] { 1, 2, 3, 4 });

		if (Resources.sysFont) {
			preparedText = new PreparedText(Font.getDefaultFont());
			preparedText.setFontColor(0xd2c61c);
		}
		else {
			Resources.loadGFont(0);		
			preparedText = new PreparedText(Resources.resGFonts[0]);
		}
		
		// Must follow the resource loads, since it reads sprite and image sizes, and must precede
		// prepareText, which wraps to rectText.width.
		calculatePositions();
		preparedText.setLineHeightCorrection(-2);
		prepareText();

	}

	public void afterHide() {
		Resources.freeImages(new int[] { 2, 3, 4 });
		Resources.freeSprites(new int[] { 1, 2, 3, 4 });
		Resources.freeGFont(0);
	}

	public void beforeInteruption() {
		

	}

	public void afterInteruption() {
		// Resumes the menu music after an interruption, but only when sound is on.
		if (MainCanvas.soundManager.IsSoundOn()) {
			MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
		}

	}

	/**
	 * Lays out the dialog and all touch rectangles from sprite and image sizes. The dialog is
	 * centred vertically with soft-key-wide margins on each side: on a 240x320 screen with
	 * 40-pixel soft-key sprites and a 200-pixel dialog image, marginTop = 160 - 100 = 60, and the
	 * dialog starts at x 40 with width 240 - 80 = 160.
	 */
	private void calculatePositions() {
		int fkWidth = Resources.resSprs[1].getWidth();
		int fkHeight = Resources.resSprs[1].getHeight();
		int marginLeft = fkWidth;
		int marginTop = (MainCanvas.HEIGHT >> 1)
				- (Resources.resImgs[3].getHeight() >> 1);
		rectDialog = new Rectangle(marginLeft, marginTop, MainCanvas.WIDTH
				- (marginLeft << 1),
				Resources.resImgs[3].getHeight());

		Sprite sprModes = Resources.resSprs[4];
		Sprite sprArrow = Resources.resSprs[3];

		Sprite sprArrowUpDown = Resources.resSprs[2];

		// The mode strip starts the title image's height minus 4 pixels below the dialog top, so
		// it tucks slightly under the title drawn centred on the top edge.
		rectItems[COMP_ID_MODE] = new Rectangle(
				rectDialog.x,
				rectDialog.y
						+ Resources.resImgs[4]
								.getHeight() - 4, rectDialog.width,
				sprModes.getHeight());

		int fontHeight;
		if (Resources.sysFont) {
			fontHeight = Font.getDefaultFont().getHeight();
		}
		else {
			fontHeight = Resources.resGFonts[0].getHeight();
		}
		// The mode name sits half a line below the strip, and the description area starts one full
		// line below the name.
		modeNameVPosition = rectItems[COMP_ID_MODE].getBottom() + fontHeight / 2;
		int lineVPosition = modeNameVPosition + fontHeight;

		// The left and right arrows fill the soft-key-wide margins beside the dialog, one pixel
		// above the strip so they line up with the separator drawn there.
		rectItems[COMP_ID_ARR_LEFT] = new Rectangle(0, rectItems[COMP_ID_MODE].y - 1,
				fkWidth, sprArrow.getHeight());
		rectItems[COMP_ID_ARR_RIGHT] = new Rectangle(rectDialog.getRight(),
				rectItems[COMP_ID_MODE].y - 1, fkWidth, sprArrow.getHeight());
		// Scroll arrow touch areas are twice the sprite height tall; the up area sits at the top
		// of the text area, and the down area sits just below the dialog.
		rectItems[COMP_ID_ARR_UP] = new Rectangle(rectDialog.getCenterX()
				- (sprArrowUpDown.getWidth() >> 1), lineVPosition,
				sprArrowUpDown.getWidth(), sprArrowUpDown.getHeight() << 1);
		rectItems[COMP_ID_ARR_DOWN] = new Rectangle(rectDialog.getCenterX()
				- (sprArrowUpDown.getWidth() >> 1), rectDialog.getBottom(),
				sprArrowUpDown.getWidth(), sprArrowUpDown.getHeight() << 1);
		rectItems[COMP_ID_SOUNDS] = new Rectangle(0, MainCanvas.HEIGHT
				- fkHeight, fkWidth, fkHeight);
		rectItems[COMP_ID_BACK] = new Rectangle(MainCanvas.WIDTH - fkWidth,
				MainCanvas.HEIGHT - fkHeight, fkWidth, fkHeight);

		// The text top adds 2/25 of the mode sprite height as a gap. The area is inset by width/30
		// on each side: for a 150-pixel dialog that is 5 pixels, leaving 150 - 10 = 140 wide, and
		// it ends 2 pixels above the dialog bottom.
		int rectTextTop = lineVPosition
				+ (Resources.resSprs[4]
						.getHeight() * 2 / 25);
		rectText = new Rectangle(rectDialog.x + rectDialog.width / 30, rectTextTop,
				rectDialog.width - rectDialog.width / 15, rectDialog.getBottom() - rectTextTop - 2);

	}

	/**
	 * Reloads both strings for gameMode, taking the name from entry gameMode + 8 and the
	 * description from gameMode + 13 (mode 2 uses 10 and 15), then re-wraps the description and
	 * restarts scrolling at the top.
	 */
	private void prepareText() {
		textOffsetY = 0;
		modeText = Resources.resTexts[0]
				.getHashedString(gameMode + 8);
		preparedText
				.prepareText(Resources.resTexts[0]
						.getHashedString(gameMode + 13),
						rectText.width);

	}

	public void update(long lastRunLenght) {
		// While action 1 is held, each update scrolls back half a line (7 pixels for a 14-pixel
		// font), stopping at 0.
		if (Keys.isActionPressed(1)) {
			if (Resources.sysFont) {
				this.textOffsetY -= Font.getDefaultFont()
				.getHeight() >> 1;
			}
			else {
					this.textOffsetY -= Resources.resGFonts[0].getHeight() >> 1;
			}
			if (this.textOffsetY < 0) {
				this.textOffsetY = 0;
			}
		} else if (Keys.isActionPressed(2)) {
			// The limit is negative when the text is shorter than the area, e.g. 80 - 100 = -20;
			// the maximum clamp runs first and the clamp to 0 after it then pins the offset, so
			// short text never scrolls.
			int maxOffsetY = preparedText.getTextHeight()
					- rectText.height;
			if (Resources.sysFont) {
				this.textOffsetY += Font.getDefaultFont()
				.getHeight() >> 1;
			}
			else {
				this.textOffsetY += Resources.resGFonts[0].getHeight() >> 1;
			}
			if (this.textOffsetY > maxOffsetY) {
				this.textOffsetY = maxOffsetY;
			}

			if (this.textOffsetY < 0) {
				this.textOffsetY = 0;
			}
		}

		// Repaints on every update, whether or not the text scrolled.
		mainCanvas.repaint();

	}

	public void paint(Graphics g) {
		g.drawImage(Resources.resImgs[2], 0, 0,
				Graphics.TOP | Graphics.LEFT);
		paintDialog(g);
		paintFK(g);
	}

	private void paintDialog(Graphics g) {
		// Stamps image 3 at every x column from the dialog's left edge to its right, covering the
		// full width, before outlining the top and bottom edges.
		for (int i = rectDialog.x; i < rectDialog.getRight(); i++) {
			g.drawImage(Resources.resImgs[3], i,
					rectDialog.y, Graphics.TOP | Graphics.LEFT);
		}

		g.setColor(0xffffff00);
		g.drawLine(rectDialog.x, rectDialog.y, rectDialog.getRight() - 1,
				rectDialog.y);
		g.drawLine(rectDialog.x, rectDialog.getBottom(), rectDialog.getRight() - 1,
				rectDialog.getBottom());

		g.setColor(0x000000);

		Image imgTitle = Resources.resImgs[4];
		// The title image is centred on the dialog's top edge, so half of it overhangs above the
		// dialog.
		g.drawImage(imgTitle, rectDialog.getCenterX(), rectDialog.y, Graphics.HCENTER | Graphics.VCENTER);

		paintDialogItems(g);
	}

	private void paintDialogItems(Graphics g) {

		Sprite sprModes = Resources.resSprs[4];
		// The mode sprite's frame index is the mode number itself.
		sprModes.setFrame(gameMode);
		sprModes.setPosition(rectItems[COMP_ID_MODE].x,
				rectItems[COMP_ID_MODE].y);
		sprModes.paint(g);

		Sprite sprArrows = Resources.resSprs[3];
		sprArrows.setFrame(0);
		// The left arrow is right-aligned in its margin so it sits against the dialog; the right
		// arrow starts at the dialog's right edge.
		sprArrows.setPosition(rectItems[COMP_ID_ARR_LEFT].getRight()
				- sprArrows.getWidth() + 1, rectItems[COMP_ID_ARR_LEFT].y);
		sprArrows.paint(g);
		sprArrows.setFrame(1);
		sprArrows.setPosition(rectItems[COMP_ID_ARR_RIGHT].x,
				rectItems[COMP_ID_ARR_RIGHT].y);
		sprArrows.paint(g);

		if (Resources.sysFont) {
			g.setColor(0xd2c61c);
			g.setFont(Font.getDefaultFont());
			g.drawString(modeText, rectText.x, modeNameVPosition, Graphics.TOP
					| Graphics.LEFT);
		}
		else {
			GFont font = Resources.resGFonts[0];
			font.drawString(g, modeText.toCharArray(), rectText.x, modeNameVPosition, Graphics.TOP | Graphics.LEFT);
		}
		
		preparedText.drawText(g, rectText, textOffsetY, Graphics.TOP | Graphics.LEFT);

		
		g.setColor(0xffffff00);
		g.drawLine(rectItems[COMP_ID_MODE].x, rectItems[COMP_ID_MODE].y - 1,
				rectItems[COMP_ID_MODE].getRight(), rectItems[COMP_ID_MODE].y - 1);
		g.drawLine(rectItems[COMP_ID_MODE].x,
				rectItems[COMP_ID_MODE].getBottom(), rectItems[COMP_ID_MODE]
						.getRight(), rectItems[COMP_ID_MODE].getBottom());
		g.setColor(0x000000);

		// When the whole description fits, separator lines replace the scroll arrows, since
		// scrolling would be clamped to 0 anyway.
		if (preparedText.getTextHeight() < rectText.height) {
			g.setColor(0xffffff00);
			g.drawLine(rectText.x, rectItems[COMP_ID_ARR_UP].getCenterY(),
					rectText.getRight(), rectItems[COMP_ID_ARR_UP]
							.getCenterY());
			g.drawLine(rectText.x, rectItems[COMP_ID_ARR_DOWN].y, rectText
					.getRight(), rectItems[COMP_ID_ARR_DOWN].y);
			g.setColor(0x000000);
		} else {
			Sprite sprArrowsUpDown = Resources.resSprs[2];
			sprArrowsUpDown.setFrame(1);
			sprArrowsUpDown.setPosition(rectItems[COMP_ID_ARR_UP].x,
					rectItems[COMP_ID_ARR_UP].y);
			sprArrowsUpDown.paint(g);
			sprArrowsUpDown.setFrame(0);
			sprArrowsUpDown.setPosition(rectItems[COMP_ID_ARR_DOWN].x,
					rectItems[COMP_ID_ARR_DOWN].y);
			sprArrowsUpDown.paint(g);
		}
	}

	private void paintFK(Graphics g) {
		Sprite sprFK = Resources.resSprs[1];
		// The left soft-key icon frame follows the current sound state, so it changes after every
		// toggle in keyReleased.
		sprFK.setFrame(MainCanvas.soundManager.IsSoundOn() ? 7 : 8);
		sprFK.setPosition(rectItems[COMP_ID_SOUNDS].x,
				rectItems[COMP_ID_SOUNDS].y);
		sprFK.paint(g);
		sprFK.setFrame(5);
		sprFK.setPosition(rectItems[COMP_ID_BACK].x,
				rectItems[COMP_ID_BACK].y);
		sprFK.paint(g);

	}

	public void keyPressed(int keyCode) {

	}

	/**
	 * Acts on release rather than press. The left soft key toggles sound, either stopping playback
	 * or restarting the menu music; the right soft key returns to ScreenMenu.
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
			mainCanvas.changeLastActiveScreen(new ScreenMenu(mainCanvas, 0));
		}

		else if (Keys.isActionGeneratedByKey(3,keyCode)) {
			// Modes wrap: stepping left from 0 gives 4 and stepping right from 4 gives 0, and each
			// step reloads and re-wraps the texts.
			gameMode--;
			if (gameMode < 0) {
				gameMode = 4;
			}
			prepareText();
		} else if (Keys.isActionGeneratedByKey(4,keyCode)) {
			gameMode++;
			if (gameMode > 4) {
				gameMode = 0;
			}
			prepareText();
		} else if (Keys.isActionGeneratedByKey(5,keyCode)) {
			// Switches to the game with the chosen mode, then stops the menu music and starts the
			// game music only when sound is on.
			mainCanvas.changeLastActiveScreen(new ScreenGame(mainCanvas, gameMode));
			MainCanvas.soundManager.Stop();

			if (MainCanvas.soundManager.IsSoundOn()) {
				MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
			}

		}
		// Repaints after any release so the new sound icon or mode shows at once.
		mainCanvas.repaint();
	}

	/**
	 * Finds the first component whose rectangle holds the point, remembers it, and feeds the
	 * matching key code to mainCanvas.keyPressed so touch goes through the same key path. The mode
	 * strip has no case of its own and falls to the default. Array order decides which component
	 * wins where rectangles overlap.
	 */
	public void pointerPressed(int x, int y) {
		for (int i = 0; i < rectItems.length; i++) {
			if (rectItems[i].contains(x, y)) {
				selectedCompId = i;
				switch (selectedCompId) {
					case COMP_ID_SOUNDS:
						mainCanvas.keyPressed(-6);
						break;
					case COMP_ID_BACK:
						mainCanvas.keyPressed(-7);
						break;
					case COMP_ID_ARR_LEFT:
						mainCanvas.keyPressed(11);
						break;
					case COMP_ID_ARR_RIGHT:
						mainCanvas.keyPressed(13);
						break;
					case COMP_ID_ARR_UP:
						mainCanvas.keyPressed(9);
						break;
					case COMP_ID_ARR_DOWN:
						mainCanvas.keyPressed(15);
						break;
					default:
						mainCanvas.keyPressed(12);
				} // switch(selectedCompId)
				break;
			}
		}

	}

	/**
	 * If the pointer leaves the pressed component, releases that component's key in Keys directly
	 * rather than through mainCanvas, so this screen's keyReleased does not run for it here.
	 */
	public void pointerDragged(int x, int y) {
		if (!rectItems[selectedCompId].contains(x, y)) {
			switch (selectedCompId) {
				case COMP_ID_SOUNDS:
					Keys.keyReleased(-6);
					break;
				case COMP_ID_BACK:
					Keys.keyReleased(-7);
					break;
				case COMP_ID_MODE:
					Keys.keyReleased(12);
					break;
				case COMP_ID_ARR_LEFT:
					Keys.keyReleased(11);
					break;
				case COMP_ID_ARR_RIGHT:
					Keys.keyReleased(13);
					break;
				case COMP_ID_ARR_UP:
					Keys.keyReleased(9);
					break;
				case COMP_ID_ARR_DOWN:
					Keys.keyReleased(15);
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
			case COMP_ID_ARR_LEFT:
				if (Keys.isKeyPressed(11)) {
					mainCanvas.keyReleased(11);
				}
				break;
			case COMP_ID_ARR_RIGHT:
				if (Keys.isKeyPressed(13)) {
					mainCanvas.keyReleased(13);
				}
				break;
			case COMP_ID_SOUNDS:
				if (Keys.isKeyPressed(-6)) {
					mainCanvas.keyReleased(-6);
				}
				break;
			case COMP_ID_BACK:
				if (Keys.isKeyPressed(-7)) {
					mainCanvas.keyReleased(-7);
				}
				break;
			case COMP_ID_ARR_UP:
				if (Keys.isKeyPressed(9)) {
					mainCanvas.keyReleased(9);
				}
				break;
			case COMP_ID_ARR_DOWN:
				if (Keys.isKeyPressed(15)) {
					mainCanvas.keyReleased(15);
				}
				break;

			default:
				if (Keys.isKeyPressed(12)) {
					mainCanvas.keyReleased(12);
				}
		} // switch(selectedCompId)

	}
}
