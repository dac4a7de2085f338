// Stands in for the maker's MIDP-on-Android layer: the canvas the activity's view shows.
package javax.microedition.lcdui;

import android.view.View;

public abstract class Canvas
{
    protected Canvas()
    {
    }

    public int getWidth()
    {
        return Display.width;
    }

    public int getHeight()
    {
        return Display.height;
    }

    public void repaint()
    {
        View v = Display.view;
        if (v != null)
        {
            v.postInvalidate();
        }
    }

    /** Does not wait: the view paints on the UI thread under the canvas lock, which the caller may hold. */
    public void serviceRepaints()
    {
    }

    /** The view is always full screen. */
    public void setFullScreenMode(boolean mode)
    {
    }

    public abstract void paint(Graphics g);

    public void keyPressed(int keyCode)
    {
    }

    public void keyReleased(int keyCode)
    {
    }

    public void pointerPressed(int x, int y)
    {
    }

    public void pointerDragged(int x, int y)
    {
    }

    public void pointerReleased(int x, int y)
    {
    }

    public void showNotify()
    {
    }

    public void hideNotify()
    {
    }
}
