/*
 * Drives a global AMMS equalizer from a keypad-operated on-screen panel and keeps presets in a
 * Vector whose slot 0 is the working preset, slots 1 to 5 built-in defaults and later slots user
 * presets. initEqualizer fetches the control, captures its original parameters and loads settings
 * from the record store. Key handling edits slot 0 and applies it at once, and release disables
 * the equalizer and writes slot 0 plus the user presets back. init must run before paint, since it
 * builds the labels and the bar geometry. currentPreset and the band limits are static and shared
 * by all instances.
 */
import java.util.Vector;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
* A panel that displays and controls the equalizer bands.
* <BR> The panel also can load, save, display, and modify equalizer presets including default presets.
*/

public final class EqualizerPanel
{
    /**
     * Whether the working preset is in effect; false means the captured original parameters are
     * applied instead.
     */
    public boolean              enabled    = false;
    /**
     * Span of band levels as |min| + max; with min -1200 and max 1200 it is 2400. It scales the
     * bars and sets fineStep.
     */
    private int                 levelRange = 0;
    /**
     * Name of the named preset that slot 0 currently matches, or null once the bands have been
     * edited or no match was found; shown in the bottom label and saved with the status.
     */
    public static String        currentPreset = null;
    /**
     * Filled from the control in initEqualizer; both saving and loading size the preset blocks
     * from bandCount.
     */
    public static int           bandCount = 0, minBandLevel = 0, maxBandLevel = 0;
    /**
     * coarseStep moves pre-amp and side gain within 0..90 and fineStep moves band levels; both
     * give about 30 steps over the full range, matching the 30 bar segments.
     */
    public int                  coarseStep = 0, fineStep = 0;

    /**
     * Slot 0 is the working preset, 1 to 5 the defaults and 6 onward user presets; the index
     * checks in removePreset and renamePreset depend on this layout.
     */
    private Vector              presets  = new Vector();
    private EqualizerControl           equalizer;

    // the original equalizer parameters, restored when the equalizer is disabled
    private PresetEntry         originalPreset = null;

    // selected band index and band geometry
    private int                 selectedIndex = 0, barWidth, barHeight, segmentHeight;
    /**
     * RGB used for the bars and labels, copied in init.
     */
    private short               colors[];
    private int                 top, offsetY;

    /**
     * Created in init and null until then, so refreshLabels does nothing before init.
     */
    private TextItem            topLabel, bottomLabel;

    public EqualizerPanel()
    {
        // Reset the shared equalizer state
        currentPreset = null;
        bandCount = 0;
        minBandLevel = 0;
        maxBandLevel = 0;
    }

    public final boolean initEqualizer()
    {
        try
        {
            // Any failure to obtain the control leaves equalizer null, and the method then returns
            // false.
            equalizer = (EqualizerControl)GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
        }
        catch (Exception e) { }

        if (equalizer != null)
        {
            enabled = false;
            bandCount = equalizer.getNumberOfBands();
            minBandLevel = equalizer.getMinBandLevel();
            maxBandLevel = equalizer.getMaxBandLevel();
            levelRange = Math.abs(minBandLevel) + maxBandLevel;
            coarseStep = 3;
            // With min -1500 and max 1500 the range is 3000 and each fine step is 100 level units;
            // integer division drops any remainder.
            fineStep = levelRange / 30;

            // Capture happens before loadSettings, which applies presets through applyEnabled, so
            // the untouched values are the ones kept.
            originalPreset = new PresetEntry();
            /* Set aside the original equalizer parameters */
            originalPreset.capture(equalizer);
            /* Load user defined equalizer bands */
            loadSettings();
        }
        else
            return false;
        return equalizer != null;
    }

    /**
     * Needs a prior successful initEqualizer, since equalizer is dereferenced unchecked. Settings
     * are saved before presets is cleared because saveSettings reads it.
     */
    public final void release()
    {
        equalizer.setEnabled(false);
        // Save the equalizer settings
        saveSettings();
        equalizer = null;
        originalPreset = null;
        presets = null;
    }

