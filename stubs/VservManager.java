/*
 * Stand-in for the ad service's VservManager, which no registry serves. It shows no ad: the start
 * hands straight over to the MIDlet's main app, and the end ends the MIDlet.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    static boolean startMainApp;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = midlet;
    }

    public void showAtStart()
    {
        startMainApp = true;
        ((KDPlayer)midlet).constructorMainApp();
        ((KDPlayer)midlet).startMainApp();
    }

    public void showAtEnd()
    {
        midlet.notifyDestroyed();
    }
}
