// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.rms;

public class RecordStoreFullException extends RecordStoreException
{
    public RecordStoreFullException()
    {
    }

    public RecordStoreFullException(String s)
    {
        super(s);
    }
}
