/*
 * Builds the mod's settings screen with Cloth Config. PvpHQConfig is read once, and each setting
 * becomes a toggle, an integer field or an enum selector seeded with its current value. The
 * entries are grouped into six tabs: general, format, nametags, tier lists, tab list and cycle.
 * Nothing is written while the user edits. When the screen saves, each entry's save consumer
 * pushes its value into the same PvpHQConfig instance, and the saving runnable PvpHQConfig::save
 * then persists it.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.config.ColorStyle;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.util.Set;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Holder for a single static factory method; the private constructor keeps it from being
 * instantiated.
 */
public final class PvpHQConfigScreen {
    private PvpHQConfigScreen() {}

    /**
     * Returns a new screen on each call, and parent is the screen shown again when this one
     * closes. The controls start from whatever the shared config holds at the moment of the call,
     * so reopening after a save shows the saved values.
     */
    public static class_437 create(class_437 parent) {
        // Read once; every save consumer below is a method reference bound to this instance, so
        // saved values land in the object that get() returned here.
        PvpHQConfig config = PvpHQConfig.get();
        // PvpHQConfig::save is run by Cloth Config after the entries have pushed their values, so
        // what gets persisted is the edited state; the title is built from a key string, like
        // every label in this screen.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("config.pvphqtagger.title"))
                .setSavingRunnable(PvpHQConfig::save);
        // One entry builder is shared by every entry and sub-category in the screen.
        ConfigEntryBuilder entries = builder.entryBuilder();

        // Tabs appear in the order they are first requested from getOrCreateCategory, and asking
        // again with an equal key returns the existing tab rather than a new one.
        ConfigCategory general =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.general"));
        // The value passed to setDefaultValue is what the reset button restores; it need not match
        // the value read from the config, which only seeds the control.
        general.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.enabled"), config.enabled())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.enabled.tooltip"))
                .setSaveConsumer(config::enabled)
                .build());
        // Cache lifetime in seconds, limited by the field to 30..3600 with a default of 300; a
        // typed value such as 10 or 5000 falls outside the range and is flagged by the field
        // instead of reaching the save consumer.
        general.addEntry(entries.startIntField(
                        class_2561.method_43471("config.pvphqtagger.cacheTtl"),
                        config.cacheTtlSeconds())
                .setDefaultValue(300)
                .setMin(30)
                .setMax(3600)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.cacheTtl.tooltip"))
                .setSaveConsumer(config::cacheTtlSeconds)
                .build());
        // Off by default; like the other general entries, it writes back through the config setter
        // of the same name.
        general.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.fallbackToHighest"),
                        config.fallbackToHighest())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.fallbackToHighest.tooltip"))
                .setSaveConsumer(config::fallbackToHighest)
                .build());

        // The format tab controls how a tag is put together; all of its entries are on/off
        // switches except the color style selector.
        ConfigCategory format =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.format"));
        // An enum selector offers every constant of the given class, so a new ColorStyle constant
        // becomes selectable here without further changes.
        format.addEntry(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.colorStyle"),
                        ColorStyle.class,
                        config.colorStyle())
                .setDefaultValue(ColorStyle.MODERN)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.colorStyle.tooltip"))
                .setSaveConsumer(config::colorStyle)
                .build());
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showKitIcons"),
                        config.showKitIcons())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.showKitIcons.tooltip"))
                .setSaveConsumer(config::showKitIcons)
                .build());
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showKitName"),
                        config.showKitName())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.showKitName.tooltip"))
                .setSaveConsumer(config::showKitName)
                .build());
        // showRating and showBrackets are the only format entries built without a tooltip.
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showRating"),
                        config.showRating())
                .setDefaultValue(false)
                .setSaveConsumer(config::showRating)
                .build());
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showBrackets"),
                        config.showBrackets())
                .setDefaultValue(false)
                .setSaveConsumer(config::showBrackets)
                .build());
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showSeparator"),
                        config.showSeparator())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.showSeparator.tooltip"))
                .setSaveConsumer(config::showSeparator)
                .build());
        format.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showUnranked"),
                        config.showUnranked())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.showUnranked.tooltip"))
                .setSaveConsumer(config::showUnranked)
                .build());

        // The nametag tab has the master nametags switch plus three settings for the player's own
        // nametag, all of which default to off.
        ConfigCategory nametags =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.nametagCategory"));
        nametags.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.nametags"),
                        config.nametags())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.nametags.tooltip"))
                .setSaveConsumer(config::nametags)
                .build());
        nametags.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.showOwnNametag"),
                        config.showOwnNametag())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.showOwnNametag.tooltip"))
                .setSaveConsumer(config::showOwnNametag)
                .build());
        nametags.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.hideOwnTier"),
                        config.hideOwnTier())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.hideOwnTier.tooltip"))
                .setSaveConsumer(config::hideOwnTier)
                .build());
        nametags.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.ownNametagShadow"),
                        config.ownNametagShadow())
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.ownNametagShadow.tooltip"))
                .setSaveConsumer(config::ownNametagShadow)
                .build());

        // This tab holds six sub-categories, three prefix slots and three suffix slots, each with
        // the same three selectors: source, display mode and fixed kit. The label and tooltip keys
        // are reused across all six, so only the sub-category title tells them apart.
        ConfigCategory tierlists =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.tierlistsCategory"));
        // The first prefix slot is backed by the unnumbered accessors prefixSource,
        // prefixDisplayMode and prefixKit, while the later slots use the prefix2 and prefix3
        // accessors; suffix slots follow the same pattern.
        SubCategoryBuilder prefix1 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.prefix1"));
        // Only this slot defaults to TagSource.PVPHQ. Every other prefix and suffix slot defaults
        // to TagSource.OFF, so a reset of all slots leaves exactly one source active.
        prefix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.prefixSource())
                .setDefaultValue(TagSource.PVPHQ)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::prefixSource)
                .build());
        prefix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.prefixDisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::prefixDisplayMode)
                .build());
        // All three prefix slots default their fixed kit to Kit.DIAMOND_SMP.
        prefix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.prefixKit())
                .setDefaultValue(Kit.DIAMOND_SMP)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::prefixKit)
                .build());
        // build() turns the entries collected so far into one collapsible entry of the tab, so
        // every add for a slot comes before its build call.
        tierlists.addEntry(prefix1.build());
        SubCategoryBuilder prefix2 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.prefix2"));
        // The second prefix slot has the same layout as the first but starts with its source set
        // to OFF.
        prefix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.prefix2Source())
                .setDefaultValue(TagSource.OFF)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::prefix2Source)
                .build());
        prefix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.prefix2DisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::prefix2DisplayMode)
                .build());
        prefix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.prefix2Kit())
                .setDefaultValue(Kit.DIAMOND_SMP)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::prefix2Kit)
                .build());
        tierlists.addEntry(prefix2.build());
        SubCategoryBuilder prefix3 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.prefix3"));
        prefix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.prefix3Source())
                .setDefaultValue(TagSource.OFF)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::prefix3Source)
                .build());
        prefix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.prefix3DisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::prefix3DisplayMode)
                .build());
        prefix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.prefix3Kit())
                .setDefaultValue(Kit.DIAMOND_SMP)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::prefix3Kit)
                .build());
        tierlists.addEntry(prefix3.build());
        SubCategoryBuilder suffix1 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.suffix1"));
        // The suffix slots mirror the prefix slots, and suffix1 reads and writes through
        // suffixSource, suffixDisplayMode and suffixKit.
        suffix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.suffixSource())
                .setDefaultValue(TagSource.OFF)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::suffixSource)
                .build());
        suffix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.suffixDisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::suffixDisplayMode)
                .build());
        // Suffix slots default their fixed kit to Kit.SWORD rather than the DIAMOND_SMP used by
        // the prefix slots.
        suffix1.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.suffixKit())
                .setDefaultValue(Kit.SWORD)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::suffixKit)
                .build());
        tierlists.addEntry(suffix1.build());
        SubCategoryBuilder suffix2 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.suffix2"));
        suffix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.suffix2Source())
                .setDefaultValue(TagSource.OFF)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::suffix2Source)
                .build());
        suffix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.suffix2DisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::suffix2DisplayMode)
                .build());
        suffix2.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.suffix2Kit())
                .setDefaultValue(Kit.SWORD)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::suffix2Kit)
                .build());
        tierlists.addEntry(suffix2.build());
        SubCategoryBuilder suffix3 =
                entries.startSubCategory(class_2561.method_43471("config.pvphqtagger.tierlists.suffix3"));
        suffix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.source"),
                        TagSource.class,
                        config.suffix3Source())
                .setDefaultValue(TagSource.OFF)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.source.tooltip"))
                .setSaveConsumer(config::suffix3Source)
                .build());
        suffix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.displayMode"),
                        DisplayMode.class,
                        config.suffix3DisplayMode())
                .setDefaultValue(DisplayMode.HIGHEST)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.displayMode.tooltip"))
                .setSaveConsumer(config::suffix3DisplayMode)
                .build());
        suffix3.add(entries.startEnumSelector(
                        class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit"),
                        Kit.class,
                        config.suffix3Kit())
                .setDefaultValue(Kit.SWORD)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tierlists.fixedKit.tooltip"))
                .setSaveConsumer(config::suffix3Kit)
                .build());
        tierlists.addEntry(suffix3.build());

        // The tab-list tab has a single on/off entry, enabled by default.
        ConfigCategory tab =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.tabCategory"));
        tab.addEntry(entries.startBooleanToggle(
                        class_2561.method_43471("config.pvphqtagger.tablist"),
                        config.tabList())
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("config.pvphqtagger.tablist.tooltip"))
                .setSaveConsumer(config::tabList)
                .build());

        // The cycle tab has one toggle per Kit, backed by membership in config.cycleKits() and
        // written through setCycleKit. It is built from Kit.values() at runtime, so a new Kit
        // constant gets its own toggle automatically.
        ConfigCategory cycle =
                builder.getOrCreateCategory(class_2561.method_43471("config.pvphqtagger.cycleCategory"));
        // The set is read once before the loop. Each toggle's starting state is a contains check
        // against this snapshot, and saving goes through setCycleKit rather than editing the set
        // directly.
        Set<Kit> currentCycleKits = config.cycleKits();
        for (Kit kit : Kit.values()) {
            // Example: if cycleKits() holds only SWORD, the SWORD toggle starts on and every other
            // kit's toggle starts off.
            boolean enabled = currentCycleKits.contains(kit);
            // The label comes from kit.displayName() through class_2561.method_43470 instead of
            // from a key string, unlike the other entries. setDefaultValue(enabled) makes reset
            // return a toggle to its state when the screen was opened, not to a fixed default. The
            // lambda captures this iteration's kit, so each toggle updates only its own kit.
            cycle.addEntry(entries.startBooleanToggle(
                            class_2561.method_43470(kit.displayName()),
                            enabled)
                    .setDefaultValue(enabled)
                    .setTooltip(class_2561.method_43471("config.pvphqtagger.cycle.kit.tooltip"))
                    .setSaveConsumer(v -> config.setCycleKit(kit, v))
                    .build());
        }

        // The finished screen carries every tab added above and returns to the parent given at the
        // start.
        return builder.build();
    }
}
