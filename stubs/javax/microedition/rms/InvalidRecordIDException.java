// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException
{
    public InvalidRecordIDException()
    {
    }

    public InvalidRecordIDException(String s)
    {
        super(s);
    }
}
