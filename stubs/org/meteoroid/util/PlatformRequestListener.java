// Stand-in for the MIDlet runtime's org.meteoroid.util.PlatformRequestListener; written from this project's callers.
package org.meteoroid.util;

import javax.microedition.io.ConnectionNotFoundException;

/** Handles a MIDlet's platform request (a URL to open). */
public interface PlatformRequestListener {

    boolean platformRequest(String url) throws ConnectionNotFoundException;
}
