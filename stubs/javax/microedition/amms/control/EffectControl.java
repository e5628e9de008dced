/*
 * Stand-in for JSR-234's EffectControl (the phone's AMMS API, which no registry serves): only the
 * members the app and its tests call.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface EffectControl extends Control
{
    void setEnabled(boolean enable);

    boolean isEnabled();
}
