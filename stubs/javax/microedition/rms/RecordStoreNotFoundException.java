// Stand-in for the MIDlet runtime's javax.microedition.rms.RecordStoreNotFoundException; written from this project's callers.
package javax.microedition.rms;

public class RecordStoreNotFoundException extends RecordStoreException {

    /**
     * MIDP also has a no-argument constructor.
     */
    public RecordStoreNotFoundException(String message) {
        super(message);
    }
}
