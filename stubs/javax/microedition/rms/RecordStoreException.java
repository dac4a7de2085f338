// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.rms;

public class RecordStoreException extends Exception
{
    public RecordStoreException()
    {
    }

    public RecordStoreException(String s)
    {
        super(s);
    }
}
