/*
 * Moves the rank display of the player's slots around a fixed ring: HIGHEST, AUTO, then one KIT
 * entry for each kit enabled in the config's cycle kits, in Kit declaration order. cycle steps
 * every enabled active RankSlot to the neighbour of the entry that matches the first active slot.
 * triggerAutoDetect asks KitDetector for a kit and puts the matching slots into KIT mode. Both of
 * these save the config once and then message the player. Slots whose provider lacks the target
 * kit keep their previous mode.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.RankSlot;
import dev.cymelix.pvphqtagger.display.KitIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Cycles through a list of (mode, kit) slots.
 * Only kits enabled in the config's cycle kits are included.
 */
public final class DisplayCycler {

    /**
     * Gives the RGB colour of the kit name in the auto-detect message; a kit without an entry
     * falls back to white (0xFFFFFF). Map.ofEntries builds an immutable map and rejects duplicate
     * keys.
     */
    private static final Map<Kit, Integer> KIT_COLORS = Map.ofEntries(
            Map.entry(Kit.SWORD, 0x02BCCE), Map.entry(Kit.AXE, 0x8E561B),
            Map.entry(Kit.MACE, 0x656F84), Map.entry(Kit.SPEAR_MACE, 0x656F84),
            Map.entry(Kit.TRIDENT, 0x42957E),
            Map.entry(Kit.BOW, 0x91705C), Map.entry(Kit.ELYTRA, 0x8B8CC8),
            Map.entry(Kit.UHC, 0xF10003), Map.entry(Kit.OGV, 0xE9B750),
            Map.entry(Kit.VANILLA, 0xE267FF), Map.entry(Kit.SMP, 0x11574F),
            Map.entry(Kit.DIAMOND_SMP, 0x8E658C), Map.entry(Kit.POT, 0xA51141),
            Map.entry(Kit.NETHERITE_POT, 0x492C72), Map.entry(Kit.TRIM, 0xB06453),
            Map.entry(Kit.HT_CART, 0xDB441A), Map.entry(Kit.MANHUNT, 0x424242),
            Map.entry(Kit.BED, 0xB12F28), Map.entry(Kit.CREEPER, 0x89DF89),
            Map.entry(Kit.DIAMOND_VANILLA, 0x66C4FF), Map.entry(Kit.SPEED, 0x6DC4CD),
            Map.entry(Kit.DEBUFF, 0xE3B136));

    private DisplayCycler() {}

    /**
     * direction is added to the current position modulo the ring size, so +1 and -1 step forward
     * and back, and larger values skip entries.
     */
    public static void cycle(int direction) {
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled()) {
            return;
        }
        List<RankSlot> active = RankSlot.active(config);
        if (active.isEmpty()) {
            return;
        }
        List<Slot> slots = allCycleSlots(config);
        int size = slots.size();
        // The first active slot is the anchor. If its mode matches no entry, for example GLOBAL or
        // a kit no longer in cycle kits, findCurrentIndex yields 0 and stepping starts from
        // HIGHEST.
        int anchor = findCurrentIndex(slots, active.getFirst());
        // floorMod keeps negative sums in range. With ring [HIGHEST, AUTO, SWORD], anchor 0 and
        // direction -1 give floorMod(-1, 3) = 2, which is SWORD. HIGHEST and AUTO are always
        // present, so size is never zero.
        int targetIdx = Math.floorMod(anchor + direction, size);

        // Wende nur auf Slots an, deren Provider die Modus-Vorauswahl überhaupt unterstützt.
        for (RankSlot slot : active) {
            if (!slot.enabled()) {
                continue;
            }
            RankProvider provider = slot.provider().orElse(null);
            Slot target = slots.get(targetIdx);
            // A slot without a provider takes any target. Otherwise a KIT target is applied only
            // if the provider lists that kit, so such slots keep their old mode and can drift from
            // the anchor.
            if (provider == null || target.supports(provider)) {
                target.apply(config, slot);
            }
        }
        PvpHQConfig.save();

