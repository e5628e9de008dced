/*
 * Checks the app end to end on a headless MicroEmulator host, using the one device equalizer that
 * GlobalManager returns, which the app and the tests share. Before each test, static flags are
 * cleared, the app's record store is deleted and the equalizer is reset. The app tests then start
 * a fresh KDPlayer and wait on the host's event thread until AppCore shows. They call keyPressed
 * and commandAction directly and check the equalizer levels, the record store and the alert texts.
 * The menu tests build a ScrollableMenu alone and find its selection by painting it and looking
 * for the bar's colour.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The app's jobs as KDPlayer and AppCore join them, on MicroEmulator's headless host. */
public class KDPlayerTest
{
    /**
     * Static like the host's equalizer, so its levels outlive each test and show what the app last
     * set.
     */
    private static EqualizerControl device;
    private KDPlayer midlet;
    private Display display;

    @BeforeClass
    public static void host()
    {
        // Started once for the class, so Display, Image and RecordStore work off a phone.
        org.microemu.app.Headless.main(new String[0]);
        device = (EqualizerControl)GlobalManager.getControl(EqualizerControl.class.getName());
    }

    @Before
    public void fresh() throws Exception
    {
        // Static fields outlive a test within one JVM, so each flag starts from false again.
        VservManager.startMainApp = false;
        KDPlayer.isStartInstanceRunning = KDPlayer.isEndInstanceRunning = false;
        try
        {
            // Drops saved settings and presets from earlier tests; the exception for a missing
            // store is ignored.
            RecordStore.deleteRecordStore("kd_player_2");
        }
        catch (Exception e) { }
        // Flat bands and 50 for bass and treble, the values the equalizer is created with.
        for (int b = 0; b < 5; b++)
            device.setBandLevel(0, b);
        device.setBass(50);
        device.setTreble(50);
    }

    // starts the MIDlet as the host does and returns its screen; the display is made before the
    // start thread asks for it, so that both share one
    private AppCore start() throws Exception
    {
        midlet = new KDPlayer();
        display = Display.getDisplay(midlet);
        midlet.startApp();
        return (AppCore)current(AppCore.class, null);
    }

    // setCurrent takes effect on the host's event thread: waits for a new screen of the type
    private Displayable current(Class type, Displayable old) throws Exception
    {
        // Polls every 10 ms up to 500 times, about five seconds. With old null any screen of the
        // type ends the wait; otherwise it must differ from old, so an earlier TextBox doesn't
        // count.
        for (int i = 0; (i < 500) && (!type.isInstance(display.getCurrent()) || (display.getCurrent() == old)); i++)
            Thread.sleep(10);
        assertTrue(type.isInstance(display.getCurrent()));
        return display.getCurrent();
    }

    @Test
    public void startPauseResumeAndExitSaves() throws Exception
    {
        AppCore core = start();
        midlet.pauseApp();
        midlet.startApp();
        // Resuming must show the same canvas rather than build a new one.
        assertSame(core, current(AppCore.class, null));

        // Exit must both save, leaving record 6 in the store, and end the MIDlet.
        core.commandAction(core.commands[0], core);
        assertNotNull(new RecordStorage().readRecord(6, "kd_player_2"));
        // The host's MIDlet class keeps its ended state in a private field, read here by
        // reflection.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(midlet));
    }

    @Test
    public void bandKeysWrapAndClamp() throws Exception
    {
        AppCore core = start();
        core.keyPressed(Canvas.KEY_NUM4);   // wraps from the pre-amp to the last band
        core.keyPressed(Canvas.KEY_NUM2);
        // One press raises the band from 0 by 80.
        assertEquals(80, device.getBandLevel(4));
        for (int i = 0; i < 20; i++)
            core.keyPressed(Canvas.KEY_NUM2);
        // Twenty-one steps of 80 would make 1680, but the level stops at the maximum of 1200.
        assertEquals(1200, device.getBandLevel(4));
        core.keyPressed(Canvas.KEY_NUM6);   // wraps back to the pre-amp
        for (int i = 0; i < 20; i++)
            core.keyPressed(Canvas.KEY_NUM8);
        // The pre-amp steps by 3, so 20 presses take it from 50 past 0, where it stops.
        assertEquals(0, device.getBass());

        core.sizeChanged(320, 240);         // landscape: 2 moves left, 4 lowers
        core.keyPressed(Canvas.KEY_NUM2);
        core.keyPressed(Canvas.KEY_NUM4);
        // In landscape the same keys move left and lower, so band 4 drops by one step.
        assertEquals(1200 - 80, device.getBandLevel(4));
    }

