import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Singleton over record store "1". Record 1 holds the slot ints. Records 2 onward hold the byte
 * arrays, in order.
 */
public final class SaveData
{
    private static SaveData iInstance = null;

    /**
     * MAX_SLOTS is declared below but is static, so it is already 10 when an instance is built.
     * The slot record is therefore 10 ints, 40 bytes.
     */
    private int[] slots = new int[MAX_SLOTS];
    private byte[][] records = new byte[2][0];

    private static int MAX_SLOTS = 10;



    /**
     * The first call loads the glyph font before building the instance, whose constructor reads
     * the store.
     */
    public static SaveData getInstance()
    {
        if(iInstance == null)
        {
            System.out.println("RMS new iInstance");
            FontRenderer.ensureLoaded();
            iInstance = new SaveData();
        }

        return iInstance;
    }

    /**
     * Writes the current values before dropping the singleton, so the next getInstance reloads
     * them from the store. Values that could not be saved stay with the singleton.
     */
    public final void release()
    {
        if(save())
            iInstance = null;
    }

    public SaveData()
    {
        load();
    }

    public final void setSlot(int index, int value)
    {
        slots[index] = value;
    }

    public final int getSlot(int index)
    {
        return slots[index];
    }

    public final byte[] getRecord(int index)
    {
        return records[index];
    }

    public final void setRecord(int index, byte[] data)
    {
        records[index] = data;
    }

    /**
     * Deletes and rebuilds the whole store each time so record IDs restart at 1. Load relies on
     * slots being at ID 1 and byte records at IDs 2 and 3. Any exception ends the save and returns
     * false, which can leave the store deleted or only partly written.
     */
    public final boolean save()
    {
        RecordStore store = null;

        try
        {
            //writes all the slots from slots array
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(buffer);

            for(int i = 0; i < slots.length; i++)
            {
                dout.writeInt(slots[i]);
            }

            // Opening with create=true first ensures there is a store for the delete call. Errors
            // here are ignored.
            try
            {
                //make sure any existing recordstore is cleared
                store = RecordStore.openRecordStore("1", true);
                store.closeRecordStore();
                RecordStore.deleteRecordStore("1");
            }
            catch(Exception e)
            {
            }

            store = RecordStore.openRecordStore("1", true);
            store.addRecord(buffer.toByteArray() , 0, buffer.size());

            for(int i = 0; i < records.length; i++)
            {
                byte[] data = records[i];

                // missing records are stored as a single byte
                if(data == null)
                    data = new byte[1];

                // A null record is stored as one zero byte, so load returns a 1-byte array rather
                // than null.
                store.addRecord(data, 0, data.length);
            }
            dout.close();
            buffer.close();
            store.closeRecordStore();
        }
        catch(Exception e)
        {
            // The store opened for writing is closed on failure too.
            try
            {
                store.closeRecordStore();
            }
            catch(Exception f)
            {
            }
            return false;
        }
        return true;
    }

    public final void load()
    {
        RecordStore store = null;

        try
        {
            store = RecordStore.openRecordStore("1", true);

            if( store != null)
            {

                // An empty store, as on first run, leaves the slots at zero and the records at
                // their empty defaults.
                if(store.getNumRecords() > 0)
                {
                    ByteArrayInputStream buffer = new ByteArrayInputStream(store.getRecord(1));

                    DataInputStream di = new DataInputStream(buffer);

                    // A short slot record stops reading early. The remaining slots keep the values
                    // they already had.
                    try
                    {
                        for(int i = 0; i < slots.length; i++)
                        {
                            slots[i] = di.readInt();
                        }
                    }
                    catch (Exception e)
                    {

                    }
                    di.close();
                    buffer.close();

                    // Store records 2 and up map to records[0] and up. Extra records beyond the
                    // array size throw, and the outer catch ends the load.
                    for(int i = 0; i < store.getNumRecords() - 1; i++)
                    {
                        byte[] data = store.getRecord(2 + i);
                        records[i] = data;
                    }
                }
            }
        }
        catch(Exception e)
        {
        }
        // Runs even when loading failed. If the open threw, store is null and the exception is
        // swallowed.
        try
        {
            store.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }
}
