// Stands in for the maker's MIDP-on-Android layer: a MIDlet hosted by an Android activity.
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

public abstract class MIDlet
{
    /** The running MIDlet; set by the activity that created it. */
    public static MIDlet DEFAULT_MIDLET;

    private Activity activity;

    protected abstract void startApp() throws MIDletStateChangeException;

    protected abstract void pauseApp();

    public abstract void destroyApp(boolean unconditional);

    public Activity getActivity()
    {
        return activity;
    }

    /** Glue: the hosting activity attaches itself. */
    public final void setActivity(Activity a)
    {
        activity = a;
    }

    /** Glue: lets the activity (another package) run startApp. */
    public final void callStartApp() throws MIDletStateChangeException
    {
        startApp();
    }

    /** Glue: lets the activity (another package) run pauseApp. */
    public final void callPauseApp()
    {
        pauseApp();
    }

    /** The hosting activity's meta-data value for key, as a String; null when absent. */
    public String getAppProperty(String key)
    {
        try
        {
            Bundle md = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).metaData;
            Object v = md == null ? null : md.get(key);
            return v == null ? null : String.valueOf(v);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** Opens url with an ACTION_VIEW intent; the MIDlet need not exit first, so answers false. */
    public boolean platformRequest(String url)
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return false;
    }

    public void notifyDestroyed()
    {
        activity.finish();
    }
}
