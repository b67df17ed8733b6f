/*
 * Loads the game's packed resource data and its saved settings, and serves both to the rest of the
 * program through static lookups. On construction the index in resource "/0" is parsed once.
 * String, string-array, sprite-frame and raw-byte entries are decoded into a shared table keyed by
 * id, while other entries are skipped and located again on demand through openResource. The record
 * store name itself comes from that string table, so loadIndex must finish before loadStorage or
 * any save. Two records hold state: record 1 an index table, and record 2 the menu counters and
 * the pending login, which saveStorage rewrites.
 */
package ru.kf.casino;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.Glyph;
import unnamed.GameController;
import unnamed.MenuCursor;
import unnamed.PacketWriter;
import unnamed.GameCanvas;
import unnamed.ServerConnection;
import unnamed.PacketReader;
import unnamed.SpriteFrame;

public class Main extends MIDlet
{
    private static final Random rnd = new Random();
    private static int[] res_id = null;
    /**
     * Parallel resource index read from "/0"; search expects res_id in ascending order. res_offset
     * holds each entry's end offset within the data section, so entry i spans from the previous
     * entry's offset to its own.
     */
    private static int[] res_offset = null;
    private static int[] res_type = null;
    /**
     * Parallel external-file index. file_offset is the end of an entry within its file, so the
     * entries of one file must sit next to each other: openResource takes the previous entry's end
     * as the start only when it names the same file.
     */
    private static int[] file_id = null;
    private static int[] file_offset = null;
    private static int[] file_number = null;
    /**
     * Byte length of the entry last found by openResource. getImage reads it right after that
     * call, so another openResource in between would change it.
     */
    private static int resource_size = 0;

    private static String resource_name = null;
    /**
     * All setup happens here rather than in startApp: the index first, because loadStorage takes
     * the record store name from the loaded strings, then the saved state, then the canvas. An
     * IOException from loadIndex skips loadStorage and goes straight to creating the canvas.
     */
    public Main()
    {
        try
        {
            loadIndex();
            loadStorage();
        }
        catch (IOException e) { }
        try
        {
            new GameCanvas(this);

        }
        catch (Exception e)
        {
        }
    }

