package sk.minotra.jewelexplosion.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that RMSConnect stores in one record store. rmsName is the name of that store.
 */
public interface RMSHandler
{
    /**
     * Reads the object back in the layout that save writes.
     */
    public void load(DataInputStream dis, String rmsName) throws IOException;

    /**
     * Writes the object.
     */
    public void save(DataOutputStream dos, String rmsName) throws IOException;

    /**
     * Writes the default state in the same layout as save.
     */
    public void setDefault(DataOutputStream dos, String rmsName) throws IOException;
}
