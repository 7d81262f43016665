// Stand-in for Cloth Config's ConfigBuilder: collects categories and builds the config screen.
package me.shedaniel.clothconfig2.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.ConfigEntry;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public final class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private class_437 parent;
    private class_2561 title = class_2561.method_43470("");
    private Runnable savingRunnable = () -> {};

    private ConfigBuilder() {}

    public static ConfigBuilder create() { return new ConfigBuilder(); }

    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigCategory getOrCreateCategory(class_2561 title) {
        return categories.computeIfAbsent(title.getString(), k -> new ConfigCategory(title));
    }

    public ConfigEntryBuilder entryBuilder() { return new ConfigEntryBuilder(); }

    /**
     * With no category this stub still builds a screen showing only Save, whereas Cloth Config
     * refuses to build without a category.
     */
    public class_437 build() {
        Map<class_2561, List<ConfigEntry<?>>> tabs = new LinkedHashMap<>();
        categories.values().forEach(c -> tabs.put(c.title, c.entries));
        return new ClothConfigScreen(parent, title, tabs, savingRunnable);
    }
}
