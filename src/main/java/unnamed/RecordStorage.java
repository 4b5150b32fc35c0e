package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the paid-message count (GameCanvas.sentCount) and the player's score
 * (MenuCanvas.playerScore) in one record of a record store.
 */
public final class RecordStorage {
    private String storeName;
    private RecordStore store = null;

    public RecordStorage(String name) {
        this.storeName = name;
    }

    /**
     * Opens the store, creating it if needed. A new store starts the one-game trial with a score
     * of 0; an existing one loads both values. Returns false when the store can't be had.
     */
    public final boolean open() {
        try {
            this.store = RecordStore.openRecordStore(this.storeName, true);
            // A store with no records is new. Its first addRecord gets record id 1, the id that
            // the rest of this class reads and overwrites.
            if (this.store.getNumRecords() == 0) {
                GameCanvas.sentCount = -1;
                MenuCanvas.playerScore = 0;
                return save(true);
            }
            // Both ints are read in the order save writes them: sentCount, then playerScore.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(1)));
            GameCanvas.sentCount = in.readInt();
            MenuCanvas.playerScore = in.readInt();
            in.close();
            return true;
        } catch (Exception e) {
            System.out.println("open store error " + e);
            return false;
        }
    }

    /**
     * Writes both values back: a new store adds its record, later saves overwrite it.
     */
    public final boolean save(boolean newRecord) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(GameCanvas.sentCount);
            out.writeInt(MenuCanvas.playerScore);
            out.close();
            byte[] data = bytes.toByteArray();
            if (newRecord) {
                this.store.addRecord(data, 0, data.length);
            } else {
                this.store.setRecord(1, data, 0, data.length);
            }
            return true;
        } catch (Exception e) {
            System.out.println("save store error " + e);
            return false;
        }
    }
}
