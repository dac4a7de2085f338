// Stands in for the maker's MIDP-on-Android layer: one display, shown by the activity's view.
package javax.microedition.lcdui;

import android.view.View;

import javax.microedition.midlet.MIDlet;

public class Display
{
    private static final Display display = new Display();

    static View view;
    static int width;
    static int height;

    private Canvas current;

    private Display()
    {
    }

    public static Display getDisplay(MIDlet m)
    {
        return display;
    }

    public void setCurrent(Canvas c)
    {
        current = c;
        c.repaint();
    }

    /** Glue: the canvas the view shows (null before setCurrent). */
    public Canvas getCurrent()
    {
        return current;
    }

    /** Glue: the activity hands over its view and the chosen canvas size. */
    public static void setView(View v, int canvasWidth, int canvasHeight)
    {
        view = v;
        width = canvasWidth;
        height = canvasHeight;
    }
}
