/*
 * Builds and draws a per-kit rank overview for one RankedPlayer: a header line, then one row per
 * kit, plus a hover tooltip with that kit's details. The private rows method is the single source
 * of row order: provider kits first, then any extra kits the player has, sorted with ranked rows
 * first. render, findHoveredRow and contentHeight all walk that list with the same HEADER offset
 * and ROW step, so their hit tests, drawing and height agree. A caller typically renders, asks
 * findHoveredRow for the row under the mouse, then passes the result to renderTooltip.
 */
package dev.cymelix.pvphqtagger.display;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.KitStats;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.api.Tier;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_9848;

public final class KitOverview {

    /**
     * Height reserved for the header line; rows start this far below the y origin.
     */
    public static final int HEADER = 16;
    /**
     * Vertical step per row; hover and highlight boxes span rowY - 1 to rowY + ROW - 2 inclusive,
     * so with 18 they tile with no gap between rows.
     */
    public static final int ROW = 18;

    private static final int BEST_FILL = 0x66FFD700;
    private static final int HOVER_FILL = 0x40FFFFFF;
    private static final int TOOLTIP_BG = 0xE0000000;
    private static final int TOOLTIP_BORDER = 0xFF333333;

    /**
     * Point value per tier string, keyed in upper case; tierPoints looks keys up here and gives 0
     * for anything absent.
     */
    private static final Map<String, Integer> TIER_POINTS = Map.ofEntries(
        Map.entry("HT1", 60), Map.entry("MT1", 52), Map.entry("LT1", 45),
        Map.entry("HT2", 30), Map.entry("MT2", 25), Map.entry("LT2", 20),
        Map.entry("HT3", 10), Map.entry("MT3", 8), Map.entry("LT3", 6),
        Map.entry("HT4", 4), Map.entry("MT4", 3), Map.entry("LT4", 3),
        Map.entry("HT5", 2), Map.entry("MT5", 1), Map.entry("LT5", 1)
    );

    private KitOverview() {}

    /**
     * Case-insensitive lookup: "ht1" becomes "HT1" and yields 60, while null or an unknown string
     * such as "XT9" yields 0.
     */
    public static int tierPoints(String tier) {
        if (tier == null) return 0;
        return TIER_POINTS.getOrDefault(tier.toUpperCase(Locale.ROOT), 0);
    }

    public record HoverInfo(String apiKey, KitStats stats, int tierColor) {}

    /**
     * Returns the ranked row under the mouse, or null when ranked is null, the mouse misses every
     * row or the row under it is unranked. Rows are built with unranked rows left out, so the
     * positions tested line up with a render call made with includeUnranked false.
     */
    public static HoverInfo findHoveredRow(int mouseX, int mouseY, int x, int y, int width, int maxY,
                                           RankProvider provider, RankedPlayer ranked) {
        if (ranked == null) return null;
        List<Row> rows = rows(provider, ranked, false);
        // Example: with y = 100 the first row sits at 116 and is hit for mouseY 115 to 132; the
        // next starts at 134 and is hit from 133.
        int rowY = y + HEADER;
        for (Row row : rows) {
            // Stops at the first row that would extend past maxY, matching the clipping in render
            // so no hidden row can be hovered.
            if (rowY + ROW > maxY) break;
            if (row.ranked() && mouseX >= x - 2 && mouseX <= x + width + 2
                    && mouseY >= rowY - 1 && mouseY <= rowY + ROW - 2) {
                // Colour comes from the parsed granted tier in the configured colour style; if the
                // tier does not parse, the stats' hex colour is tried, and 0xFFFFFF is the last
                // fallback.
                int color = Tier.parse(row.stats().grantedTier())
                    .map(t -> t.defaultColor(PvpHQConfig.get().colorStyle()))
                    .orElseGet(() -> Tier.parseHex(row.stats().tierColor()).orElse(0xFFFFFF));
                return new HoverInfo(row.apiKey(), row.stats(), color);
            }
            rowY += ROW;
        }
        return null;
    }

