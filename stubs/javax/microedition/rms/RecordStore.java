// Stand-in for the MIDlet runtime's javax.microedition.rms.RecordStore; written from this project's callers.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.meteoroid.core123.JavaApplicationManager;

/**
 * A named store of byte records with ids from 1. Each store is one file in the directory that
 * JavaApplicationManager.initRMS sets (under the app's files dir), rewritten on every change, so
 * records survive an app restart. Opening a store that is already open returns the same object;
 * it stays open until every open has been closed.
 */
public class RecordStore {
    private static final Map<String, RecordStore> OPEN = new HashMap<>();

    private final File file;
    private final TreeMap<Integer, byte[]> records = new TreeMap<>();
    private int nextId = 1;
    private int openCount;

    private RecordStore(File file) {
        this.file = file;
    }

    /** Opens the store; a missing one is created if create is true, else RecordStoreNotFoundException. */
    public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        // Names are not checked against MIDP's limit of 1 to 32 characters; MIDP throws
        // IllegalArgumentException for an invalid name.
        synchronized (OPEN) {
            RecordStore store = OPEN.get(name);
            if (store == null) {
                store = new RecordStore(fileFor(name));
                if (store.file.exists()) {
                    store.load();
                } else if (create) {
                    store.save();
                } else {
                    throw new RecordStoreNotFoundException(name);
                }
                OPEN.put(name, store);
            }
            store.openCount++;
            return store;
        }
    }

    /** Deletes a closed store; RecordStoreNotFoundException if there is none. */
    public static void deleteRecordStore(String name) throws RecordStoreException {
        synchronized (OPEN) {
            if (OPEN.containsKey(name)) {
                throw new RecordStoreException("Record store is open: " + name);
            }
            File file = fileFor(name);
            if (!file.exists()) {
                throw new RecordStoreNotFoundException(name);
            }
            if (!file.delete()) {
                throw new RecordStoreException("Cannot delete record store: " + name);
            }
        }
    }

    public int getNumRecords() throws RecordStoreException {
        synchronized (OPEN) {
            checkOpen();
            return records.size();
        }
    }

    /** A copy of the record's data, or null if the record is empty. */
    public byte[] getRecord(int recordId) throws RecordStoreException {
        synchronized (OPEN) {
            checkOpen();
            byte[] data = records.get(recordId);
            if (data == null) {
                // A missing id throws plain RecordStoreException here, where MIDP throws its
                // subclass InvalidRecordIDException.
                throw new RecordStoreException("No record " + recordId);
            }
            return data.length == 0 ? null : data.clone();
        }
    }

    /** Adds a record and returns its id. */
    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (OPEN) {
            checkOpen();
            int id = nextId++;
            records.put(id, copy(data, offset, numBytes));
            save();
            return id;
        }
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        synchronized (OPEN) {
            checkOpen();
            if (!records.containsKey(recordId)) {
                // As in getRecord, MIDP throws InvalidRecordIDException here instead.
                throw new RecordStoreException("No record " + recordId);
            }
            records.put(recordId, copy(newData, offset, numBytes));
            save();
        }
    }

    public void closeRecordStore() throws RecordStoreException {
        synchronized (OPEN) {
            checkOpen();
            openCount--;
            if (openCount == 0) {
                OPEN.values().remove(this);
            }
        }
    }

    private void checkOpen() throws RecordStoreException {
        if (openCount == 0) {
            // For a closed store MIDP throws the subclass RecordStoreNotOpenException; here it is
            // plain RecordStoreException.
            throw new RecordStoreException("Record store is not open");
        }
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        return data == null ? new byte[0] : Arrays.copyOfRange(data, offset, offset + numBytes);
    }

    private static File fileFor(String name) throws RecordStoreException {
        File dir = JavaApplicationManager.getInstance().getRMSDirectory();
        if (dir == null) {
            throw new RecordStoreException("RMS is not initialised");
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return new File(dir, hex + ".rms");
    }

    // File layout: next id, record count, then each record as id, length, bytes.

    private void load() throws RecordStoreException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            nextId = in.readInt();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int id = in.readInt();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                records.put(id, data);
            }
        } catch (IOException e) {
            throw new RecordStoreException("Cannot read " + file + ": " + e);
        }
    }

    private void save() throws RecordStoreException {
        File tmp = new File(file.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
            out.writeInt(nextId);
            out.writeInt(records.size());
            for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
                out.writeInt(record.getKey());
                out.writeInt(record.getValue().length);
                out.write(record.getValue());
            }
        } catch (IOException e) {
            throw new RecordStoreException("Cannot write " + file + ": " + e);
        }
        if (!tmp.renameTo(file)) {
            throw new RecordStoreException("Cannot write " + file);
        }
    }
}
