// Stand-in for Cloth Config's ConfigCategory: a titled list of entries.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ConfigEntry;
import net.minecraft.class_2561;

public final class ConfigCategory {
    final class_2561 title;
    final List<ConfigEntry<?>> entries = new ArrayList<>();

    ConfigCategory(class_2561 title) { this.title = title; }

    public ConfigCategory addEntry(ConfigEntry<?> entry) {
        entries.add(entry);
        return this;
    }
}