    /**
     * Formats the attained timestamp as day.month.year in the system default zone.
     */
    private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN)
        .withZone(ZoneId.systemDefault());

    /**
     * Draws a box of two to five lines next to the cursor: tier and kit name, points, then Elo,
     * wins/losses and the attained date only when each has data. Does nothing for a null hover or
     * null stats.
     */
    public static void renderTooltip(class_332 graphics, class_327 font, int mouseX, int mouseY,
                                     int screenWidth, int screenHeight,
                                     RankProvider provider, HoverInfo hover) {
        if (hover == null || hover.stats() == null) return;
        KitStats stats = hover.stats();

        String kitName = Kit.fromApiKey(hover.apiKey())
            .map(Kit::displayName)
            .orElse(hover.apiKey());

        String tier = stats.grantedTier();
        int tierColor = hover.tierColor();
        int points = tierPoints(tier);

        boolean isPvPHQ = provider == RankProvider.PVPHQ;
        // Elo appears only for the PVPHQ provider and only with a positive rating.
        boolean hasRating = isPvPHQ && stats.rating() > 0;
        boolean hasWL = stats.wins() > 0 || stats.losses() > 0;
        boolean hasAttained = stats.attained() > 0;

        int padX = 6;
        int padY = 4;
        int lineH = font.field_2000 + 2;

        int line1W = font.method_1727(tier + " ") + font.method_1727(kitName);
        int line2W = font.method_1727(points + " Punkte");
        int line3W = hasRating ? font.method_1727("Elo ") + font.method_1727(String.valueOf(stats.rating())) : 0;
        String kdStr = stats.wins() + "K/" + stats.losses() + "D";
        int line4W = hasWL ? font.method_1727(kdStr) : 0;
        String dateStr = hasAttained ? "Seit " + DATE_FMT.format(Instant.ofEpochSecond(stats.attained())) : "";
        int line5W = hasAttained ? font.method_1727(dateStr) : 0;
        // Box width is both paddings plus the widest line; lines that are not shown count as 0 so
        // they never widen it.
        int tooltipW = padX * 2 + Math.max(line1W, Math.max(line2W, Math.max(line3W, Math.max(line4W, line5W))));
        // Example: rating and wins shown but no attained date gives 4 lines, so height is 8 + 4 *
        // lineH.
        int lineCount = 2 + (hasRating ? 1 : 0) + (hasWL ? 1 : 0) + (hasAttained ? 1 : 0);
        int tooltipH = padY * 2 + lineCount * lineH;

        // Placed 12 pixels right of and 4 above the cursor; if the right edge plus a 4-pixel
        // margin would pass screenWidth it flips to the left side.
        int tx = mouseX + 12;
        int ty = mouseY - 4;
        if (tx + tooltipW + 4 > screenWidth) tx = mouseX - tooltipW - 12;
        // The bottom clamp runs before the top clamp, so a tooltip taller than the screen ends up
        // pinned at ty = 2.
        if (ty + tooltipH > screenHeight) ty = screenHeight - tooltipH;
        if (ty < 2) ty = 2;

        // The border is drawn one pixel larger on each side first, and the background is drawn
        // over it, leaving a one-pixel frame.
        graphics.method_25294(tx - 1, ty - 1, tx + tooltipW + 1, ty + tooltipH + 1, TOOLTIP_BORDER);
        graphics.method_25294(tx, ty, tx + tooltipW, ty + tooltipH, TOOLTIP_BG);

        int textY = ty + padY;
        graphics.method_51433(font, tier + " ", tx + padX, textY, class_9848.method_61334(tierColor), true);
        // The kit name starts after the measured width of the tier text so the two differently
        // coloured pieces read as one line.
        int tierTextW = font.method_1727(tier + " ");
        graphics.method_51433(font, kitName, tx + padX + tierTextW, textY, class_9848.method_61334(0xFFFFFF), true);
        textY += lineH;

        graphics.method_51433(font, points + " Punkte", tx + padX, textY, class_9848.method_61334(0xFFFF55), true);
        textY += lineH;

        if (hasRating) {
            graphics.method_51433(font, "Elo ", tx + padX, textY, class_9848.method_61334(0xAAAAAA), true);
            int eloLabelW = font.method_1727("Elo ");
            graphics.method_51433(font, String.valueOf(stats.rating()), tx + padX + eloLabelW, textY,
                class_9848.method_61334(tierColor), true);
            textY += lineH;
        }

        // Wins, slash and losses are drawn as three pieces so each can carry its own colour,
        // advancing wx by each piece's measured width.
        if (hasWL) {
            int wx = tx + padX;
            String winsStr = stats.wins() + "K";
            graphics.method_51433(font, winsStr, wx, textY, class_9848.method_61334(0x55FF55), true);
            wx += font.method_1727(winsStr);
            graphics.method_51433(font, "/", wx, textY, class_9848.method_61334(0xFFFFFF), true);
            wx += font.method_1727("/");
            String lossStr = stats.losses() + "D";
            graphics.method_51433(font, lossStr, wx, textY, class_9848.method_61334(0xFF5555), true);
            textY += lineH;
        }

        if (hasAttained) {
            graphics.method_51433(font, dateStr, tx + padX, textY, class_9848.method_61334(0xAAAAAA), true);
        }
    }

    /**
     * Convenience overload that includes unranked rows and draws no hover highlight.
     */
    public static int render(class_332 graphics, class_327 font, int x, int y, int width, int maxY,
                             RankProvider provider, RankedPlayer ranked) {
        return render(graphics, font, x, y, width, maxY, provider, ranked, true);
    }

    public static int render(class_332 graphics, class_327 font, int x, int y, int width, int maxY,
                             RankProvider provider, RankedPlayer ranked, boolean includeUnranked) {
        // Integer.MIN_VALUE for both mouse coordinates lies left of any normal x, so no row tests
        // as hovered.
        return render(graphics, font, x, y, width, maxY, provider, ranked, includeUnranked,
            Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Returns the height actually used: HEADER + ROW for the loading or empty placeholder,
     * otherwise HEADER plus ROW for each row that fit above maxY.
     */
    public static int render(class_332 graphics, class_327 font, int x, int y, int width, int maxY,
                             RankProvider provider, RankedPlayer ranked, boolean includeUnranked,
                             int mouseX, int mouseY) {
        graphics.method_51439(font, header(provider, ranked), x, y, class_9848.method_61334(0xCCCCCC), true);
        int rowY = y + HEADER;
        if (ranked == null) {
            graphics.method_51439(
                font,
                class_2561.method_43471("pvphqtagger.title.loading").method_27692(class_124.field_1080),
                x,
                rowY,
                class_9848.method_61334(0xAAAAAA),
                true
            );
            return HEADER + ROW;
        }

        List<Row> rows = rows(provider, ranked, includeUnranked);
        if (rows.isEmpty()) {
            graphics.method_51439(
                font,
                unrankedLabel().method_27692(class_124.field_1080),
                x,
                rowY,
                class_9848.method_61334(0xAAAAAA),
                true
            );
            return HEADER + ROW;
        }

        // When highest() is empty no row is marked best.
        String bestKey = ranked.highest().map(Map.Entry::getKey).orElse("");
        for (Row row : rows) {
            if (rowY + ROW > maxY) break;
            boolean best = !bestKey.isEmpty() && row.apiKey().equals(bestKey);
            boolean hovered = row.ranked() && mouseX >= x - 2 && mouseX <= x + width + 2
                && mouseY >= rowY - 1 && mouseY <= rowY + ROW - 2;

            // A hover highlight replaces the best-row highlight on the same row rather than
            // stacking with it.
            if (hovered) {
                graphics.method_25294(x - 2, rowY - 1, x + width + 2, rowY + ROW - 2, HOVER_FILL);
            } else if (best) {
                graphics.method_25294(x - 2, rowY - 1, x + width + 2, rowY + ROW - 2, BEST_FILL);
            }
            // The icon takes the left 18 pixels; the label starts after it and 3 pixels down to
            // sit within the row.
            KitIcons.render(graphics, row.apiKey(), x, rowY - 1);
            graphics.method_51439(font, rowLabel(row, best, provider), x + 18, rowY + 3,
                class_9848.method_61334(0xFFFFFF), true);
            rowY += ROW;
        }
        return rowY - y;
    }

    /**
     * Mirrors the height render would return without maxY clipping; at least one row is counted
     * for the placeholder. Example: three rows give 16 + 3 * 18 = 70.
     */
    public static int contentHeight(RankProvider provider, RankedPlayer ranked, boolean includeUnranked) {
        if (ranked == null) {
            return HEADER + ROW;
        }
        int count = Math.max(1, rows(provider, ranked, includeUnranked).size());
        return HEADER + count * ROW;
    }

    /**
     * Provider name, then the global rank only when it is non-blank and the player has a highest
     * kit, otherwise the unranked label; a global position of 0 or more is appended as " #n".
     */
    public static class_2561 header(RankProvider provider, RankedPlayer ranked) {
        class_5250 header = class_2561.method_43470(provider.displayName());
        if (ranked == null) {
            return header.method_27692(class_124.field_1080);
        }
        if (ranked.globalRank() != null && !ranked.globalRank().isBlank() && ranked.highest().isPresent()) {
            header.method_10852(class_2561.method_43470(" \u00B7 " + ranked.globalRank()).method_27692(class_124.field_1054));
        } else {
            header.method_10852(class_2561.method_43470(" \u00B7 ").method_10852(unrankedLabel()).method_27692(class_124.field_1080));
        }
        if (ranked.globalPosition() >= 0) {
            header.method_10852(class_2561.method_43470(" #" + ranked.globalPosition()).method_27692(class_124.field_1065));
        }
        return header;
    }

    /**
     * Each kit key appears at most once: the provider's kits come first in provider order, then
     * keys from ranked.kits() that the provider did not list.
     */
    private static List<Row> rows(RankProvider provider, RankedPlayer ranked, boolean includeUnranked) {
        List<Row> rows = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Kit kit : provider.kits()) {
            Row row = new Row(kit.apiKey(), ranked.kit(kit).orElse(null));
            if (includeUnranked || row.ranked()) {
                rows.add(row);
            }
            seen.add(kit.apiKey());
        }
        for (Map.Entry<String, KitStats> entry : ranked.kits().entrySet()) {
            // Set.add returns false for a key already seen, which skips kits already added from
            // the provider list.
            if (!seen.add(entry.getKey())) continue;
            Row row = new Row(entry.getKey(), entry.getValue());
            if (!includeUnranked && !row.ranked()) continue;
            rows.add(row);
        }
        // Sort puts ranked rows before unranked, then higher rankValue first, then higher rating;
        // List.sort is stable, so full ties keep insertion order.
        rows.sort((left, right) -> {
            int compared = Boolean.compare(right.ranked(), left.ranked());
            if (compared != 0) return compared;
            int comparedRank = Integer.compare(right.rankValue(), left.rankValue());
            if (comparedRank != 0) return comparedRank;
            return Integer.compare(right.rating(), left.rating());
        });
        return rows;
    }

    /**
     * Three shapes: unranked label plus kit name; for PVPHQ kits still in placement, "P
     * games/target" plus kit name; otherwise optional star, coloured tier, kit name and
     * leaderboard position.
     */
    private static class_2561 rowLabel(Row row, boolean best, RankProvider provider) {
        String kitName = Kit.fromApiKey(row.apiKey()).map(Kit::shortName).orElse(row.apiKey());
        class_5250 line = class_2561.method_43473();
        if (!row.ranked()) {
            line.method_10852(unrankedLabel().method_27692(class_124.field_1080));
            line.method_10852(class_2561.method_43470(" " + kitName).method_27692(class_124.field_1068));
            return line;
        }
        KitStats stats = row.stats();
        if (provider == RankProvider.PVPHQ && stats != null && stats.inPlacement()) {
            line.method_10852(class_2561.method_43470("P " + stats.placementGames() + "/" + stats.placementTarget())
                .method_27692(class_124.field_1080));
            line.method_10852(class_2561.method_43470(" " + kitName).method_27692(class_124.field_1068));
            return line;
        }
        int color = Tier.parse(stats.grantedTier())
            .map(tier -> tier.defaultColor(PvpHQConfig.get().colorStyle()))
            .orElseGet(() -> Tier.parseHex(stats.tierColor()).orElse(0xFFFFFF));
        if (best) {
            line.method_10852(class_2561.method_43470("\u2605 ").method_27692(class_124.field_1065));
        }
        // Retired tiers get an "R" prefix; the best row's tier is also bold.
        String tierDisplay = stats.retired() ? "R" + stats.grantedTier() : stats.grantedTier();
        line.method_10852(class_2561.method_43470(tierDisplay).method_27696(class_2583.field_24360
            .method_27703(class_5251.method_27717(color))
            .method_10982(best)));
        line.method_10852(class_2561.method_43470(" " + kitName).method_27692(best ? class_124.field_1068 : class_124.field_1080));
        if (stats.leaderboardPosition() >= 0) {
            line.method_10852(class_2561.method_43470(" #" + stats.leaderboardPosition()).method_27692(class_124.field_1054));
        }
        return line;
    }

    private static class_5250 unrankedLabel() {
        return class_2561.method_43471("pvphqtagger.title.unranked");
    }

    /**
     * One overview line; stats is null when the player has no entry for the kit.
     */
    private record Row(String apiKey, KitStats stats) {
        boolean ranked() {
            // A row counts as ranked only with a non-blank granted tier.
            return stats != null && stats.grantedTier() != null && !stats.grantedTier().isBlank();
        }

        int rankValue() {
            // Unranked rows and tiers that do not parse get Integer.MIN_VALUE so they sort after
            // every parsed tier.
            if (!ranked()) return Integer.MIN_VALUE;
            return Tier.parse(stats.grantedTier()).map(Tier::rankValue).orElse(Integer.MIN_VALUE);
        }

        int rating() {
            // Null stats rate 0 so the sort's final tie-break needs no null check.
            return stats == null ? 0 : stats.rating();
        }
    }
}