    @Test
    public void offRestoresTheDeviceSettings() throws Exception
    {
        device.setBandLevel(300, 0);
        device.setBass(20);
        AppCore core = start();
        // Starting applies the app's flat settings over the device's own.
        assertEquals(0, device.getBandLevel(0));
        assertTrue(device.isEnabled());

        core.commandAction(core.commands[1], core);
        // Turning off puts back the values the device had before the app started, 300 and 20.
        assertEquals(300, device.getBandLevel(0));
        assertEquals(20, device.getBass());
        assertFalse(device.isEnabled());
        core.commandAction(core.commands[1], core);
        assertEquals(0, device.getBandLevel(0));
    }

    // waits until the host's event thread has shown the screens asked for so far, as the host
    // changes the soft keys there while the test thread changes the commands
    private void settle() throws Exception
    {
        final boolean[] done = new boolean[1];
        // Runs after the events already queued, so done turns true only once earlier screen
        // changes have taken effect.
        display.callSerially(new Runnable() { public void run() { done[0] = true; } });
        for (int i = 0; (i < 500) && !done[0]; i++)
            Thread.sleep(10);
    }

    // fires OK in the name box and returns the error alert's text, or null
    private String nameBox(AppCore core, int command, String name) throws Exception
    {
        // Remembered so that the wait takes only a box opened by this call.
        Displayable old = display.getCurrent();
        core.commandAction(core.commands[command], core);
        TextBox box = (TextBox)current(TextBox.class, old);
        box.setString(name);
        core.commandAction(core.ok, box);
        // An error leaves the alert shown; its text is the error message.
        return (display.getCurrent() instanceof Alert) ? ((Alert)display.getCurrent()).getString() : null;
    }

    @Test
    public void presetsChosenSavedRenamedDeleted() throws Exception
    {
        AppCore core = start();
        core.commandAction(core.commands[2], core);
        // Five built-in presets, with the first one selected.
        assertEquals(5, core.menu.getCount());
        assertEquals(0, core.menu.getSelectedIndex());
        // keyPressed takes key codes, so the DOWN game action is mapped back to a key.
        core.keyPressed(core.getKeyCode(Canvas.DOWN));
        settle();
        core.keyPressed(core.getKeyCode(Canvas.FIRE));
        assertEquals("Rock", EqualizerPanel.currentPreset);
        // Rock's band 0 at 41 percent of 1200, which is 492.
        assertEquals(41 * 1200 / 100, device.getBandLevel(0));
        core.keyPressed(Canvas.KEY_NUM8);   // back on the bars: lowers the pre-amp, not Rock's own
        assertEquals(70 - 3, device.getBass());
        settle();
        core.commandAction(core.commands[2], core);
        core.menu.setSelectedIndex(1);
        settle();
        core.keyPressed(core.getKeyCode(Canvas.FIRE));
        // Choosing Rock again gives back its 70, so the lowered pre-amp was not stored in Rock.
        assertEquals(70, device.getBass());

        assertEquals(StringTable.strings[204], nameBox(core, 3, ""));
        assertNull(nameBox(core, 3, "Mine"));
        // " mine " trims and lowercases to the same form as "Mine", so it counts as taken.
        assertEquals(StringTable.strings[205], nameBox(core, 3, " mine "));

        core.commandAction(core.commands[2], core);
        // The newly saved preset is current, so the list opens on it.
        assertEquals("Mine", core.menu.getText(core.menu.getSelectedIndex()));
        assertNull(nameBox(core, 5, "Ours"));
        // The renamed preset stays at index 5, after the five built-ins.
        assertEquals("Ours", core.menu.getText(5));
        settle();
        core.commandAction(core.commands[4], core);
        core.keyPressed(Canvas.KEY_NUM8);   // nor is the renamed preset
        settle();
        core.commandAction(core.commands[2], core);
        core.menu.setSelectedIndex(5);
        settle();
        core.keyPressed(core.getKeyCode(Canvas.FIRE));
        settle();
        // Choosing Ours gives back 70, so the pre-amp lowered after the rename was not stored in
        // it.
        assertEquals(70, device.getBass());
        core.menu.setSelectedIndex(1);
        // Rock, at index 1, is built in and refuses a rename.
        assertEquals(StringTable.strings[209], nameBox(core, 5, "Hard"));

        core.commandAction(core.commands[6], core);
        // Deleting Rock is refused with the same text, now in an alert.
        assertEquals(StringTable.strings[209], ((Alert)current(Alert.class, null)).getString());
        core.menu.setSelectedIndex(5);
        core.commandAction(core.commands[6], core);
        assertEquals(5, core.menu.getCount());
        // Deleting the current preset leaves none current.
        assertNull(EqualizerPanel.currentPreset);
    }

