/*
 * Draws the player's own tier information as a HUD panel each frame. After the visibility checks,
 * it asks RankedCache to fetch the local player and places the panel from the anchor and offsets.
 * It then walks the active RankSlots, drawing an optional kit icon and the lines from
 * TagFormatter.hudLines for each, stacking everything downward. A slot with no cached entry yet
 * gets a loading line instead.
 */
package dev.cymelix.pvphqtagger.client;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.HudAnchor;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankSlot;
import dev.cymelix.pvphqtagger.display.KitIcons;
import dev.cymelix.pvphqtagger.display.TagFormatter;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9848;

public final class PvpHQHud {
    private PvpHQHud() {}

    public static void render(class_332 graphics) {
        class_310 minecraft = class_310.method_1551();
        // Returns before any work when field_1724 or field_1687 is null or field_1690.field_1842
        // is set, so the request below only happens with both present.
        if (minecraft.field_1724 == null || minecraft.field_1687 == null || minecraft.field_1690.field_1842) return;
        PvpHQConfig config = PvpHQConfig.get();
        if (!config.enabled() || !config.hud()) return;
        if (config.hideHudInDebug() && minecraft.field_1705.method_53531().method_53536()) return;

        // The request runs on every drawn frame. Results are read back per slot through
        // RankedCache.get, so until the cache has an entry the loop shows the loading text.
        RankedCache.request(minecraft.field_1724.method_5667(), minecraft.field_1724.method_7334().name());
        List<RankSlot> slots = RankSlot.active(config);
        class_327 font = minecraft.field_1772;
        int screenWidth = graphics.method_51421();
        int screenHeight = graphics.method_51443();
        int panelWidth = 160;
        // This estimate is used only for anchoring: 8 px plus 38 per slot, with a minimum of 22.
        // For example, 2 slots give 84 and 0 slots give 22.
        int contentHeight = Math.max(22, 8 + slots.size() * 38);
        int[] origin = origin(config.hudAnchor(), config.hudOffsetX(), config.hudOffsetY(),
                screenWidth, screenHeight, panelWidth, contentHeight);
        int x = origin[0];
        int y = origin[1];
        if (slots.isEmpty()) {
            graphics.method_51439(font, class_2561.method_43470("Kein Prefix/Suffix").method_27692(class_124.field_1063),
                    x, y, class_9848.method_61334(0x888888), true);
            return;
        }
        for (RankSlot slot : slots) {
            RankedPlayer ranked = RankedCache.get(minecraft.field_1724.method_5667(), slot).orElse(null);
            int textX = x;
            if (ranked == null) {
                graphics.method_51439(font, class_2561.method_43470("Lade...").method_27692(class_124.field_1080),
                        x, y, class_9848.method_61334(0xAAAAAA), true);
                // A loading slot advances 16 px, so later slots move down once data arrives.
                y += 16;
                continue;
            }
            if (config.showKitIcons()) {
                Optional<Kit> itemKit = iconKit(slot, ranked);
                if (itemKit.isPresent()) {
                    KitIcons.render(graphics, itemKit.get(), x, y - 4);
                    // Only the first text line moves 18 px right to clear the icon; later lines
                    // start at x again.
                    textX = x + 18;
                }
            }
            List<class_2561> lines = TagFormatter.hudLines(slot, ranked);
            boolean first = true;
            for (class_2561 line : lines) {
                graphics.method_51439(font, line, first ? textX : x, y, class_9848.method_61334(0xFFFFFF), true);
                // Each slot advances 16 px after its first line and 12 after each later line, plus
                // 4 px between slots, so a three-line slot uses 16+12+12+4 = 44 px.
                y += first ? 16 : 12;
                first = false;
            }
            y += 4;
        }
    }

    /**
     * Picks the icon kit: the fixed kit in KIT mode, the kit of the highest entry for GLOBAL and
     * HIGHEST, and in AUTO the detected kit with the highest entry as fallback. When the result is
     * empty, no icon is drawn and the text stays unshifted.
     */
    private static Optional<Kit> iconKit(RankSlot slot, RankedPlayer ranked) {
        return switch (slot.displayMode()) {
            case KIT -> Optional.of(slot.kit());
            case GLOBAL, HIGHEST -> ranked.highest().map(Map.Entry::getKey).flatMap(Kit::fromApiKey);
            case AUTO -> KitDetector.detect()
                    .or(() -> ranked.highest().map(Map.Entry::getKey).flatMap(Kit::fromApiKey));
        };
    }

    /**
     * TOP_LEFT uses the offsets as given. The right and bottom anchors measure their offsets
     * inward from that edge and clamp the result to at least 2; for example, width 854, box 160
     * and offset 4 give x = 690.
     */
    private static int[] origin(HudAnchor anchor, int offsetX, int offsetY, int width, int height,
                                int boxW, int boxH) {
        return switch (anchor) {
            case TOP_LEFT -> new int[]{offsetX, offsetY};
            case TOP_RIGHT -> new int[]{Math.max(2, width - boxW - offsetX), offsetY};
            case BOTTOM_LEFT -> new int[]{offsetX, Math.max(2, height - boxH - offsetY)};
            case BOTTOM_RIGHT -> new int[]{
                    Math.max(2, width - boxW - offsetX), Math.max(2, height - boxH - offsetY)};
        };
    }
}
