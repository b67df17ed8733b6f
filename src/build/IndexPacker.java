import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Build step: packs the readable entry list (src/main/res/index.txt) into the resource index "/0"
 * in the layout Main.loadIndex reads. Run by Maven as: java IndexPacker.java IN OUT.
 *
 * Each line is "id, kind, word, value", tab-separated; the word only says what the entry is.
 * Kinds: string (type 4), strings (type 5, values split by |), image (a flat placeholder PNG of
 * WxH, type 1), frames (type 2: an image id, then frame sizes WxH, WxH*count for repeats) and
 * glyphs (type 2: an image id, a charset string id and one WxH frame a character of it).
 */
public class IndexPacker
{
    private static final int PLACEHOLDER_ARGB = 0x30FFFFFF;

    public static void main(String[] args) throws IOException
    {
        Map<Integer, String[]> lines = new HashMap<Integer, String[]>();
        TreeMap<Integer, byte[]> bodies = new TreeMap<Integer, byte[]>();
        TreeMap<Integer, Integer> types = new TreeMap<Integer, Integer>();
        for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8))
        {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", 4);
            if (f.length != 4) throw new IOException("needs id, kind, word and value: " + line);
            if (lines.put(Integer.valueOf(f[0]), f) != null) throw new IOException("id twice: " + f[0]);
        }
        for (String[] f : lines.values())
        {
            Integer id = Integer.valueOf(f[0]);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int type = 2;
            String[] v = f[3].split(" ");
            if (f[1].equals("string"))
            {
                type = 4;
                out.write(f[3].getBytes(StandardCharsets.UTF_8));
            }
            else if (f[1].equals("strings"))
            {
                type = 5;
                String[] items = f[3].split("\\|");
                out.writeByte(items.length);
                for (String item : items)
                {
                    byte[] b = item.getBytes(StandardCharsets.UTF_8);
                    out.writeShort(b.length);
                    out.write(b);
                }
            }
            else if (f[1].equals("image"))
            {
                type = 1;
                int[] size = size(f[3]);
                BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
                for (int y = 0; y < size[1]; y++)
                    for (int x = 0; x < size[0]; x++)
                        img.setRGB(x, y, PLACEHOLDER_ARGB);
                ImageIO.write(img, "png", out);
            }
            else if (f[1].equals("frames"))
            {
                List<int[]> frames = new ArrayList<int[]>();
                for (int i = 1; i < v.length; i++)
                {
                    String[] repeat = v[i].split("\\*");
                    int count = repeat.length > 1 ? Integer.parseInt(repeat[1]) : 1;
                    for (int k = 0; k < count; k++) frames.add(size(repeat[0]));
                }
                writeFrames(out, Integer.parseInt(v[0]), frames);
            }
            else if (f[1].equals("glyphs"))
            {
                String charset = lines.get(Integer.valueOf(v[1]))[3];
                List<int[]> frames = new ArrayList<int[]>();
                for (int i = 0; i < charset.length(); i++) frames.add(size(v[2]));
                writeFrames(out, Integer.parseInt(v[0]), frames);
            }
            else throw new IOException("unknown kind: " + f[1]);
            bodies.put(id, bytes.toByteArray());
            types.put(id, Integer.valueOf(type));
        }

        File target = new File(args[1]);
        target.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(target));
        out.writeShort(bodies.size());
        int end = 0;
        for (Map.Entry<Integer, byte[]> e : bodies.entrySet())
        {
            end += e.getValue().length;
            if (end > 0xFFFF) throw new IOException("bodies pass 64 KiB at id " + e.getKey());
            out.writeInt(e.getKey().intValue());
            out.writeShort(end);
            out.writeByte(types.get(e.getKey()).intValue());
        }
        out.writeShort(0);
        for (byte[] body : bodies.values()) out.write(body);
        out.close();
    }

    private static int[] size(String wxh)
    {
        String[] p = wxh.split("x");
        int[] size = {Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        if (size[0] < 1 || size[1] < 1) throw new IllegalArgumentException("empty frame: " + wxh);
        return size;
    }

    /** SpriteFrame.read: byte, int image id, short x, y, width, height, byte rotation, byte x
     *  offset, byte (y offset = height - byte), boolean; frames sit at the image's top left. */
    private static void writeFrames(DataOutputStream out, int image, List<int[]> frames) throws IOException
    {
        if (frames.size() > 255) throw new IOException("more than 255 frames");
        out.writeByte(frames.size());
        for (int[] s : frames)
        {
            out.writeByte(0);
            out.writeInt(image);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(s[0]);
            out.writeShort(s[1]);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeBoolean(false);
        }
    }
}
