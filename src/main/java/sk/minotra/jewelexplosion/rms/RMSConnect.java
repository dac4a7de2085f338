package sk.minotra.jewelexplosion.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Wraps one record store. The handler's data is kept in record 1. The store is opened and closed
 * again by every call.
 */
public class RMSConnect
{
    private static final int RECORD_ID = 1;

    private String rmsName;
    private RMSHandler handler;

    public RMSConnect(String rmsName, RMSHandler handler)
    {
        this.rmsName = rmsName;
        this.handler = handler;
    }

    /**
     * True when the record store exists.
     */
    public boolean isExist()
    {
        String[] names = RecordStore.listRecordStores();
        if (names == null)
            return false;

        for (int i = 0; i < names.length; i++)
        {
            if (rmsName.equals(names[i]))
                return true;
        }
        return false;
    }

    /**
     * Writes the handler's default data as record 1, creating the store if needed. The handler
     * itself is left as it is.
     */
    public boolean create()
    {
        byte[] data = write(true);
        return data != null && writeRecord(data);
    }

    /**
     * Reads record 1 into the handler. True only when the record was read whole; false when the
     * store is missing or empty, or the handler fails or leaves bytes unread; the handler then
     * keeps the state it had.
     */
    public boolean load()
    {
        if (!isExist())
            return false;

        byte[] data = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(rmsName, false);
            if (rs.getNumRecords() > 0)
                data = rs.getRecord(RECORD_ID);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(rs);
        }

        if (data == null || data.length == 0)
            return false;

        byte[] before = write(false);
        if (read(data))
            return true;
        if (before != null)
            read(before);
        return false;
    }

    /**
     * Writes the handler as record 1, creating the store and the record if needed.
     */
    public boolean save()
    {
        byte[] data = write(false);
        return data != null && writeRecord(data);
    }

    /**
     * Deletes the record store. Does nothing when it is missing.
     */
    public void delete()
    {
        if (!isExist())
            return;

        try
        {
            RecordStore.deleteRecordStore(rmsName);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The handler's data (or its default data) as bytes; null when the handler fails.
     */
    private byte[] write(boolean defaults)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            if (defaults)
                handler.setDefault(dos, rmsName);
            else
                handler.save(dos, rmsName);
            dos.flush();
            return baos.toByteArray();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads data into the handler; true only when the handler read all of it.
     */
    private boolean read(byte[] data)
    {
        try
        {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            handler.load(dis, rmsName);
            return dis.available() == 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts data into record 1: sets it when the store has records, otherwise adds it. A store that
     * cannot be opened (its file unreadable) is deleted and made anew.
     */
    private boolean writeRecord(byte[] data)
    {
        RecordStore rs = null;
        try
        {
            try
            {
                rs = RecordStore.openRecordStore(rmsName, true);
            }
            catch (RecordStoreException e)
            {
                RecordStore.deleteRecordStore(rmsName);
                rs = RecordStore.openRecordStore(rmsName, true);
            }
            if (rs.getNumRecords() > 0)
                rs.setRecord(RECORD_ID, data, 0, data.length);
            else
                rs.addRecord(data, 0, data.length);
            return true;
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            close(rs);
        }
    }

    /**
     * Closes rs unless it is null.
     */
    private void close(RecordStore rs)
    {
        if (rs == null)
            return;

        try
        {
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
