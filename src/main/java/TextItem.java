import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line label; top and left are its edges on the screen.
 */
public final class TextItem
{
    public int top, left;
    private int color;
    private String text;
    private Font font = Font.getDefaultFont();

    public final void setText(String text)
    {
        this.text = text;
    }

    /** "a,r,g,b": the alpha is not drawn, MIDP text being opaque. */
    public final void setColors(String argb)
    {
        int[] v = parse(argb, 4);
        // Only red, green and blue are used: "255,255,0,0" gives 0xff0000.
        color = (v[1] << 16) | (v[2] << 8) | v[3];
    }

    /**
     * "B,L,x,offset,width": anchored to the bottom and left of the screen, x pixels from the left
     * and offset pixels above the bottom edge. The text is not cut to the width.
     */
    public final void setBounds(String bounds)
    {
        // The first two fields are skipped, and of the rest only x and offset are read; the width
        // is ignored. "B,L,4,10,100" gives left 4.
        int[] v = parse(bounds.substring(bounds.indexOf(',', bounds.indexOf(',') + 1) + 1), 2);
        left = v[0];
        // Computed once from the current screen height; a later size change does not move the
        // label.
        top = AppCore.screenHeight - v[1] - getHeight();
    }

    public final int getHeight()
    {
        return font.getHeight();
    }

    public final void paint(Graphics g)
    {
        if (text == null)
            return;
        g.setColor(color);
        g.setFont(font);
        g.drawString(text, left, top, Graphics.LEFT | Graphics.TOP);
    }

    // reads count comma-separated numbers
    private static int[] parse(String list, int count)
    {
        int[] v = new int[count];
        int start = 0, end;
        for (int i = 0; i < count; i++)
        {
            // The last number has no comma after it.
            if ((end = list.indexOf(',', start)) < 0)
                end = list.length();
            // A field that is not a number throws NumberFormatException.
            v[i] = Integer.parseInt(list.substring(start, end).trim());
            start = end + 1;
        }
        return v;
    }
}
