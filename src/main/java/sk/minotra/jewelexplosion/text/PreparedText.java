package sk.minotra.jewelexplosion.text;

import java.util.ArrayList;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.jewelexplosion.graphics.GFont;
import sk.minotra.jewelexplosion.graphics.Rendering2D;
import sk.minotra.jewelexplosion.util.Rectangle;

/**
 * A text broken into lines that fit a width, drawn with either a system Font (in the colour from
 * setFontColor) or a GFont (in its own colours).
 */
public class PreparedText {
    private final Font font;
    private final GFont gFont;
    private int fontColor = 0x000000;
    private int lineHeightCorrection = 0;
    private String[] lines = new String[0];

    public PreparedText(Font font) {
        this.font = font;
        this.gFont = null;
    }

    public PreparedText(GFont gFont) {
        this.font = null;
        this.gFont = gFont;
    }

    public void setFontColor(int color) {
        fontColor = color;
    }

    /**
     * Pixels added to the font height to get the line height; read at drawing time, so it may be
     * set before or after prepareText.
     */
    public void setLineHeightCorrection(int correction) {
        lineHeightCorrection = correction;
    }

    /**
     * Breaks the text at its line breaks and between words so that each line fits width. A word
     * wider than width (e.g. a run of Chinese text without spaces) is broken between characters.
     */
    public void prepareText(String text, int width) {
        ArrayList<String> list = new ArrayList<String>();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = paragraphs[p].split(" ");
            String line = "";
            for (int w = 0; w < words.length; w++) {
                String word = words[w];
                if (word.length() == 0) {
                    continue;
                }
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (stringWidth(candidate) <= width) {
                    line = candidate;
                    continue;
                }
                if (line.length() > 0) {
                    list.add(line);
                }
                // Split a word that does not fit on a line of its own; at least one char per line.
                while (stringWidth(word) > width && word.length() > 1) {
                    int end = 1;
                    while (end < word.length() && stringWidth(word.substring(0, end + 1)) <= width) {
                        end++;
                    }
                    list.add(word.substring(0, end));
                    word = word.substring(end);
                }
                line = word;
            }
            list.add(line);
        }
        lines = list.toArray(new String[list.size()]);
    }

    /**
     * Number of lines times the line height.
     */
    public int getTextHeight() {
        return lines.length * getLineHeight();
    }

    /**
     * Draws the lines inside rect only, the first line's top at rect.y - offsetY. Horizontally
     * LEFT puts lines at rect.x, RIGHT ends them at the right edge, anything else centres them.
     * The previous clip is restored afterwards.
     */
    public void drawText(Graphics g, Rectangle rect, int offsetY, int anchor) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        Rendering2D.clipTo(g, rect);

        int x;
        int lineAnchor;
        if ((anchor & Graphics.LEFT) != 0) {
            x = rect.x;
            lineAnchor = Graphics.TOP | Graphics.LEFT;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x = rect.getRight();
            lineAnchor = Graphics.TOP | Graphics.RIGHT;
        } else {
            x = rect.getCenterX();
            lineAnchor = Graphics.TOP | Graphics.HCENTER;
        }

        if (font != null) {
            g.setFont(font);
            g.setColor(fontColor);
        }
        int fontHeight = font != null ? font.getHeight() : gFont.getHeight();
        int lineHeight = getLineHeight();
        int y = rect.y - offsetY;
        for (int i = 0; i < lines.length; i++, y += lineHeight) {
            // Lines wholly outside the rectangle are skipped.
            if (y + fontHeight <= rect.y || y >= rect.getBottom()) {
                continue;
            }
            if (font != null) {
                g.drawString(lines[i], x, y, lineAnchor);
            } else {
                gFont.drawString(g, lines[i].toCharArray(), x, y, lineAnchor);
            }
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private int getLineHeight() {
        return (font != null ? font.getHeight() : gFont.getHeight()) + lineHeightCorrection;
    }

    private int stringWidth(String s) {
        return font != null ? font.stringWidth(s) : gFont.stringWidth(s);
    }
}
