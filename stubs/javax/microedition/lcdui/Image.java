// Stands in for the maker's MIDP-on-Android layer: an immutable image decoded from the app's assets.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class Image
{
    private final Bitmap bitmap;

    private Image(Bitmap b)
    {
        bitmap = b;
    }

    /** path is an asset path; a leading '/' is dropped. */
    public static Image createImage(String path) throws IOException
    {
        String p = path.startsWith("/") ? path.substring(1) : path;
        InputStream in = MIDlet.DEFAULT_MIDLET.getActivity().getAssets().open(p);
        try
        {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null)
            {
                throw new IOException("cannot decode " + path);
            }
            return new Image(b);
        }
        finally
        {
            in.close();
        }
    }

    public int getWidth()
    {
        return bitmap.getWidth();
    }

    public int getHeight()
    {
        return bitmap.getHeight();
    }

    /** Glue: the Android bitmap behind the image. */
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
