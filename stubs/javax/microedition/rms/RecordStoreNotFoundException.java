// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException
{
    public RecordStoreNotFoundException()
    {
    }

    public RecordStoreNotFoundException(String s)
    {
        super(s);
    }
}
