// Stands in for the maker's MIDP-on-Android layer: record stores as files in the app's private storage
// (files/rms/<name>: int count, then per record int length and the bytes), rewritten on every change.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * The whole file is rewritten after each add or set, and ids are list positions plus one.
 */
public class RecordStore
{
    private final File file;
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();

    private RecordStore(File file)
    {
        this.file = file;
    }

    private static File dir()
    {
        File d = new File(MIDlet.DEFAULT_MIDLET.getActivity().getFilesDir(), "rms");
        d.mkdirs();
        return d;
    }

    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws RecordStoreException
    {
        // Each call builds a new object, unlike MIDP, which returns the already open instance, so
        // two opens of one name keep separate lists.
        RecordStore rs = new RecordStore(new File(dir(), name));
        if (!rs.file.exists())
        {
            if (!createIfNecessary)
            {
                throw new RecordStoreNotFoundException(name);
            }
            rs.write();
            return rs;
        }
        try
        {
            DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
            try
            {
                int count = in.readInt();
                for (int i = 0; i < count; i++)
                {
                    byte[] d = new byte[in.readInt()];
                    in.readFully(d);
                    rs.records.add(d);
                }
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            throw new RecordStoreException(name + ": " + e);
        }
        return rs;
    }

    public static void deleteRecordStore(String name) throws RecordStoreException
    {
        if (!new File(dir(), name).delete())
        {
            throw new RecordStoreNotFoundException(name);
        }
    }

    /** Names of the existing stores; an empty array when there are none. */
    public static String[] listRecordStores()
    {
        String[] names = dir().list();
        // MIDP gives null instead when there are no stores.
        return names == null ? new String[0] : names;
    }

    public int getNumRecords()
    {
        return records.size();
    }

    /** A copy of record id (ids start at 1). */
    public byte[] getRecord(int id) throws InvalidRecordIDException
    {
        if (id < 1 || id > records.size())
        {
            throw new InvalidRecordIDException(String.valueOf(id));
        }
        // Zero-length records come back here as empty arrays, where MIDP gives null.
        return records.get(id - 1).clone();
    }

    public int addRecord(byte[] data, int offset, int numBytes)
    {
        records.add(copy(data, offset, numBytes));
        write();
        return records.size();
    }

    /** id must exist (IndexOutOfBoundsException otherwise). */
    public void setRecord(int id, byte[] data, int offset, int numBytes)
    {
        records.set(id - 1, copy(data, offset, numBytes));
        write();
    }

    public void closeRecordStore()
    {
    }

    private static byte[] copy(byte[] data, int offset, int numBytes)
    {
        byte[] d = new byte[numBytes];
        // Null data throws here even when numBytes is 0, which MIDP allows.
        System.arraycopy(data, offset, d, 0, numBytes);
        return d;
    }

    /** Write failures are unchecked: the API has no checked exception for them. */
    private void write()
    {
        try
        {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try
            {
                out.writeInt(records.size());
                for (byte[] d : records)
                {
                    out.writeInt(d.length);
                    out.write(d);
                }
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
