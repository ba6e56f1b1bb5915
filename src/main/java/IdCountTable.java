/*
 * Keeps a fixed number of slots, each an id with a count, with occupied slots in ascending id
 * order and empty ones packed at the end. add either bumps an existing id's count, capped at 99,
 * or inserts a new id by shifting later entries right. remove decrements a slot and, at zero,
 * shifts later entries left. toBytes and fromBytes copy the whole table, empty slots included.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class IdCountTable
{
    // each entry is {id, count}; id 127 marks an empty slot
    private int[][] entries = (int[][])null;

    public IdCountTable(int size) {
        this.init(size);
    }

    private void init(int size) {
        this.entries = new int[size][2];
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i][0] = 127;
            this.entries[i][1] = 0;
        }
    }

    /**
     * Counts occupied slots, so this is the number of distinct ids, not the sum of their counts.
     */
    public final int count() {
        int result = 0;
        for (int i = 0; i < this.entries.length; ++i) {
            int[] entry;
            if ((entry = this.entries[i])[0] == 127) continue;
            ++result;
        }
        return result;
    }

    public final int getId(int index) {
        return this.entries[index][0];
    }

    public final int getCount(int index) {
        return this.entries[index][1];
    }

    /**
     * Linear scan giving the first slot holding id, or -1; that slot index is what getId, getCount
     * and remove take.
     */
    public final int indexOf(int id) {
        for (int i = 0; i < this.entries.length; ++i) {
            int[] entry;
            if ((entry = this.entries[i])[0] != id) continue;
            return i;
        }
        return -1;
    }

    /**
     * Returns false when the table is full or the id's count is already at 99, true otherwise.
     */
    public final boolean add(int id) {
        boolean found = false;
        // Only read when no match ends the scan early, so by then it holds the total of occupied
        // slots.
        int used = 0;
        for (int i = 0; i < this.entries.length; ++i) {
            int[] entry;
            if ((entry = this.entries[i])[0] != 127) {
                ++used;
            }
            if (id != entry[0]) continue;
            entry[1] = entry[1] + 1;
            if (entry[1] > 99) {
                entry[1] = 99;
                return false;
            }
            found = true;
            break;
        }
        if (!found) {
            boolean inserted;
            int slot;
            if (used == 0) {
                this.entries[0][0] = id;
                this.entries[0][1] = 1;
                return true;
            }
            if (used == this.entries.length) {
                return false;
            }
            inserted = false;
            // keep entries sorted by id
            for (slot = 0; slot < this.entries.length; ++slot) {
                // Empty slots hold 127, so an id below 127 stops at the first larger id or the
                // first empty slot. Example: {3, 9, empty} plus 5 stops at slot 1, 9 moves to slot
                // 2, and 5 lands in slot 1.
                if (id >= this.entries[slot][0]) continue;
                // Shifting right drops the last slot, which is empty here because the table is not
                // full and empties sit at the end.
                for (int j = this.entries.length - 1; j > slot; --j) {
                    this.entries[j][0] = this.entries[j - 1][0];
                    this.entries[j][1] = this.entries[j - 1][1];
                }
                this.entries[slot][0] = id;
                this.entries[slot][1] = 1;
                inserted = true;
                break;
            }
            if (!inserted) {
                for (slot = 0; slot < this.entries.length; ++slot) {
                    if (this.entries[slot][0] != 127) continue;
                    this.entries[slot][0] = id;
                    this.entries[slot][1] = 1;
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * Takes a slot index, not an id. Returns true only when the count reaches zero and the slot is
     * removed. Returns false for an out-of-range or empty slot, and also when the count was only
     * decremented.
     */
    public final boolean remove(int index) {
        if (index < 0 || index >= this.entries.length) {
            return false;
        }
        int[] entry;
        if ((entry = this.entries[index])[0] == 127 || entry[1] <= 0) {
            return false;
        }
        entry[1] = entry[1] - 1;
        if (entry[1] <= 0) {
            this.entries[index][0] = 127;
            this.entries[index][1] = 0;
            // Moves every later entry one slot left and empties the last, keeping occupied slots
            // contiguous from slot 0.
            for (int i = index; i < this.entries.length; ++i) {
                if (i == this.entries.length - 1) {
                    this.entries[i][0] = 127;
                    this.entries[i][1] = 0;
                    continue;
                }
                this.entries[i][0] = this.entries[i + 1][0];
                this.entries[i][1] = this.entries[i + 1][1];
            }
            return true;
        }
        return false;
    }

    /**
     * Writes a 2-byte slot count, then one id byte and one count byte per slot. Only the low 8
     * bits of each value are kept, which is enough for the 127 marker and counts up to 99. Returns
     * null if writing fails.
     */
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        byte[] data = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeShort(this.entries.length);
            for (int i = 0; i < this.entries.length; ++i) {
                int[] entry = this.entries[i];
                dataOutputStream.writeByte(entry[0]);
                dataOutputStream.writeByte(entry[1]);
            }
            data = byteArrayOutputStream.toByteArray();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return data;
    }

    public final void fromBytes(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The capacity comes from the data, so it can differ from the size given to the
            // constructor.
            this.entries = new int[dataInputStream.readShort()][2];
            for (int i = 0; i < this.entries.length; ++i) {
                // readByte sign-extends, so stored bytes from 0 to 127 come back unchanged.
                this.entries[i][0] = dataInputStream.readByte();
                this.entries[i][1] = dataInputStream.readByte();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            try {
                dataInputStream.close();
                byteArrayInputStream.close();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Empties every slot but keeps the current capacity.
     */
    public final void clear() {
        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i][0] = 127;
            this.entries[i][1] = 0;
        }
    }
}
