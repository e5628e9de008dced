/*
 * MIDlet entry point that shows a start ad until the ad manager's startMainApp flag is set, after
 * which lifecycle calls go to AppCore. constructorMainApp must run before startMainApp, since it
 * creates appCore and marks the first start to run on a new thread. showEndAd releases and
 * destroys the app before showing an end ad.
 */
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class KDPlayer extends MIDlet implements Runnable
{
    private AppCore  			appCore;
    private boolean             startPending;

    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    static boolean isStartInstanceRunning, isEndInstanceRunning;

    /**
     * The first call after constructorMainApp starts appCore on a separate thread via run; later
     * calls start it directly.
     */
    public void startMainApp()
    {
        if (startPending)
        {
            (new Thread(this)).start();
            startPending = false;
        }
        else
            appCore.start();
    }

    public void pauseMainApp()
    {
        appCore.pause();
    }

    public void destroyApp(boolean unconditional)
    {
        appCore.destroy();
    }

    public void run()
    {
        appCore.start();
    }

    public void showEndAd()
    {
        appCore.release();
        destroyApp(true);

        vservMidlet = this;
        // The flag stops a second end ad from being set up and is never cleared here.
        if (isEndInstanceRunning)
        return;

        isEndInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("staticAdOnlyOnFailure", "false");
        configHashTable.put("zoneId", "YOUR_ZONE_ID");
        configHashTable.put("viewMandatory", "true");
        configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
        configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
        configHashTable.put("staticAdPosition", "0");
        configHashTable.put("staticAdTemplate", "staticAd_end.txt");
        configHashTable.put("showAds", "true");

        VservManager vservManager = new VservManager(vservMidlet, configHashTable);
        vservManager.showAtEnd();
    }

    public void pauseApp()
    {
        // Pauses that arrive before the main app has started are ignored.
        if (!VservManager.startMainApp)
            return;
        pauseMainApp();
    }

    public void constructorMainApp()
    {
        appCore = new AppCore(this);
        startPending = true;
    }

    protected void startApp()
    {
        if (VservManager.startMainApp)
        startMainApp();
        else
        {
            // Keeps a repeated startApp call from building a second start ad.
            if (isStartInstanceRunning)
                return;

            isStartInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("staticAdTemplate", "staticAd_start.txt");
            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");

            configHashTable.put("showAds", "true");
            new VservManager(this, configHashTable).showAtStart();
        }
    }
}
