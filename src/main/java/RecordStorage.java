import javax.microedition.rms.RecordStore;

/**
 * Reads and writes whole records of a record store, and the flags and ints kept in them.
 */
public final class RecordStorage
{
    /** The record's bytes, or null when the store, the record or its data is missing. */
    public final byte[] readRecord(int id, String store)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, false);
            // Record ids start at 1. A record that exists but holds no data gives null.
            return rs.getRecord(id);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // The store is closed on every path, even when the read fails.
            close(rs);
        }
    }

    /** Sets record id, first adding empty records until the store holds records of them. */
    public final void writeRecord(byte[] data, int id, String store, byte records)
    {
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(store, true);
            // Padding makes ids 1..records exist, so records must be at least id. Failures are
            // only printed, never reported to the caller.
            while (rs.getNumRecords() < records)
                rs.addRecord(null, 0, 0);
            rs.setRecord(id, data, 0, data.length);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            close(rs);
        }
    }

    private static void close(RecordStore rs)
    {
        try
        {
            if (rs != null)
                rs.closeRecordStore();
        }
        catch (Exception e) { }
    }

    public static byte encodeFlag(boolean b)
    {
        return (byte)(b ? 1 : 0);
    }

    public static boolean decodeFlag(byte b)
    {
        return b != 0;
    }

    public static byte[] encodeInt(int v)
    {
        // Big-endian: 258 gives {0, 0, 1, 2}.
        return new byte[] { (byte)(v >> 24), (byte)(v >> 16), (byte)(v >> 8), (byte)v };
    }

    public static int decodeInt(byte[] b)
    {
        // The & 0xff stops sign extension of the bytes. b needs at least 4 bytes.
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
