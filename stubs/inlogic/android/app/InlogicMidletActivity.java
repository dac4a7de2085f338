// Stands in for the maker's MIDP-on-Android layer: the launcher activity that hosts the MIDlet named in
// its meta-data "MIDlet" and shows the current Canvas full screen.
package inlogic.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class InlogicMidletActivity extends Activity
{
    private static final ArrayList<int[]> resolutions = new ArrayList<int[]>();

    private MIDlet midlet;

    public static void addSupportedResolution(int w, int h)
    {
        for (int[] r : resolutions)
        {
            if (r[0] == w && r[1] == h)
            {
                return;
            }
        }
        resolutions.add(new int[] { w, h });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try
        {
            String name = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA)
                    .metaData.getString("MIDlet");
            midlet = (MIDlet) Class.forName(name).getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new RuntimeException("cannot create the MIDlet", e);
        }
        midlet.setActivity(this);
        MIDlet.DEFAULT_MIDLET = midlet;

        // The largest supported resolution (by area) that fits the display, else the smallest.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int[] best = null;
        int[] smallest = null;
        for (int[] r : resolutions)
        {
            if (r[0] <= dm.widthPixels && r[1] <= dm.heightPixels && (best == null || area(r) > area(best)))
            {
                best = r;
            }
            if (smallest == null || area(r) < area(smallest))
            {
                smallest = r;
            }
        }
        int[] size = best != null ? best : smallest;
        CanvasView view = new CanvasView(this, size[0], size[1]);
        Display.setView(view, size[0], size[1]);
        setContentView(view);
    }

    private static int area(int[] r)
    {
        return r[0] * r[1];
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            midlet.callStartApp();
        }
        catch (MIDletStateChangeException e)
        {
            // The MIDlet declined to start now.
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        midlet.callPauseApp();
    }

    private Canvas current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    private static int softKey(int keyCode)
    {
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return -6;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return -7;
        }
        return keyCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Canvas c = current();
        if (c != null && event.getRepeatCount() == 0)
        {
            synchronized (c)
            {
                c.keyPressed(softKey(keyCode));
            }
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        Canvas c = current();
        if (c != null)
        {
            synchronized (c)
            {
                c.keyReleased(softKey(keyCode));
            }
        }
        return true;
    }

    /** Paints the current Canvas into a bitmap of canvas size and shows it scaled to fit, centred. */
    private class CanvasView extends View
    {
        private final Bitmap bitmap;
        private final android.graphics.Canvas bitmapCanvas;
        private final Paint paint = new Paint();
        private final RectF dst = new RectF();
        private float scale = 1;

        CanvasView(Context context, int w, int h)
        {
            super(context);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmapCanvas = new android.graphics.Canvas(bitmap);
            paint.setFilterBitmap(false);
        }

        private void fit()
        {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            scale = getWidth() > 0 && getHeight() > 0 ? Math.min(getWidth() / (float) w, getHeight() / (float) h) : 1;
            float left = (getWidth() - w * scale) / 2;
            float top = (getHeight() - h * scale) / 2;
            dst.set(left, top, left + w * scale, top + h * scale);
        }

        @Override
        protected void onDraw(android.graphics.Canvas c)
        {
            Canvas cur = current();
            if (cur != null)
            {
                synchronized (cur)
                {
                    int saved = bitmapCanvas.save();
                    cur.paint(new Graphics(bitmapCanvas));
                    bitmapCanvas.restoreToCount(saved);
                }
            }
            fit();
            c.drawColor(Color.BLACK);
            c.drawBitmap(bitmap, null, dst, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            Canvas cur = current();
            if (cur == null)
            {
                return false;
            }
            fit();
            int x = (int) ((e.getX() - dst.left) / scale);
            int y = (int) ((e.getY() - dst.top) / scale);
            synchronized (cur)
            {
                switch (e.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        cur.pointerPressed(x, y);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        cur.pointerDragged(x, y);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        cur.pointerReleased(x, y);
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    }
}
