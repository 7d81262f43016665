// Stand-in for Minecraft's class_1661 (PlayerInventory): 41 slots (36 main, 4 armour, off hand) the host fills and clears.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    private final class_1799[] slots = new class_1799[41];

    public class_1661() { clear(); }

    public int method_5439() { return slots.length; }

    public class_1799 method_5438(int slot) { return slots[slot]; }

    // Puts the stack into the first empty slot; false when the inventory is full.
    public boolean add(class_1799 stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].method_7960()) { slots[i] = stack; return true; }
        }
        return false;
    }

    public void clear() { Arrays.fill(slots, class_1799.EMPTY); }
}