    /**
     * Sets the flag and labels even when no control exists; slot 0 must already hold a preset when
     * enabling.
     */
    private void applyEnabled(boolean b)
    {
        enabled = b;
        if (equalizer != null)
        {
            // Turning the equalizer off first restores the captured original parameters, and
            // turning it on sets the working preset again.
            if (!enabled)
                originalPreset.apply(equalizer);
            else
                ((PresetEntry)presets.elementAt(0)).apply(equalizer);
            equalizer.setEnabled(enabled);
        }
        refreshLabels();
    }

    public final void toggleEnabled()
    {
        applyEnabled(!enabled);
    }

    /**
     * Looks the name up among slots 1 onward by exact match. If found, it is applied and becomes
     * currentPreset; otherwise the working preset in slot 0 is reapplied and currentPreset
     * cleared. Returns null on success or text describing the exception.
     */
    public final String selectPreset(String name)
    {
        PresetEntry newFav = null;

        try
        {
            if (name != null)
            {
                for (int i = 1, nSize = presets.size(); i < nSize; i++)
                {
                    newFav = (PresetEntry)presets.elementAt(i);
                    if ((newFav != null) && (newFav.name != null) && (newFav.name.equals(name)))
                    {
                        break;
                    }
                    newFav = null;
                }
            }
            String selected;
            if (newFav == null)
            {
                newFav = (PresetEntry)presets.elementAt(0);
                newFav.apply(equalizer);
                selected = null;
            }
            else
            {
                newFav.apply(equalizer);
                selected = newFav.name;
            }

            currentPreset = selected;

            // The working slot gets a copy, so editing the bands leaves the named preset as it is
            presets.setElementAt(newFav.copy(), 0);
            refreshLabels();
            return null;
        }
        catch (Exception e)
        {
            return "Name: " + name + "\n" + e.getClass().getName() + ": " + e.getMessage();
        }
    }

    /**
     * Returns the names of slots 1 onward, so array index i is slot i+1, matching
     * getCurrentPresetIndex; null when only the working slot exists or presets is null.
     */
    public final String [] getPresetNames()
    {
        String[] names = null;

        if (presets != null)
        {
            int i, size;
            PresetEntry fav = null;
            if ((size = presets.size()) <= 1)
                fav = null;
            else
            {
                names = new String[size - 1];
                for (i = 1; i < size; i++)
                {
                    fav = (PresetEntry)presets.elementAt(i);
                    if (fav != null)
                        names[i - 1] = fav.name;
                }
                fav = null;
            }
        }

        return names;
    }

    /**
     * Stores a new user preset from the control's current parameters, appended after the defaults.
     * Empty names and names already present after normalization return a message string instead;
     * null means success.
     */
    public final String addPreset(String name)
    {
        if ((name == null) || (name.length() < 1))
            return StringTable.strings[204];
        else
        {
            if (findPresetIndex(name) != -1)
                return StringTable.strings[205];
            else
            {
                PresetEntry temp = new PresetEntry();
                temp.name = name;
                temp.capture(equalizer);
                presets.addElement(temp);
                temp = null;
                currentPreset = name;
                refreshLabels();
                return null;
            }
        }
    }

