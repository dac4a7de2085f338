package sk.minotra.jewelexplosion;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One jewel of the board: its colour, its bonus and its offset from its cell while it moves. The
 * static sizes are set by ScreenGame.calculatePositions.
 */
public class Jewel
{
    /** Size of one board cell in pixels. */
    public static int BLOCKSIZE = 30;
    /** Pixels a moving jewel covers per frame, with 8 fraction bits. */
    public static int MOVE_VELOCITY = (BLOCKSIZE << 11) / 48;
    /** How far the bomb and cross sprites stick out over their cell on each side. */
    public static int DSP_BNSBOMB;
    public static int DSP_BNSCROSS;

    static final int BONUS_NONE = 0;
    static final int BONUS_BOMB = 1;
    static final int BONUS_SPECTRUM = 2;
    static final int BONUS_CROSS = 3;

    /** Colour 0..6; a spectrum keeps one but matches none. */
    int color;
    int bonus;
    /** Offset from the cell, pixels with 8 fraction bits; 0 when the jewel rests on its cell. */
    int dx;
    int dy;

    Jewel(int color, int bonus)
    {
        this.color = color;
        this.bonus = bonus;
    }

    /**
     * The colour that lines compare, or -1 for a spectrum, which is never part of a line.
     */
    int getMatchColor()
    {
        return bonus == BONUS_SPECTRUM ? -1 : color;
    }

    /**
     * Moves the jewel one frame towards its cell. True while it is still off the cell.
     */
    boolean move()
    {
        dx = approach(dx);
        dy = approach(dy);
        return dx != 0 || dy != 0;
    }

    private static int approach(int d)
    {
        if (d > 0) return Math.max(0, d - MOVE_VELOCITY);
        return Math.min(0, d + MOVE_VELOCITY);
    }

    /**
     * Draws the jewel with its top-left corner at (x, y) plus its offset. A bomb or a cross is
     * the jewel of its colour with the bonus sprite centred over it; a spectrum has its own sprite.
     */
    void paint(Graphics g, int x, int y, int animFrame)
    {
        x += dx >> 8;
        y += dy >> 8;
        Sprite spr;
        if (bonus == BONUS_SPECTRUM){
            spr = Resources.resSprs[7];
            spr.setFrame(0);
            spr.setPosition(x, y);
            spr.paint(g);
            return;
        }
        spr = Resources.resSprs[6];
        spr.setFrame(color * 5 + animFrame);
        spr.setPosition(x, y);
        spr.paint(g);
        if (bonus == BONUS_BOMB){
            spr = Resources.resSprs[10];
            spr.setPosition(x - DSP_BNSBOMB, y - DSP_BNSBOMB);
            spr.paint(g);
        }else if (bonus == BONUS_CROSS){
            spr = Resources.resSprs[18];
            spr.setPosition(x - DSP_BNSCROSS, y - DSP_BNSCROSS);
            spr.paint(g);
        }
    }
}
