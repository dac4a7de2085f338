// Stands in for the maker's MIDP-on-Android layer: frames of equal size cut from one image, row by row.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private int frame;
    private int x;
    private int y;

    public Sprite(Image img, int frameWidth, int frameHeight)
    {
        image = img;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public void setFrame(int f)
    {
        frame = f;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getWidth()
    {
        return frameWidth;
    }

    public int getHeight()
    {
        return frameHeight;
    }

    /** Draws the current frame with its top-left corner at the position. */
    public void paint(Graphics g)
    {
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight,
                0, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
