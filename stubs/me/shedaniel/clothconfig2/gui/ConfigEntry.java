// Stand-in for a Cloth Config list entry: a labelled value (or a sub-category's entries), its click step and save consumer.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.class_2561;

public final class ConfigEntry<T> {
    final class_2561 label;
    final List<ConfigEntry<?>> children;
    private final UnaryOperator<T> next;
    private final Consumer<T> saveConsumer;
    private T value;

    public ConfigEntry(class_2561 label, T value, UnaryOperator<T> next, Consumer<T> saveConsumer, List<ConfigEntry<?>> children) {
        this.label = label;
        this.value = value;
        this.next = next;
        this.saveConsumer = saveConsumer;
        this.children = children;
    }

    String text() { return label.getString() + ": " + value; }

    void click() {
        if (next != null) value = next.apply(value);
    }

    void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
        children.forEach(ConfigEntry::save);
    }
}
