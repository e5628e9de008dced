import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;

/**
 * Fonts by id, and the text forms in which preset names are compared and stored.
 */
public final class FontFactory
{
    // font ids 0, 1 and 2 give the small, medium and large system font
    private static final int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

    public static Font getFont(int id)
    {
        // Only ids 0..2 are valid; any other id throws ArrayIndexOutOfBoundsException.
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, sizes[id]);
    }

    /** Names that differ only in case or surrounding blanks give the same form. */
    public static String normalize(String name)
    {
        return name.trim().toLowerCase();
    }

    public static byte[] toBytes(String text)
    {
        try
        {
            // Null gives null, and UTF-8 keeps names in any script.
            return (text == null) ? null : text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Without UTF-8 the platform's default encoding is used, so fromBytes() must fall back
            // the same way.
            return text.getBytes();
        }
    }

    public static String fromBytes(byte[] data)
    {
        try
        {
            return (data == null) ? null : new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return new String(data);
        }
    }
}