    public void startApp() throws MIDletStateChangeException
    {
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    /**
     * Returns a value from min up to but not including max. max must exceed min, since equal
     * bounds make the modulus zero and throw ArithmeticException. For min 1 and max 4 the
     * remainder is 0 to 2, giving 1 to 3.
     */
    public static int randomInRange(int min, int max)
    {
        return min + (Math.abs(rnd.nextInt()) % (max - min));
    }

    /**
     * Reads the two index tables and then walks the data section in index order, decoding each
     * entry by its type byte. The walk depends on each case consuming exactly that entry's bytes:
     * types 4, 6 and 10 read size bytes and unknown types skip them, while types 2 and 5 carry
     * their own counts and parse to the end of their content.
     */
    private static final void loadIndex() throws IOException
    {
        InputStream index = "".getClass().getResourceAsStream("/0");
        PacketReader in = new PacketReader(index);

        // resource index
        short resCount = in.readShort();
        res_id = new int[resCount];
        res_offset = new int[resCount];
        res_type = new int[resCount];
        for (int i = 0; i < res_id.length; i++)
        {
            res_id[i] = in.readInt();
            // Offsets are unsigned 16-bit, so the data section and each external file stay within
            // 65535 bytes.
            res_offset[i] = in.readShort() & 0xFFFF;
            res_type[i] = in.readByte();
        }

        // file index
        short fileCount = in.readShort();
        file_id = new int[fileCount];
        file_number = new int[fileCount];
        file_offset = new int[fileCount];
        for (int i = 0; i < file_id.length; i++)
        {
            file_id[i] = in.readInt();
            // file_number holds the number of the external file that has the entry; openResource
            // turns it into the file name.
            file_number[i] = in.readByte() & 0xFF;
            file_offset[i] = in.readShort() & 0xFFFF;
        }

        // For ordinary entries, start and end hold the entry's bounds; for example, a previous end
        // of 120 and an own end of 200 give a size of 80.
        for (int i = 0, start = 0, end = 0; i < res_id.length; i++)
        {
            start = (i == 0) ? 0 : res_offset[i - 1];
            end = res_offset[i];

            int size = end - start;
            switch (res_type[i])
            {
                case 2:
                    // sprite frames
                    end = in.readByte() & 0xFF;
                    SpriteFrame[] frames = new SpriteFrame[end];
                    for (start = 0; start < end; start++)
                    {
                        frames[start] = new SpriteFrame();
                        frames[start].read(in);
                    }
                    values.put(new Integer(res_id[i]), frames);
                    break;
                case 5:
                    // string array
                    end = in.readByte() & 0xFF;
                    String[] strings = new String[end];
                    for (int j = 0; j < end; j++)
                    {
                        // Each string is prefixed by its byte length as a short, then decoded as
                        // UTF-8.
                        byte[] b = new byte[in.readShort()];
                        in.readFully(b);
                        strings[j] = new String(b, "UTF-8");
                    }
                    values.put(new Integer(res_id[i]), strings);
                    break;
                case 4:
                    // single string
                    byte[] txt = new byte[size];
                    in.readFully(txt);
                    values.put(new Integer(res_id[i]), new String(txt, "UTF-8"));
                    break;
                case 6:
                case 10:
                    // raw bytes
                    byte[] raw = new byte[size];
                    in.readFully(raw);
                    values.put(new Integer(res_id[i]), raw);
                    break;
                default:
                    in.skip(size);
                    break;
            }
        }
        in.close();
    }


    /**
     * Binary search with a halving step instead of low and high bounds; values must be in
     * ascending order. mid starts at 65536 (1 << 16, as + binds tighter than <<). Each of the 18
     * passes halves the step, never below 1, first moving mid back into range and then toward id.
     * For {3, 7, 9} and id 7, mid falls to 2 on the step-2 pass, 9 > 7 moves it to 1, and the next
     * pass returns 1; an absent id returns -1.
     */
    private static final int search(int[] values, int id)
    {
        int mid = 0;
        int right = mid = 1 << 15 + 1;
        for (int i = 0; i < 16 + 2; i++)
        {
            if ((right >>= 1) == 0) right = 1;
            if (mid < 0) mid += right;
            else if (mid >= values.length) mid -= right;
            else if (values[mid] > id) mid -= right;
            else if (values[mid] < id) mid += right;
            else return mid;
        }
        return -1;
    }

    /**
     * Decoded resources keyed by Integer id: a String, String[], SpriteFrame[] or byte[],
     * depending on the entry type.
     */
    private static Hashtable values = new Hashtable();

    /**
     * Looks for the id first in the built-in index, then in the external-file index. Returns a
     * fresh reader advanced to the entry's first byte and sets resource_size to its length.
     * Returns null if the id is in neither index or the skip fails. The caller owns the reader and
     * must close it.
     */
    public static PacketReader openResource(int id)
    {
        PacketReader in;
        int offset, seek_index;

        seek_index = search(res_id, id);
        if (seek_index < 0)
        {
            if ((seek_index = search(file_id, id)) < 0) return null;
            // The file number is written in base 36, so file 11 is read from "/b".
            String file_name = "/" + Integer.toString(file_number[seek_index], 36);
            in = new PacketReader("".getClass().getResourceAsStream(file_name));

            // An entry starts where the previous one ends only if both are in the same file; the
            // first entry of each file starts at 0.
            offset = (seek_index == 0 || file_number[seek_index - 1] != file_number[seek_index]) ? 0 : file_offset[seek_index - 1];
            resource_size = file_offset[seek_index] - offset;
        }
        else
        {
            in = new PacketReader("".getClass().getResourceAsStream("/0"));
            offset = 0;
            // skip both index tables (7 bytes per entry) and their counts
            offset += 4 + res_id.length * 7 + file_id.length * 7 + ((seek_index == 0) ? 0 : res_offset[seek_index - 1]);
            // For example, with 3 resource entries and 2 file entries the data section starts at 4
            // + 21 + 14 = 39. An entry whose previous end is 100 and whose own end is 160 then
            // starts at byte 139 and is 60 bytes long.
            resource_size = res_offset[seek_index] - ((seek_index == 0) ? 0 : res_offset[seek_index - 1]);
        }
        try
        {
            in.skip(offset);
        }
        catch (IOException e)
        {
            return null;
        }
        return in;
    }

    /**
     * These getters return null for an unknown id and throw ClassCastException if the id holds
     * another type.
     */
    public static final String getString(int index)
    {
        return (String) values.get(new Integer(index));
    }

    public static final String[] getStringArray(int index)
    {
        return (String[]) values.get(new Integer(index));
    }

    public static SpriteFrame[] getEntries(int index)
    {
        return (SpriteFrame[]) values.get(new Integer(index));
    }

    /**
     * Loads the image from the packed files when its id is indexed; otherwise downloads it by the
     * id's absolute value written in base 36. Any Throwable along the way, including bad image
     * data, yields null.
     */
    public static Image getImage(int id)
    {
        PacketReader in = null;
        Image img = null;
        try
        {
            if ((in = openResource(id)) != null)
            {
                if (resource_size <= 0)
                {
                    img = Image.createImage(resource_name);
                }
                else
                {
                    byte[] raw = new byte[resource_size];
                    in.readFully(raw);
                    img = Image.createImage(raw, 0, resource_size);
                }
                in.close();
            }
            else
            {
                byte[] raw = ServerConnection.download(Integer.toString(Math.abs(id), 36));
                img = Image.createImage(raw, 0, raw.length);
            }
        }
        catch (Throwable e)
        {
            return null;
        }
        return img;
    }

    /**
     * Wraps every sprite frame of the entry in a Glyph. An unknown id makes getEntries return
     * null, and the resulting exception is caught so the method returns null.
     */
    public static Glyph[] getItems(int parent)
    {
        try
        {
            SpriteFrame[] overlays = getEntries(parent);
            Glyph[] buttons = new Glyph[overlays.length];
            for (int i = 0; i < overlays.length; i++)
            {
                buttons[i] = new Glyph(overlays[i]);
            }
            return buttons;

        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Works like getItems but uses only the first frame; an empty array also yields null.
     */
    public static Glyph getItem(int parent)
    {
        try
        {
            SpriteFrame[] overlays = getEntries(parent);
            return new Glyph(overlays[0]);
        }
        catch (Exception e)
        {
        }
        return null;
    }
	/**
	 * Maps each offset read from record 1 to its id; resetStorage empties it.
	 */
	private static final Hashtable recordIndex = new Hashtable();
	

	
    /**
     * Recreates the record store from scratch; deleting a missing store throws, and that exception
     * is ignored. Deleting first makes the two addRecord calls get record ids 1 and 2, the ids
     * loadStorage and saveStorage use. Record 1 starts with an index count of 0, and record 2 with
     * counters {1, 1, 0} and an empty pending login, which are also set in memory.
     */
    private static final void resetStorage() throws RecordStoreException
    {
        try
        {
            RecordStore.deleteRecordStore(Main.getString(-1986303398));
        }
        catch (RecordStoreException e) { }
        RecordStore rs = RecordStore.openRecordStore(Main.getString(-1986303398), true);
        ByteArrayOutputStream outByte = new ByteArrayOutputStream();
        PacketWriter out = new PacketWriter(outByte);


        try
        {
            out.writeShort(0);
            byte[] seed = outByte.toByteArray();
            rs.addRecord(seed, 0, seed.length);
            // Without reset, record 2 would also contain the count bytes of record 1.
            outByte.reset();
            MenuCursor.cycleCounters = new int[]{1, 1, 0};
            GameController.pendingLogin = "";
            out.writeIntArray(MenuCursor.cycleCounters);
            out.writeString(GameController.pendingLogin);
            seed = outByte.toByteArray();
            rs.addRecord(seed, 0, seed.length);

            out.close();
            outByte.close();
        }
        catch (IOException ignore)
        {
        }

        rs.closeRecordStore();
        recordIndex.clear();
    }

    /**
     * Opening without create throws a RecordStoreException subclass when the store is missing;
     * that lands in the catch below, which rebuilds the store. An IOException is ignored without a
     * reset.
     */
    private static final void loadStorage()
    {
        try
        {
			// Берет массив байт из рекордсторе
            RecordStore rs = null;
            if ((rs = RecordStore.openRecordStore(Main.getString(-1986303398), false)) == null)
            {
                resetStorage();
                return;
            }
            byte[] seed = rs.getRecord(1);
            if (seed == null)
            {
                resetStorage();
                return;
            }

			// Заполняет индексы RMS
            PacketReader in = new PacketReader(new ByteArrayInputStream(seed));
            // Record 1 is a short count followed by that many (short id, int offset) pairs, stored
            // as offset to id.
            for (int i = 0, j = in.readShort(); i < j; i++)
            {
                int id = in.readShort();
                int offset = in.readInt();
                recordIndex.put(new Integer(offset), new Integer(id));
            }
            in.close();
            in = new PacketReader(new ByteArrayInputStream(rs.getRecord(2)));
			// берет переменные игры
            MenuCursor.cycleCounters = in.readIntArray();
            GameController.pendingLogin = in.readString();
            in.close();
            rs.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            try
            {
                resetStorage();
            }
            catch (Exception f) { }
        }
        catch (IOException e) { }
    }

    /**
     * Rewrites only record 2, in the same order loadStorage reads it, and leaves record 1 as is.
     * The store must already exist, because it is opened without create; every failure is ignored.
     */
    public static void saveStorage()
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(Main.getString(-1986303398), false);

            ByteArrayOutputStream outByte = new ByteArrayOutputStream();

            PacketWriter out = new PacketWriter(outByte);
            try
            {
                out.writeIntArray(MenuCursor.cycleCounters);
                out.writeString(GameController.pendingLogin);
                byte[] seed = outByte.toByteArray();
                rs.setRecord(2, seed, 0, seed.length);
                out.close();
                outByte.close();
            }
            catch (IOException e) { }
            rs.closeRecordStore();

        }
        catch (Exception ignore) { }
    }

}
