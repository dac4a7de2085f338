// Stands in for the maker's MIDP-on-Android layer. A plain stand-in for the sound device: no audio output;
// it only keeps its state, loop count and media time.
package javax.microedition.media;

public class Player
{
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private boolean started;
    private int loopCount = 1;
    private long mediaTime;

    Player()
    {
    }

    /** STARTED while started, else PREFETCHED. */
    public int getState()
    {
        return started ? STARTED : PREFETCHED;
    }

    public void prefetch() throws MediaException
    {
    }

    public void start() throws MediaException
    {
        started = true;
    }

    public void stop() throws MediaException
    {
        started = false;
    }

    public long setMediaTime(long now) throws MediaException
    {
        mediaTime = now;
        return mediaTime;
    }

    public long getMediaTime()
    {
        return mediaTime;
    }

    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public int getLoopCount()
    {
        return loopCount;
    }
}
