/*
 * Maps each bit value in an inclusive min-to-max range to an optional CodewordRun, stored in an
 * array indexed by value minus minimum. Callers fill slots with setSlot and read them with
 * getSlot, or with getNearestSlot when a slot may be empty. toString lists each array index with
 * the slot's row number and value.
 */
package unnamed;

import java.util.Formatter;

public class SlotTable {
    public final SymbolBounds bits;
    public final CodewordRun[] slots;

    public SlotTable(SymbolBounds bitMinMax) {
        this.bits = new SymbolBounds(bitMinMax);
        // The range is inclusive: min 10 and max 20 gives 11 slots, and bit 13 maps to index 3.
        slots = new CodewordRun[bitMinMax.getMax() - bitMinMax.getMin() + 1];
    }

    public final SymbolBounds getBits() {
        return bits;
    }

    public final CodewordRun getSlot(int bit) {
        return slots[toIndex(bit)];
    }

    /**
     * Checks the exact slot first, then neighbours up to four away, lower side before upper,
     * skipping indices outside the array. With index 3 empty it checks 2, 4, 1, 5, 0, 6, 7.
     * Returns null if none of them is filled.
     */
    public final CodewordRun getNearestSlot(int bit) {
        CodewordRun slot = getSlot(bit);
        if (slot != null) {
            return slot;
        }

        for (int i = 1; i < 5; i++) {
            if (toIndex(bit) - i >= 0) {
                slot = slots[toIndex(bit) - i];
                if (slot != null) {
                    return slot;
                }
            }

            if (toIndex(bit) + i < slots.length) {
                slot = slots[toIndex(bit) + i];
                if (slot != null) {
                    return slot;
                }
            }
        }

        return null;
    }

    public final CodewordRun[] getSlots() {
        return slots;
    }

    public final int toIndex(int bit) {
        return bit - bits.getMin();
    }

    public final void setSlot(int bit, CodewordRun slot) {
        slots[toIndex(bit)] = slot;
    }

    /**
     * @return String representation of the slots.
     */
    @Override
    public String toString() {
        Formatter fmt = new Formatter();
        int i = 0;
        for (CodewordRun slot : slots) {
            if (slot == null) {
                fmt.format("%3d:    |   %n", i++);
            } else {
                fmt.format("%3d: %3d|%3d%n", i++, slot.getRowNumber(),
                        slot.getValue());
            }
        }

        String ret = fmt.toString();
        fmt.close();

        return ret;
    }
}
