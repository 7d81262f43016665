// Stand-in for Cloth Config's ConfigEntryBuilder: starts the field builders the config screen uses.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import net.minecraft.class_2561;

public final class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(class_2561 label, boolean value) {
        return new FieldBuilder<>(label, value, v -> !v);
    }

    /**
     * Here a click never changes the number; Cloth Config gives a text box to type it.
     */
    public FieldBuilder<Integer> startIntField(class_2561 label, int value) {
        return new FieldBuilder<>(label, value, null);
    }

    public <T extends Enum<T>> FieldBuilder<T> startEnumSelector(class_2561 label, Class<T> type, T value) {
        T[] all = type.getEnumConstants();
        return new FieldBuilder<>(label, value, v -> all[(v.ordinal() + 1) % all.length]);
    }

    public SubCategoryBuilder startSubCategory(class_2561 label) { return new SubCategoryBuilder(label); }
}
