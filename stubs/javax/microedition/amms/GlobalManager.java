/*
 * Stand-in for the phone's JSR-234 (AMMS) GlobalManager, which no registry serves. It answers the
 * one device equalizer for the EqualizerControl class name and null for any other control.
 */
package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;

public class GlobalManager
{
    private static Equalizer equalizer = new Equalizer();

    public static Control getControl(String controlType)
    {
        return EqualizerControl.class.getName().equals(controlType) ? equalizer : null;
    }

    /** The device equalizer: 5 bands of -1200..1200, bass and treble 0..100, held in memory. */
    private static class Equalizer implements EqualizerControl
    {
        private int[] levels = new int[5];
        private int bass = 50, treble = 50;
        private boolean enabled;

        public int getNumberOfBands() { return levels.length; }
        public int getMinBandLevel() { return -1200; }
        public int getMaxBandLevel() { return 1200; }
        public int getBandLevel(int band) { return levels[band]; }
        /**
         * This stub stores any band and level unchecked, whereas JSR-234 throws
         * IllegalArgumentException when either is out of range.
         */
        public void setBandLevel(int level, int band) { levels[band] = level; }
        public int getBass() { return bass; }
        public int setBass(int level) { return bass = level; }
        public int getTreble() { return treble; }
        public int setTreble(int level) { return treble = level; }
        public void setEnabled(boolean enable) { enabled = enable; }
        public boolean isEnabled() { return enabled; }
    }
}
