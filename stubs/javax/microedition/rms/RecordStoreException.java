// Stand-in for the MIDlet runtime's javax.microedition.rms.RecordStoreException; written from this project's callers.
package javax.microedition.rms;

public class RecordStoreException extends Exception {

    /**
     * MIDP also has a no-argument constructor.
     */
    public RecordStoreException(String message) {
        super(message);
    }
}