        class_310 minecraft = class_310.method_1551();
        // The message needs field_1724; the saved config change stands either way.
        if (minecraft.field_1724 != null) {
            Slot shown = slots.get(targetIdx);
            minecraft.field_1724.method_7353(
                    class_2561.method_43469("pvphqtagger.mode.changed", shown.label())
                            .method_27692(class_124.field_1065), true);
        }
    }

    /**
     * Erkennt das Kit aus dem Inventar und setzt alle aktiven Slots,
     * deren Provider dieses Kit anbietet, auf den KIT-Modus.
     * <p>
     * Zeigt eine Actionbar-Meldung.
     */
    public static void triggerAutoDetect() {
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled()) {
            return;
        }
        List<RankSlot> active = RankSlot.active(config);
        if (active.isEmpty()) {
            return;
        }

        // The result is empty when no rule matched or when field_1724 was null inside KitDetector;
        // no slot changes then.
        Optional<Kit> detected = KitDetector.detect();
        if (detected.isEmpty()) {
            class_310 minecraft = class_310.method_1551();
            if (minecraft.field_1724 != null) {
                class_5250 msg = class_2561.method_43473()
                        .method_10852(class_2561.method_43470("! ").method_27692(class_124.field_1061))
                        .method_10852(class_2561.method_43471("pvphqtagger.auto.no_kit_detected")
                                .method_27692(class_124.field_1080));
                minecraft.field_1724.method_7353(msg, true);
            }
            return;
        }

        Kit kit = detected.get();
        for (RankSlot slot : active) {
            if (!slot.enabled()) {
                continue;
            }
            RankProvider provider = slot.provider().orElse(null);
            // Uses the same provider rule as cycle: slots without a provider always switch, and
            // others switch only if their provider offers the detected kit.
            if (provider == null || provider.kits().contains(kit)) {
                slot.applyMode(config, DisplayMode.KIT, kit);
            }
        }
        PvpHQConfig.save();

        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 != null) {
            // The message is assembled from the kit icon, an unstyled space, the kit name in its
            // colour, and a fixed suffix.
            int rgb = KIT_COLORS.getOrDefault(kit, 0xFFFFFF);
            class_2583 coloredStyle = class_2583.field_24360.method_27703(class_5251.method_27717(rgb));
            class_5250 kitLabel = class_2561.method_43473()
                    .method_10852(KitIcons.of(kit, true))
                    .method_10852(class_2561.method_43470(" ").method_27696(class_2583.field_24360))
                    .method_10852(class_2561.method_43470(kit.displayName()).method_27696(coloredStyle))
                    .method_10852(class_2561.method_43470(" detected").method_27692(class_124.field_1068));
            minecraft.field_1724.method_7353(kitLabel, true);
        }
    }

    /**
     * Aktuelles Label des Cycling-Slots.
     */
    public static class_2561 currentLabel() {
        PvpHQConfig config = PvpHQConfig.get();
        RankSlot primary = config.cyclingSlot();
        List<Slot> slots = allCycleSlots(config);
        // Takes config.cyclingSlot() as the reference rather than the first active slot used by
        // cycle. An unmatched mode falls back to index 0, which gives the HIGHEST label.
        return slots.get(findCurrentIndex(slots, primary)).label();
    }

    private static int findCurrentIndex(List<Slot> slots, RankSlot primary) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).matches(primary)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilt on every call, so edits to cycle kits take effect at once. Iterating Kit.values()
     * instead of the set fixes the ring order regardless of the set's iteration order.
     */
    private static List<Slot> allCycleSlots(PvpHQConfig config) {
        List<Slot> result = new ArrayList<>();
        result.add(Slot.highest());
        result.add(Slot.auto());
        Set<Kit> enabled = config.cycleKits();
        for (Kit kit : Kit.values()) {
            if (enabled.contains(kit)) {
                result.add(Slot.kit(kit));
            }
        }
        return result;
    }

    private record Slot(DisplayMode mode, Kit kit) {

        static Slot highest() {
            return new Slot(DisplayMode.HIGHEST, null);
        }

        static Slot global() {
            return new Slot(DisplayMode.GLOBAL, null);
        }

        static Slot auto() {
            return new Slot(DisplayMode.AUTO, null);
        }

        static Slot kit(Kit kit) {
            return new Slot(DisplayMode.KIT, kit);
        }

        boolean matches(RankSlot slot) {
            if (mode == DisplayMode.HIGHEST) {
                return slot.displayMode() == DisplayMode.HIGHEST;
            }
            if (mode == DisplayMode.GLOBAL) {
                return slot.displayMode() == DisplayMode.GLOBAL;
            }
            if (mode == DisplayMode.AUTO) {
                return slot.displayMode() == DisplayMode.AUTO;
            }
            // A KIT entry matches only when both mode and kit agree, so a slot showing another kit
            // is not matched.
            return slot.displayMode() == DisplayMode.KIT && slot.kit() == kit;
        }

        /** Ob der Provider diesen Slot überhaupt darstellen kann. */
        boolean supports(RankProvider provider) {
            if (mode != DisplayMode.KIT || kit == null) {
                return true;
            }
            return provider.kits().contains(kit);
        }

        void apply(PvpHQConfig config, RankSlot slot) {
            slot.applyMode(config, mode, kit);
        }

        class_2561 label() {
            if (mode == DisplayMode.HIGHEST) {
                return class_2561.method_43471("config.pvphqtagger.displayMode.HIGHEST");
            }
            if (mode == DisplayMode.GLOBAL) {
                return class_2561.method_43471("config.pvphqtagger.displayMode.GLOBAL");
            }
            if (mode == DisplayMode.AUTO) {
                return class_2561.method_43471("config.pvphqtagger.displayMode.AUTO");
            }
            // KIT entries use the kit's display name instead of a translation key.
            return class_2561.method_43470(kit.displayName());
        }
    }
}
