import javax.microedition.amms.control.audioeffect.EqualizerControl;

/**
 * A named equalizer preset: pre-amp and side gain (0..90) and one level per band. Pre-amp and side
 * gain reach the device as its bass and treble.
 */
public final class PresetEntry
{
    // bytes kept for a name in the record store
    public static int maxNameLength = 32;

    public String name;
    public int preAmp, sideGain;
    /**
     * Sized by the panel's band count, not by the device; capture() and apply() touch only these
     * bands.
     */
    public int[] levels = new int[EqualizerPanel.bandCount];

    public final void setName(String name)
    {
        this.name = name;
    }

    public final void capture(EqualizerControl equalizer)
    {
        for (int i = 0; i < levels.length; i++)
            levels[i] = equalizer.getBandLevel(i);
        // The pre-amp is kept as the device's bass, and the side gain as its treble.
        preAmp = equalizer.getBass();
        sideGain = equalizer.getTreble();
    }

    public final void apply(EqualizerControl equalizer)
    {
        for (int i = 0; i < levels.length; i++)
            equalizer.setBandLevel(levels[i], i);
        equalizer.setBass(preAmp);
        equalizer.setTreble(sideGain);
    }

    public final PresetEntry copy()
    {
        PresetEntry entry = new PresetEntry();
        entry.name = name;
        entry.preAmp = preAmp;
        entry.sideGain = sideGain;
        // The copy gets its own levels, so changing it leaves this preset as it was.
        System.arraycopy(levels, 0, entry.levels, 0, levels.length);
        return entry;
    }
}
