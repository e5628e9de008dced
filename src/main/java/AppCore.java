import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The app's core: the canvas that shows the equalizer panel or the preset list, its commands, and
 * the screen sizes the panel and the list lay out by.
 */
public class AppCore extends Canvas implements CommandListener
{
    /**
     * Set only by readScreen(); TextItem.setBounds() reads screenHeight from here, so it must run
     * after the first start() or sizeChanged().
     */
    static boolean isLandscape, mirrored;
    static int landscapeWidth, portraitWidth, screenWidth, screenHeight;

    private KDPlayer midlet;
    private Display display;
    private EqualizerPanel panel;
    ScrollableMenu menu;
    // the screen shown, this canvas or the name box, shown again by a later start()
    private Displayable shown;
    private TextBox nameBox;
    // the preset being renamed, or null while a new preset is named
    private String renaming;
    private boolean menuShown, released;

    // 0 to 3 are the bars' commands, 4 to 6 the preset list's; the name box has back (4) and ok
    Command[] commands = {
        new Command(StringTable.strings[184], Command.EXIT, 1),
        new Command(StringTable.strings[188], Command.SCREEN, 1),
        new Command(StringTable.strings[187], Command.SCREEN, 2),
        new Command(StringTable.strings[192], Command.SCREEN, 3),
        new Command(StringTable.strings[185], Command.BACK, 1),
        new Command(StringTable.strings[193], Command.SCREEN, 1),
        new Command(StringTable.strings[194], Command.SCREEN, 2) };
    Command ok = new Command(StringTable.strings[186], Command.OK, 1);

    public AppCore(KDPlayer midlet)
    {
        this.midlet = midlet;
    }

    public void start()
    {
        // Only the first start builds the panel and the list; a start after pause() shows the
        // saved screen again.
        if (panel == null)
        {
            display = Display.getDisplay(midlet);
            readScreen(getWidth(), getHeight());
            EqualizerPanel p = new EqualizerPanel();
            p.initEqualizer();
            menu = new ScrollableMenu(screenWidth, screenHeight);
            // set last, as sizeChanged() lays out only a ready panel
            panel = p;
            layout();
            setCommandListener(this);
            // This fills in shown, which every later start() and alert returns to.
            showList(false);
        }
        else
            display.setCurrent(shown);
    }

    /** Nothing runs between screens: start() shows the same screen again. */
    public void pause() { }

    /** Saves the equalizer settings, once. */
    public void release()
    {
        if (!released && (panel != null))
            panel.release();
        // Set even with no panel, so a second release() or destroy() saves nothing more, and
        // paint() draws only black.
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
        // A square screen counts as portrait. For 240x320, portraitWidth is 240 and landscapeWidth
        // is 320.
        isLandscape = w > h;
        portraitWidth = Math.min(w, h);
        landscapeWidth = Math.max(w, h);
    }

    // lays the panel and the list out for the screen size, the list's selection bar an image
    private void layout()
    {
        panel.init(null, 0, 0);
        menu.setSize(screenWidth, screenHeight);
        // The bar is made again on each layout, so it matches the new width and the lineHeight set
        // by setSize().
        Image bar = Image.createImage(screenWidth, menu.lineHeight);
        Graphics g = bar.getGraphics();
        g.setColor(0x3060c0);
        g.fillRect(0, 0, screenWidth, menu.lineHeight);
        menu.setBackground(bar);
    }

    protected void sizeChanged(int w, int h)
    {
        readScreen(w, h);
        // The host may report a size before start() has made the panel.
        if (panel != null)
            layout();
    }

    protected void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (released)
            return;
        if (menuShown)
            menu.paint(g, 0, 0);
        else
            panel.paint(g, 0);
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        // On the bars, every key goes to the panel, the raw code together with its game action.
        if (!menuShown)
            panel.handleKey(keyCode, action);
        else if (action == UP)
            menu.moveUp();
        else if (action == DOWN)
            menu.moveDown();
        else if (action == FIRE)
        {
            // Choosing a preset applies it and goes back to the bars.
            panel.selectPreset(selected());
            showList(false);
        }
        repaint();
    }

    public void commandAction(Command c, Displayable d)
    {
        if (d == nameBox)
        {
            if (c == ok)
            {
                String name = nameBox.getString();
                // With renaming null a new preset is added; otherwise the old name is renamed. A
                // non-null result is the error text.
                String error = (renaming == null) ? panel.addPreset(name) : panel.renamePreset(renaming, name);
                if (error != null)
                {
                    alert(error);
                    // The name box stays open with its text, since the alert returns to shown.
                    return;
                }
            }
            // back to the screen the name box was opened from
            showList(renaming != null);
        }
        else if (c == commands[0])
            midlet.showEndAd();
        else if (c == commands[1])
            panel.toggleEnabled();
        else if (c == commands[2])
            showList(true);
        else if (c == commands[3])
            askName(null);
        else if (c == commands[4])
            showList(false);
        else if (c == commands[5])
            askName(selected());
        else if (c == commands[6])
        {
            String error = panel.removePreset(selected());
            if (error != null)
                alert(error);
            else
                fillMenu();
        }
        repaint();
    }

    // shows the preset list, filled afresh, or the bars, each with its commands
    private void showList(boolean on)
    {
        menuShown = on;
        // Every command is removed first, so each view ends up with only its own range: 0..3 for
        // the bars, 4..6 for the list.
        for (int i = 0; i < commands.length; i++)
            removeCommand(commands[i]);
        for (int i = (on ? 4 : 0), end = (on ? 7 : 4); i < end; i++)
            addCommand(commands[i]);
        if (on)
            fillMenu();
        display.setCurrent(shown = this);
    }

    private void fillMenu()
    {
        menu.clear();
        String[] names = panel.getPresetNames();
        for (int i = 0; i < names.length; i++)
            menu.addItem(names[i], null);
        // The selection starts on the current preset.
        menu.setSelectedIndex(panel.getCurrentPresetIndex());
    }

    private String selected()
    {
        return menu.getText(menu.getSelectedIndex());
    }

    private void askName(String name)
    {
        renaming = name;
        // A rename starts from the old name; a new preset starts from an empty box.
        nameBox = new TextBox(StringTable.strings[195], name, PresetEntry.maxNameLength, TextField.ANY);
        nameBox.addCommand(ok);
        nameBox.addCommand(commands[4]);
        nameBox.setCommandListener(this);
        display.setCurrent(shown = nameBox);
    }

    private void alert(String text)
    {
        Alert alert = new Alert(StringTable.strings[202], text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        // The alert stays until it is dismissed, then shows the screen it was raised over.
        display.setCurrent(alert, shown);
    }
}
