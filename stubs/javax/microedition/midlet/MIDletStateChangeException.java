// Stands in for the maker's MIDP-on-Android layer.
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception
{
    public MIDletStateChangeException()
    {
    }

    public MIDletStateChangeException(String s)
    {
        super(s);
    }
}
