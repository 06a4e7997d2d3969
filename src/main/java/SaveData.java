/*
 * Keeps eight one-byte flags in memory as a lazily created singleton and mirrors them in record 1
 * of the record store "save". The first construction either writes a default record or reads the
 * existing one, and clearFlag rewrites the whole record after each change. Any failure is printed
 * and the flags in memory stay as they are.
 */
import javax.microedition.rms.RecordStore;

/**
 * Flags kept in the record store "save", one byte each.
 */
public final class SaveData {

    private static SaveData instance;
    private final byte[] flags = new byte[8];

    private SaveData() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            // With no record the default flags are added, and later reads and writes use id 1, the
            // id the first record of a new store gets.
            if (store.getNumRecords() == 0) {
                // the bonus banner is still to be shown once
                flags[6] = 1;
                store.addRecord(flags, 0, flags.length);
            } else {
                store.getRecord(1, flags, 0);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SaveData getInstance() {
        if (instance == null) {
            instance = new SaveData();
        }
        return instance;
    }

    public final int getFlag(int index) {
        return flags[index];
    }

    public final void clearFlag(int index) {
        flags[index] = 0;
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            store.setRecord(1, flags, 0, flags.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
