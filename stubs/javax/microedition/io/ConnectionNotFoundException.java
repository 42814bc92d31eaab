// Stand-in for the MIDlet runtime's javax.microedition.io.ConnectionNotFoundException; written from this project's callers.
package javax.microedition.io;

import java.io.IOException;

/**
 * MIDP also declares a no-argument constructor, which this stub lacks.
 */
public class ConnectionNotFoundException extends IOException {

    public ConnectionNotFoundException(String message) {
        super(message);
    }
}
