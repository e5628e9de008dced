import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The app's core: the canvas that shows the equalizer panel, and the screen sizes the panel and the
 * menu lay out by.
 */
public class AppCore extends Canvas
{
    static boolean isLandscape, mirrored;
    static int landscapeWidth, portraitWidth, screenWidth, screenHeight;

    private KDPlayer midlet;
    private EqualizerPanel panel;
    private boolean released;

    public AppCore(KDPlayer midlet)
    {
        this.midlet = midlet;
    }

    public void start()
    {
        if (panel == null)
        {
            readScreen(getWidth(), getHeight());
            panel = new EqualizerPanel();
            panel.initEqualizer();
            panel.init(null, 0, 0);
        }
        Display.getDisplay(midlet).setCurrent(this);
    }

    /** Nothing runs between screens: start() shows the same screen again. */
    public void pause() { }

    /** Saves the equalizer settings, once. */
    public void release()
    {
        if (!released && (panel != null))
            panel.release();
        released = true;
    }

    public void destroy()
    {
        release();
    }

    private static void readScreen(int w, int h)
    {
        screenWidth = w;
        screenHeight = h;
        isLandscape = w > h;
        portraitWidth = Math.min(w, h);
        landscapeWidth = Math.max(w, h);
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (!released)
            panel.paint(g, 0);
    }
}
