/*
 * Stand-in for JSR-234's EqualizerControl (the phone's AMMS API, which no registry serves): only
 * the members the app calls. Band levels are in millibels; bass and treble run 0..100.
 */
package javax.microedition.amms.control.audioeffect;

import javax.microedition.amms.control.EffectControl;

public interface EqualizerControl extends EffectControl
{
    int getNumberOfBands();

    int getMinBandLevel();

    int getMaxBandLevel();

    int getBandLevel(int band);

    void setBandLevel(int level, int band);

    int getBass();

    int setBass(int level);

    int getTreble();

    int setTreble(int level);
}