    @Test
    public void settingsKeptAcrossPanels()
    {
        // Builds panels without the canvas, so initEqualizer and release alone carry the settings
        // across.
        EqualizerPanel first = new EqualizerPanel();
        first.initEqualizer();
        first.toggleEnabled();
        first.handleKey(Canvas.KEY_NUM6, 0);
        first.handleKey(Canvas.KEY_NUM6, 0);
        first.handleKey(Canvas.KEY_NUM8, 0);
        first.addPreset("Mine");
        // Saves; the second panel's initEqualizer reads back its off state, its current preset and
        // that preset's levels.
        first.release();

        EqualizerPanel second = new EqualizerPanel();
        second.initEqualizer();
        assertFalse(second.enabled);
        assertEquals("Mine", EqualizerPanel.currentPreset);
        // Mine is the sixth entry, after the five built-ins.
        assertEquals(5, second.getCurrentPresetIndex());
        second.selectPreset("Mine");
        // The two moves right and one step down are expected to leave band 0 at -80 in Mine.
        assertEquals(-80, device.getBandLevel(0));
    }

    // the menu painted on an image; returns the row its selection bar is drawn on
    private static int barRow(ScrollableMenu menu)
    {
        Image image = Image.createImage(menu.width, menu.height);
        Image bar = Image.createImage(menu.width, menu.lineHeight);
        Graphics g = bar.getGraphics();
        // Pure blue, so no other pixel of the painted menu is likely to match.
        g.setColor(0x0000ff);
        g.fillRect(0, 0, menu.width, menu.lineHeight);
        menu.setBackground(bar);
        menu.paint(image.getGraphics(), 0, 0);
        int[] pixel = new int[1];
        for (int row = 0; row * menu.lineHeight < menu.height; row++)
        {
            // Samples one pixel at x 0, one line below each row's top, to land inside the bar.
            image.getRGB(pixel, 0, 1, 0, row * menu.lineHeight + 1, 1, 1);
            // Drops the alpha byte that getRGB returns.
            if ((pixel[0] & 0xffffff) == 0x0000ff)
                return row;
        }
        return -1;
    }

    private static ScrollableMenu menu(int items, int rows)
    {
        ScrollableMenu menu = new ScrollableMenu(100, 1);
        // Made one pixel high, then sized to exactly rows lines.
        menu.setSize(100, menu.lineHeight * rows);
        for (int i = 0; i < items; i++)
            menu.addItem("item " + i, (i == 1) ? "-" : null);
        return menu;
    }

    @Test
    public void menuSkipsSeparatorsAndWraps()
    {
        ScrollableMenu menu = menu(5, 3);
        menu.moveDown();
        // Down from item 0 skips separator 1 and lands on 2.
        assertEquals(2, menu.getSelectedIndex());
        menu.moveUp();
        assertEquals(0, menu.getSelectedIndex());
        menu.moveUp();
        // Up from the first item wraps to the last.
        assertEquals(4, menu.getSelectedIndex());
        menu.moveDown();
        assertEquals(0, menu.getSelectedIndex());
    }

    @Test
    public void menuCentresTheSelection()
    {
        ScrollableMenu menu = menu(10, 3);
        menu.setSelectedIndex(0);
        // Item 0 sits on the top row, as there is nothing above it to scroll to.
        assertEquals(0, barRow(menu));
        menu.setSelectedIndex(5);
        assertEquals(5, menu.getSelectedIndex());
        // Item 5 of 10 is centred, on the middle of the three rows.
        assertEquals(1, barRow(menu));
        menu.setSelectedIndex(9);
        // The last item shows on the bottom row, as the list doesn't scroll past its end.
        assertEquals(2, barRow(menu));
    }

    @Test
    public void menuRemovalClampsAndLongLabelsShorten() throws Exception
    {
        ScrollableMenu menu = menu(3, 3);
        menu.setSelectedIndex(2);
        menu.removeItem(2);
        // After item 2 is removed, the bar is drawn on row 1, where the new last item now sits.
        assertEquals(1, barRow(menu));
        menu = menu(4, 3);                  // scrolled to the end: the new last item is selected
        menu.setSelectedIndex(3);
        menu.removeItem(3);
        assertEquals(2, menu.getSelectedIndex());
        Graphics g = Image.createImage(100, 100).getGraphics();
        menu.paint(g, 10, 20);              // the clip goes back to the whole screen
        assertEquals(0, g.getClipY());

        menu = new ScrollableMenu(60, 40);
        String name = "A preset with a very long name";
        menu.addItem(name, null);
        // Painting builds the shortened labels.
        barRow(menu);
        // The shown labels are private, so they are read by reflection.
        java.lang.reflect.Field labels = ScrollableMenu.class.getDeclaredField("labels");
        labels.setAccessible(true);
        String shown = (String)((Vector)labels.get(menu)).elementAt(0);
        assertTrue(shown.endsWith("...") && name.startsWith(shown.substring(0, shown.length() - 3)));
        // The shortened label plus 5 pixels fits in the 60-pixel width, measured with the large
        // font (id 2).
        assertTrue(FontFactory.getFont(2).stringWidth(shown) + 5 <= 60);
        // getText still returns the full name.
        assertEquals(name, menu.getText(0));
    }
}
