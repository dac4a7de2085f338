// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.media;

public class MediaException extends Exception
{
    public MediaException()
    {
    }

    public MediaException(String s)
    {
        super(s);
    }
}
