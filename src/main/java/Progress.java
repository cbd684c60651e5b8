/*
 * Checks for a saved game by opening the store without creating it, so a phone that never saved
 * gets no empty store; any store error also counts as no record.
 */
import javax.microedition.rms.RecordStore;

/**
 * The saved game in the phone's record store.
 */
public class Progress {
    static final String STORE_NAME = "progress";

    /**
     * True when the record store holds a saved record.
     */
    public boolean hasRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
            int records = store.getNumRecords();
            store.closeRecordStore();
            return records > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
