// Stand-in for Minecraft's class_1799 (ItemStack): an item with a count, data components and enchantment levels.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null, 0);
    private final class_1792 item;
    private final int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();
    final Map<class_6880<class_1887>, Integer> enchantments = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public class_1792 method_7909() { return item; }

    public boolean method_7960() { return item == null || count <= 0; }

    public boolean method_31574(class_1792 item) { return this.item == item; }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) { return (T) components.get(type); }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) { return (T) components.put(type, value); }

    /**
     * Levels go into a plain map here, not the stack's enchantment component, so method_58694 does
     * not see them.
     */
    public void enchant(class_6880<class_1887> enchantment, int level) { enchantments.put(enchantment, level); }

    @Override public String toString() { return method_7960() ? "empty" : item + " x" + count; }
}
