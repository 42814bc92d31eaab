// Stand-in for the MIDlet runtime's org.meteoroid.plugin.device.MIDPDevice; written from this project's callers.
package org.meteoroid.plugin.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;

import org.meteoroid.plugin.device.util.AndroidDisplayGraphics;

/**
 * The phone the MIDlet runs on: an 800x480 screen shown by a View, the app's assets as
 * resources. The current Canvas paints into the screen bitmap, which the view scales to its own
 * size; touches on the view reach the Canvas in screen coordinates, and the right soft key as -7.
 * Painting, input and show/hide notices are serialised on this object, one at a time.
 */
public class MIDPDevice {
    public static final int SCREEN_WIDTH = 800;
    public static final int SCREEN_HEIGHT = 480;
    private static final int KEY_SOFT_RIGHT = -7;

    /** A flag of the host's: its exit and resume dialogs clear it. Nothing here reads it. */
    public static boolean is_pb;

    private final Activity activity;
    private final Bitmap screen = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
    private final ScreenView view;
    private Canvas current;
    private boolean shown = true;
    private boolean repaintPending;
    /** An invalidate is posted and the view has not drawn since: one posted at a time is enough. */
    private volatile boolean invalidatePosted;

    public MIDPDevice(Activity activity) {
        this.activity = activity;
        this.view = new ScreenView(activity);
        screen.eraseColor(0xFF000000);
    }

    /** Opens an asset; leading slashes are dropped. Null if there is no such asset. */
    public InputStream getResourceAsStream(String name) {
        int start = 0;
        while (start < name.length() && name.charAt(start) == '/') {
            start++;
        }
        try {
            return activity.getAssets().open(name.substring(start));
        } catch (IOException e) {
            return null;
        }
    }

    /** The screen view, for the activity's content. */
    public View getView() {
        return view;
    }

    /** Makes canvas the one shown (null for none), with hide and show notices. */
    public void setCurrent(Canvas canvas) {
        synchronized (this) {
            if (current != null && shown) {
                current.callHideNotify();
            }
            current = canvas;
            if (current != null && shown) {
                current.callShowNotify();
            }
            repaintPending = current != null;
        }
        invalidateView();
    }

    /** Whether the app is in view; the current Canvas gets hideNotify or showNotify on a change. */
    public void setShown(boolean visible) {
        synchronized (this) {
            if (visible == shown) {
                return;
            }
            shown = visible;
            if (current != null) {
                if (visible) {
                    current.callShowNotify();
                    repaintPending = true;
                } else {
                    current.callHideNotify();
                }
            }
        }
        invalidateView();
    }

    /** Called by Canvas.repaint. */
    public void repaint(Canvas canvas) {
        synchronized (this) {
            if (canvas != current) {
                return;
            }
            repaintPending = true;
        }
        invalidateView();
    }

    /** Called by Canvas.serviceRepaints: paints the requested frame on the calling thread. */
    public void serviceRepaints(Canvas canvas) {
        synchronized (this) {
            if (canvas != current || !repaintPending) {
                return;
            }
            paintFrame();
        }
        invalidateView();
    }

    /** Drops the current Canvas (hiding it). */
    public void onDestroy() {
        setCurrent(null);
    }

    private void invalidateView() {
        if (!invalidatePosted) {
            invalidatePosted = true;
            view.postInvalidate();
        }
    }

    // Callers hold the lock.
    private void paintFrame() {
        repaintPending = false;
        if (current != null && shown) {
            current.callPaint(new AndroidDisplayGraphics(screen));
        }
    }

    private synchronized void dispatchPointer(int action, int x, int y) {
        if (current == null || !shown) {
            return;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            current.callPointerPressed(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            current.callPointerDragged(x, y);
        } else {
            current.callPointerReleased(x, y);
        }
    }

    private synchronized void dispatchKey(int keyCode) {
        if (current != null && shown) {
            current.callKeyPressed(keyCode);
        }
    }

    /** Scales a view coordinate to the screen's; an unlaid view counts as screen-sized. */
    private static int toScreen(float v, int viewSize, int screenSize) {
        return viewSize > 0 ? (int) (v * screenSize / viewSize) : (int) v;
    }

    /** Shows the screen bitmap stretched over the view and takes touches and keys. */
    private final class ScreenView extends View {
        private final Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Rect dst = new Rect();

        ScreenView(Activity activity) {
            super(activity);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(android.graphics.Canvas c) {
            invalidatePosted = false;
            synchronized (MIDPDevice.this) {
                if (repaintPending) {
                    paintFrame();
                }
                dst.set(0, 0, getWidth(), getHeight());
                c.drawBitmap(screen, null, dst, scalePaint);
            }
        }

        /** The first pointer only: down, move and up become pressed, dragged and released. */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
                    || action == MotionEvent.ACTION_UP) {
                dispatchPointer(action, toScreen(event.getX(), getWidth(), SCREEN_WIDTH),
                        toScreen(event.getY(), getHeight(), SCREEN_HEIGHT));
            }
            return true;
        }

        /** The right soft key goes to the Canvas as -7; BACK and other keys go to the activity. */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_SOFT_RIGHT) {
                return false;
            }
            dispatchKey(KEY_SOFT_RIGHT);
            return true;
        }
    }
}
