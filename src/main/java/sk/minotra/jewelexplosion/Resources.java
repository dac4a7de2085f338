package sk.minotra.jewelexplosion;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.text.TextPack;

/**
 * Images, sprites, bitmap fonts and texts by id, loaded from the assets on demand. Loading an id
 * that is loaded does nothing; freeing an id that is not loaded is harmless. A failed load prints
 * its stack trace and leaves the slot null.
 */
public class Resources {
    public static Image[] resImgs = new Image[16];
    public static Sprite[] resSprs = new Sprite[23];
    public static GFont[] resGFonts = new GFont[2];
    public static TextPack[] resTexts = new TextPack[1];

    /**
     * True when the texts need the system font (ru, cn), whose letters the bitmap fonts lack.
     */
    public static boolean sysFont = false;

    /**
     * Frames per sprite, laid left to right in one row of equal cells. Sprite 5 does not exist.
     */
    private static final int[] SPRITE_FRAMES = {
            8, 11, 2, 2, 5, 1, 35, 1, 1, 1, 1, 3, 3, 1, 5, 1, 10, 1, 1, 1, 1, 2, 2
    };

    /**
     * Folder of the current language's texts, set by initLangDirs.
     */
    private static String langDir = "/lang/en/";

    public static void loadImage(int id) {
        if (resImgs[id] != null) {
            return;
        }
        try {
            resImgs[id] = Image.createImage("/img/" + id + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadImage(ids[i]);
        }
    }

    public static void freeImage(int id) {
        resImgs[id] = null;
    }

    public static void freeImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            freeImage(ids[i]);
        }
    }

    /**
     * Frame size is the image width divided by the sprite's frame count, by the image height.
     */
    public static void loadSprite(int id) {
        if (resSprs[id] != null) {
            return;
        }
        try {
            Image img = Image.createImage("/spr/" + id + ".png");
            resSprs[id] = new Sprite(img, img.getWidth() / SPRITE_FRAMES[id], img.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadSprite(ids[i]);
        }
    }

    public static void freeSprites(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            resSprs[ids[i]] = null;
        }
    }

    public static void loadGFont(int id) {
        if (resGFonts[id] != null) {
            return;
        }
        try {
            resGFonts[id] = new GFont(Image.createImage("/font/" + id + ".png"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadGFonts(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            loadGFont(ids[i]);
        }
    }

    public static void freeGFont(int id) {
        resGFonts[id] = null;
    }

    /**
     * Reads text id of the current language from the assets (UTF-8, one entry per line).
     */
    public static void loadText(int id) {
        if (resTexts[id] != null) {
            return;
        }
        // Asset paths have no leading slash.
        String path = langDir.substring(1) + id + ".txt";
        try (InputStream in = MIDlet.DEFAULT_MIDLET.getActivity().getAssets().open(path)) {
            resTexts[id] = new TextPack(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the texts of the language code (en de fr it es pt ru cn). Loaded texts are
     * dropped, so the next loadText reads the new language.
     */
    public static void initLangDirs(String code) {
        langDir = "/lang/" + code + "/";
        sysFont = code.equals("ru") || code.equals("cn");
        for (int i = 0; i < resTexts.length; i++) {
            resTexts[i] = null;
        }
    }
}
