// Stand-in for the MIDlet runtime's javax.microedition.midlet.MIDlet; written from this project's callers.
package javax.microedition.midlet;

import org.meteoroid.core123.JavaApplicationManager;

/** A MIDlet; JavaApplicationManager creates it and passes the activity's lifecycle on to it. */
public abstract class MIDlet {

    protected MIDlet() {
    }

    /**
     * MIDP declares startApp and destroyApp to throw MIDletStateChangeException; these callbacks
     * declare no such exception.
     */
    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** Tells the runtime this MIDlet has ended; the app's activity is finished. */
    public final void notifyDestroyed() {
        JavaApplicationManager.getInstance().midletDestroyed(this);
    }

    // Runtime hooks: the application manager reaches the protected callbacks through these.

    public final void callStartApp() {
        startApp();
    }

    public final void callPauseApp() {
        pauseApp();
    }

    public final void callDestroyApp(boolean unconditional) {
        destroyApp(unconditional);
    }
}
