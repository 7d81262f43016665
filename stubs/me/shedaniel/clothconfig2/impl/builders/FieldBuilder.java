// Stand-in for Cloth Config's field builders (boolean toggle, int field, enum selector); defaults, tooltips and limits are not kept.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import me.shedaniel.clothconfig2.gui.ConfigEntry;
import net.minecraft.class_2561;

public final class FieldBuilder<T> {
    private final class_2561 label;
    private final T value;
    private final UnaryOperator<T> next;
    private Consumer<T> saveConsumer;

    // next gives the value a click changes to; null when a click changes nothing.
    public FieldBuilder(class_2561 label, T value, UnaryOperator<T> next) {
        this.label = label;
        this.value = value;
        this.next = next;
    }

    public FieldBuilder<T> setDefaultValue(T value) { return this; }

    public FieldBuilder<T> setTooltip(class_2561 tooltip) { return this; }

    public FieldBuilder<T> setMin(T min) { return this; }

    public FieldBuilder<T> setMax(T max) { return this; }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public ConfigEntry<T> build() { return new ConfigEntry<>(label, value, next, saveConsumer, List.of()); }
}
