// Stands in for the maker's MIDP-on-Android layer: players for sound files in the app's assets.
package javax.microedition.media;

import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public class Manager
{
    private Manager()
    {
    }

    /** path is an asset path (a leading '/' is dropped); IOException when the asset is missing. */
    public static Player createPlayer(String path) throws IOException, MediaException
    {
        String p = path.startsWith("/") ? path.substring(1) : path;
        MIDlet.DEFAULT_MIDLET.getActivity().getAssets().open(p).close();
        return new Player();
    }
}
