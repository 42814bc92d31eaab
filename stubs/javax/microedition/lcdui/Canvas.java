// Stand-in for the MIDlet runtime's javax.microedition.lcdui.Canvas; written from this project's callers.
package javax.microedition.lcdui;

import org.meteoroid.core123.DeviceManager;
import org.meteoroid.plugin.device.MIDPDevice;

/**
 * A full-screen canvas of 800x480. The device's screen view shows the current canvas: frames are
 * painted through paint, touches and keys come in through the pointer and key callbacks.
 */
public abstract class Canvas {

    protected Canvas() {
    }

    public int getWidth() {
        // Always the device's fixed screen width in this stub, where MIDP's Canvas reports the
        // width of the area it is actually shown in.
        return MIDPDevice.SCREEN_WIDTH;
    }

    public int getHeight() {
        return MIDPDevice.SCREEN_HEIGHT;
    }

    protected abstract void paint(Graphics g);

    /** Asks for a frame; serviceRepaints or the screen view's next draw paints it. */
    public final void repaint() {
        MIDPDevice device = DeviceManager.device;
        if (device != null) {
            device.repaint(this);
        }
    }

    /** Paints a requested frame now, on the calling thread. */
    public final void serviceRepaints() {
        MIDPDevice device = DeviceManager.device;
        if (device != null) {
            device.serviceRepaints(this);
        }
    }

    protected void keyPressed(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerDragged(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    // Runtime hooks: the device reaches the protected callbacks through these.

    public final void callPaint(Graphics g) {
        paint(g);
    }

    public final void callKeyPressed(int keyCode) {
        keyPressed(keyCode);
    }

    public final void callPointerPressed(int x, int y) {
        pointerPressed(x, y);
    }

    public final void callPointerDragged(int x, int y) {
        pointerDragged(x, y);
    }

    public final void callPointerReleased(int x, int y) {
        pointerReleased(x, y);
    }

    public final void callShowNotify() {
        showNotify();
    }

    public final void callHideNotify() {
        hideNotify();
    }
}
