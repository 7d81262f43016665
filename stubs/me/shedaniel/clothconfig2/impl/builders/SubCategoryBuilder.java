// Stand-in for Cloth Config's SubCategoryBuilder: a titled group of entries.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ConfigEntry;
import net.minecraft.class_2561;

public final class SubCategoryBuilder {
    private final class_2561 label;
    private final List<ConfigEntry<?>> entries = new ArrayList<>();

    public SubCategoryBuilder(class_2561 label) { this.label = label; }

    public void add(ConfigEntry<?> entry) { entries.add(entry); }

    /**
     * No expanded state is kept, unlike Cloth Config's setExpanded.
     */
    public ConfigEntry<Object> build() { return new ConfigEntry<>(label, null, null, null, entries); }
}