    /**
     * A null name is ignored. Indexes below 6 cover both not found (-1) and the working and
     * default slots, so only user presets can be removed.
     */
    public final String removePreset(String name)
    {
        if (name == null)
            return null;

        int index;
        if ((index = findPresetIndex(name)) < 6)
            return StringTable.strings[209];

        try
        {
            presets.removeElementAt(index);
            // The removed preset no longer exists, so the display drops its name while slot 0
            // keeps its values.
            if (name.equals(currentPreset))
            {
                currentPreset = null;
                refreshLabels();
            }
            name = null;
            return null;
        }
        catch (Exception e)
        {
            name = null;
            return (e.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * Only user presets (index above 5) can be renamed, and only to a name not already in use;
     * both failures return the same message. The entry is renamed in place.
     */
    public final String renamePreset(String favoriteName, String newName)
    {
        int index, newIndex;
        if ((index = findPresetIndex(favoriteName)) > 5)
        {
            if ((newIndex = findPresetIndex(newName)) == -1)
            {
                PresetEntry favEntry = (PresetEntry)presets.elementAt(index);
                favEntry.setName(newName);
                presets.setElementAt(favEntry, index);
                if ((currentPreset != null) && (currentPreset.equals(favoriteName)))
                {
                    currentPreset = null;   // Clear the name from view
                    currentPreset = newName;    // Display the newly named preset
                    // Slot 0 is replaced by a fresh copy of the renamed entry.
                    presets.setElementAt(favEntry.copy(), 0);
                    refreshLabels();
                }
            }
            else
                return StringTable.strings[209];
        }
        else
            return StringTable.strings[209];

        return null;
    }

    /**
     * Compares names exactly, unlike findPresetIndex, and returns the slot minus one so the result
     * indexes the getPresetNames array.
     */
    public final int getCurrentPresetIndex() { // returns -1 upon failure
        if (currentPreset != null) {
            PresetEntry f = null;
            for (int i = 1, size = presets.size(); i < size; i++) {
                f = (PresetEntry)presets.elementAt(i);
                if ((f != null) && (f.name.equals(currentPreset)))
                    return i - 1;
            }
        }
        return -1;
    }

    /**
     * Finds the favorite equalizer preset by specified name.
     * @param name a favorite equalizer preset name.
     * @return index of equalizer preset or -1 if not found.
     */
    public final int findPresetIndex(String name)
    {
        int size = presets.size();
        PresetEntry f = null;
        if (name != null)
        {
            // Both sides are normalized, so the match is made on normalized forms rather than the
            // raw names.
            String normName = FontFactory.normalize(name);
            // start from 1 because 0 holds the working preset
            for (int i = 1; i < size; i++)
            {
                if (((f = (PresetEntry)presets.elementAt(i)).name != null) &&
                    (normName.equals(FontFactory.normalize(f.name))))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Does nothing before init creates the labels or after clearRefs. The top label picks one of
     * two strings by enabled, and the bottom one shows currentPreset or a fallback string.
     */
    private void refreshLabels()
    {
        if ((topLabel == null) || (bottomLabel == null))
            return;

        topLabel.setText((enabled ? StringTable.strings[189] : StringTable.strings[190]));
        bottomLabel.setText(StringTable.strings[191] + ": " + ((currentPreset != null) ? currentPreset : StringTable.strings[196]));
    }

    /**
     * Sets up labels and bar geometry; the width is read once here, so the geometry follows the
     * orientation at the time of the call.
     */
    public final void init(short[] color, int top, int offsetY)
    {
        clearRefs();
        // Set width that corresponds to the screen orientation
        int width = (AppCore.isLandscape ? AppCore.landscapeWidth : AppCore.portraitWidth);

        // opaque label colors
        colors = new short[3];
        if (color != null)
        {
            colors[0] = color[0];
            colors[1] = color[1];
            colors[2] = color[2];
        }
        else
        {
            colors[0] = 255;
            colors[1] = 255;
            colors[2] = 255;
        }

        this.top = top;
        this.offsetY = offsetY;
        // Bars and gaps share the width: the bandCount+2 bars each take two slots, plus one extra
        // slot. With width 240 and 5 bands that is 240 / 15 = 16 pixels.
        barWidth = width / ((bandCount + 2) * 2 + 1);
        topLabel = new TextItem();
        bottomLabel = new TextItem();
        topLabel.setColors("0,"+colors[0]+","+colors[1]+","+colors[2]);
        bottomLabel.setColors("0,"+colors[0]+","+colors[1]+","+colors[2]);
        topLabel.setBounds("B,L,3," + (offsetY + topLabel.getHeight() + 5 + 5) + "," + (width - 6));
        bottomLabel.setBounds("B,L,3," + (offsetY + 5) + "," + (width - 6));
        // Reads topLabel.top after setBounds, so the bars stop 20 pixels above the top label.
        barHeight = (topLabel.top - top - 20);
        segmentHeight = (barHeight - 3) / 30;
        // Rounds the height down to 3 pixels plus 30 whole segments: 180 gives a segment of 5 and
        // a height of 153.
        barHeight = 3 + (segmentHeight * 30);

        refreshLabels();
    }

    public final void clearRefs()
    {
        colors = null;
        topLabel = null;
        bottomLabel = null;
    }

    /**
     * Draws from slot 0, so edits show at once. Column x sits at offsetX + 2*x*barWidth + barWidth
     * + x, leaving a gap one bar wide plus a pixel between columns. Errors are printed rather than
     * thrown.
     */
    public final void paint(Graphics g, int offsetX)
    {
        try
        {
            PresetEntry fav = (PresetEntry)presets.elementAt(0);

            if (colors != null)
                g.setColor(colors[0], colors[1], colors[2]);
            // Paint pre-amp
            drawBand(g, 0, fav.preAmp, offsetX + (0 * barWidth * 2) + barWidth + 0, top + 10, (0 == selectedIndex));
            // Paint side gain
            drawBand(g, 1, fav.sideGain, offsetX + (1 * barWidth * 2) + barWidth + 1, top + 10, (1 == selectedIndex));
            // Paint equalizer bands
            for (int x = 2; x < bandCount + 2; x++) {
                drawBand(g, x, fav.levels[x-2], offsetX + (x * barWidth * 2) + barWidth + x,
                         top + 10, (x == selectedIndex));
            }

            // The labels shift with offsetX, like the bars.
            topLabel.left = 3 + offsetX;
            bottomLabel.left = 3 + offsetX;
            topLabel.paint(g);
            bottomLabel.paint(g);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Draws one column with its frame and stacked segments from the bottom; the level is turned
     * into a pixel height, then into whole segments.
     */
    private void drawBand(Graphics g, int bandNumber, int level, int x, int top, boolean selected)
    {
        int y, value;

        // Draw band outline, with a frame around the selected band
        if (selected)
            g.drawRect(x - 1, top, barWidth + 2, barHeight + 1);
        g.drawRect(x, top + 1, barWidth, barHeight - 1);

        // Draw level segments
        if (bandNumber < 2) { // pre-amp or side-gain
            // Pre-amp and side gain run 0..90: with barHeight 153 and level 45, 150*45/90 = 75
            // pixels, which is 15 segments of 5.
            value = (barHeight - 3) * level / 90;
        }
        else // regular equalizer band
            value = (barHeight - 3) * (maxBandLevel + level) / levelRange;

        // For a band with min -1200 and max 1200, level 0 gives 150*1200/2400 = 75 pixels.
        // Dividing by the segment height drops any partial segment.
        value = value / segmentHeight;
        y = top + barHeight;
        for (int i = 0; i < value; i++) {
            y -= segmentHeight;
            // Each segment is one pixel shorter than its step, leaving a gap between segments.
            g.fillRect(x + 2, y, barWidth - 3, segmentHeight - 1);
        }
    }

    /**
     * selectedIndex 0 is the pre-amp, 1 the side gain and 2..bandCount+1 the bands; left and right
     * wrap around that range.
     */
    public final void handleKey(int keyCode, int action)
    {
        // In landscape the keys are rotated: left and right lower and raise, while up and down
        // select the previous and next column. Action is zeroed so only the remapped key code
        // matches below, as Canvas game actions are non-zero.
        if (AppCore.isLandscape) {
            if ((keyCode == Canvas.KEY_NUM4) || (action == Canvas.LEFT))
            {
                keyCode = Canvas.KEY_NUM8; action = 0;
            }
            else if ((keyCode == Canvas.KEY_NUM6) || (action == Canvas.RIGHT))
            {
                keyCode = Canvas.KEY_NUM2; action = 0;
            }
            else if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP))
            {
                keyCode = Canvas.KEY_NUM4; action = 0;
            }
            else if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN))
            {
                keyCode = Canvas.KEY_NUM6; action = 0;
            }
        }

        if ((keyCode == Canvas.KEY_NUM4) || (action == Canvas.LEFT))
        {
            if (selectedIndex == 0)
                selectedIndex = bandCount + 1;
            else
                selectedIndex--;
        }
        else if ((keyCode == Canvas.KEY_NUM6) || (action == Canvas.RIGHT))
        {
            if (selectedIndex == bandCount + 1)
                selectedIndex = 0;
            else
                selectedIndex++;
        }
        else if ((keyCode == Canvas.KEY_NUM2) || (action == Canvas.UP))
            raiseBand();
        else if ((keyCode == Canvas.KEY_NUM8) || (action == Canvas.DOWN))
            lowerBand();
    }

    /**
     * Raises the selected value in slot 0 in place, clamped to 90 or maxBandLevel, and applies it
     * at once. currentPreset is cleared because the values no longer match a named preset.
     */
    private void raiseBand()
    {
        PresetEntry fav = null;

        if ((fav = (PresetEntry)presets.elementAt(0)) != null)
        {
            if (selectedIndex == 0)
            {
                fav.preAmp += coarseStep;
                if (fav.preAmp > 90)
                    fav.preAmp = 90;
            }
            else if (selectedIndex == 1)
            {
                fav.sideGain += coarseStep;
                if (fav.sideGain > 90)
                    fav.sideGain = 90;
            }
            else if (selectedIndex > 1)
            {
                fav.levels[selectedIndex - 2] += fineStep;
                if (fav.levels[selectedIndex - 2] > maxBandLevel)
                    fav.levels[selectedIndex - 2] = maxBandLevel;
            }
            fav.apply(equalizer);
            presets.setElementAt(fav, 0);
            currentPreset = null;
            refreshLabels();
        }
    }

    /**
     * Mirror of raiseBand, clamped at 0 or minBandLevel.
     */
    private void lowerBand()
    {
        PresetEntry fav = null;

        if ((fav = (PresetEntry)presets.elementAt(0)) != null)
        {
            if (selectedIndex == 0)
            {
                fav.preAmp -= coarseStep;
                if (fav.preAmp < 0)
                    fav.preAmp = 0;
            }
            else if (selectedIndex == 1)
            {
                fav.sideGain -= coarseStep;
                if (fav.sideGain < 0)
                    fav.sideGain = 0;
            }
            else if (selectedIndex > 1)
            {
                fav.levels[selectedIndex - 2] -= fineStep;
                if (fav.levels[selectedIndex - 2] < minBandLevel)
                    fav.levels[selectedIndex - 2] = minBandLevel;
            }
            fav.apply(equalizer);
            presets.setElementAt(fav, 0);
            currentPreset = null;
            refreshLabels();
        }
    }

    /**
     * Fills slot 0 with an empty working preset and slots 1 to 5 with defaults; loadSettings calls
     * it first, so user presets land at index 6 onward.
     */
    private void addDefaultPresets()
    {
        PresetEntry fav = null;
        // working preset slot
        presets.addElement(new PresetEntry());
        // pre-amp, side gain, then band levels as percent of the maximum band level
        int[][] values = {
            new int[] { 45,   45,   0,     0,     0,     0,     0},
            new int[] { 70,   70,   41,    16,    0,     16,    41},
            new int[] { 65,   54,   25,    0,     41,    25,    8},
            new int[] { 66,   66,   33,    -16,   0,     16,    33},
            new int[] { 58,   37,   16,    16,    8,     0,     -25}
            };
        for (int i = 0; i < 5; i++) {
            fav = new PresetEntry();
            fav.setName(StringTable.strings[197 + i]);
            fav.preAmp = values[i][0];
            fav.sideGain = values[i][1];
            for (int x = 0; x < 5; x++) {
                // Percents scale with the device maximum in integer math: 41 with max 1200 gives
                // 41*1200/100 = 492. Only five levels are set.
                fav.levels[x] = (values[i][x+2] * maxBandLevel / 100);
            }
            presets.addElement(fav);
        }
    }

    /**
     * Builds the defaults, reads the status and current name from record 6 and the stored presets
     * from record 7, then selects the current preset and applies the status.
     */
    private void loadSettings()
    {
        addDefaultPresets();
        RecordStorage  recordStore         = new RecordStorage();
        // Each block holds bandCount levels, pre-amp and side gain as 4-byte ints, then
        // maxNameLength name bytes and a trailing length byte; with 5 bands the ints take 28
        // bytes. It must match the size that saveSettings writes.
        int            blockSize           = PresetEntry.maxNameLength + 1 + ((bandCount + 2) * 4);
        byte[]         data                = new byte[blockSize];
        byte[]         data2               = null;

        // Read equalizer meta preferences (status and current preset name)
        if ((data2 = recordStore.readRecord(6, "kd_player_2")) != null)
        {
            // Byte 0 holds the status and any further bytes hold the preset name.
            enabled = RecordStorage.decodeFlag(data2[0]);
            String tempName = null;
            if (data2.length > 1)
            {
                byte[] nameBytes = new byte[data2.length - 1];
                System.arraycopy(data2, 1, nameBytes, 0, nameBytes.length);
                tempName = FontFactory.fromBytes(nameBytes);
            }
            data2 = null;
            currentPreset = tempName;
        }
        else
        {
            // With no stored status, the first default preset's name is used and the equalizer
            // starts enabled.
            currentPreset = StringTable.strings[197];
            enabled = true;
        }

        // Read equalizer presets
        if (((data2 = recordStore.readRecord(7, "kd_player_2")) != null) && (data2.length > 3))
        {
            // preset count(int), loop[ preset { level1...levelN(int), preamp, side gain(int), preset name, preset name length(byte) } ]

            // Offset in bytes (pointer) and offset inside the current preset block
            int read = 0, blockOffset = 0, count = 0;
            // Contains temporary values read from certain points in the memory buffer
            byte[] intBytes = null;
            PresetEntry fav = null;

            // Get number of presets that will be read in the loop below
            intBytes = new byte[4];
            System.arraycopy(data2, read, intBytes, 0, intBytes.length);
            // Set preset count and increase pointer
            count = RecordStorage.decodeInt(intBytes);
            read += 4;

            // Assumes the record holds count full blocks. The first block replaces the working
            // slot, and the rest are appended after the defaults.
            for (int p = 0; p < count; p++)
            {
                // Get preset data
                intBytes = new byte[4];
                fav = new PresetEntry();
                System.arraycopy(data2, read, data, 0, data.length);
                read += data.length;

                blockOffset = 0;
                // Read band levels
                for (int x = 0; x < bandCount; x++)
                {
                    System.arraycopy(data, blockOffset, intBytes, 0, intBytes.length);
                    fav.levels[x] = RecordStorage.decodeInt(intBytes);
                    blockOffset += 4;
                }
                // Read preAmp, sideGain levels
                System.arraycopy(data, blockOffset, intBytes, 0, intBytes.length);
                fav.preAmp = RecordStorage.decodeInt(intBytes);
                blockOffset += 4;
                System.arraycopy(data, blockOffset, intBytes, 0, intBytes.length);
                fav.sideGain = RecordStorage.decodeInt(intBytes);
                blockOffset += 4;

                // Read preset name
                byte[] nameBytes = new byte[data[data.length - 1]];
                // The name length comes from the block's last byte, so only the written part of
                // the name area is read.
                System.arraycopy(data, blockOffset, nameBytes, 0, nameBytes.length);
                fav.name = FontFactory.fromBytes(nameBytes);

                // the first stored preset is the working preset
                if (p != 0)
                    presets.addElement(fav);
                else
                    presets.setElementAt(fav, 0);
                fav = null;
            }//end for

        }
        data = data2 = null;
        // Apply the current preset and the saved status
        selectPreset(currentPreset);
        // selectPreset runs first, so slot 0 holds a copy of the chosen preset (or the stored
        // working preset) before applyEnabled applies either it or the original.
        applyEnabled(enabled);
    }//end method

    /**
     * Writes record 6 with the status byte and current name, then record 7 with a 4-byte count and
     * one block per saved preset, in the layout loadSettings reads.
     */
    private void saveSettings()
    {
        RecordStorage rs = new RecordStorage();
        int offset = 0;
        byte[] data = FontFactory.toBytes(currentPreset);


        // Store whether the equalizer is currently enabled or not, and the
        // current preset name
        // current status(boolean), preset name
        offset = ((data != null) ? data.length : 0);
        byte[] data2 = new byte[offset + 1];
        data2[0] = RecordStorage.encodeFlag(enabled);
        if (data != null)
            System.arraycopy(data, 0, data2, 1, offset);

        rs.writeRecord(data2, 6, "kd_player_2", (byte)7);


        // Store equalizer presets
        if (presets != null)
        {
            int pCount, blockSize, nameLength, position;
            PresetEntry fav = null;
            byte[] nameBytes;

            // the working preset plus the user presets; the 5 default presets are not stored
            pCount = presets.size() - 5;
            // include all the presets in their respective blocks + a 4 byte int for the number of presets
            // preset block: level1...levelN(int), preamp, sidegain(int), preset name, preset name length(byte)
            blockSize = PresetEntry.maxNameLength + 1 + ((bandCount + 2) * 4);
            position = 0;
            // pCount counts slot 0 and the user slots; with 8 presets it is 3, giving 3 blocks
            // plus 4 bytes.
            data2 = new byte[(blockSize * pCount) + 4];

            data = new byte[blockSize];

            // Write the number of presets that will be saved to the buffer
            System.arraycopy(RecordStorage.encodeInt(pCount), 0, data2, position, 4);
            // up the pointer
            position += 4;

            // write each block of data to the buffer, skipping the default presets
            for (int x = 0; x < pCount + 5; x++)
            {
                // fav is reset to null at the end of each pass, so slots 1 to 5 are skipped and
                // the working slot is written first, matching the read order.
                if ((x == 0) || (x > 5))
                    fav = (PresetEntry)presets.elementAt(x);
                if (fav != null)
                {
                    offset = 0;
                    // write band levels
                    for (int b = 0; b < bandCount; b++)
                    {
                        System.arraycopy(RecordStorage.encodeInt(fav.levels[b]), 0, data, offset, 4);
                        offset += 4;
                    }
                    // write preAmp, sideGain levels
                    System.arraycopy(RecordStorage.encodeInt(fav.preAmp), 0, data, offset, 4);
                    offset += 4;
                    System.arraycopy(RecordStorage.encodeInt(fav.sideGain), 0, data, offset, 4);
                    offset += 4;
                    // write name, name length
                    nameBytes = FontFactory.toBytes(fav.name);
                    nameLength = ((nameBytes != null) ? nameBytes.length : 0);
                    // Names longer than the name area are cut to fit, and the length byte records
                    // the count actually written.
                    if (nameLength > PresetEntry.maxNameLength)
                        nameLength = PresetEntry.maxNameLength;
                    // The block buffer is reused, so bytes past nameLength can hold an earlier
                    // name; the length byte limits what loadSettings reads.
                    if (nameBytes != null)
                        System.arraycopy(nameBytes, 0, data, offset, nameLength);
                    data[data.length - 1] = (byte)nameLength;
                    // push the block to the output buffer
                    System.arraycopy(data, 0, data2, position, data.length);
                    position += data.length;
                }
                fav = null;
            }//end for

            data = null;

            // write the data to the store
            rs.writeRecord(data2, 7, "kd_player_2", (byte)7);
            data2 = null;
        }//endif
    }//end method
}
