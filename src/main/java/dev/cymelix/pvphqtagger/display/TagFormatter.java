package dev.cymelix.pvphqtagger.display;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.KitStats;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.api.Tier;
import dev.cymelix.pvphqtagger.client.KitDetector;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.RankSlot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * Builds styled components for tab list prefixes, name-tag overlays and chat messages.
 *
 * <h3>Rank slots</h3>
 * Each {@link RankSlot} resolves its own {@link RankProvider} independently. Display modes:
 * <ul>
 *   <li>GLOBAL — single tag derived from the global rank,</li>
 *   <li>HIGHEST — tag for the highest kit tier,</li>
 *   <li>KIT — tag for a fixed kit, optionally falling back to the highest tier,</li>
 *   <li>AUTO — tag for the kit detected by {@link KitDetector}, falling back to the
 *       highest tier when no kit can be detected.</li>
 * </ul>
 * Retired kits get a red {@code R} in front of the tier. For the PvpHQ provider a player
 * currently in placement matches is shown without a tag.
 */
public final class TagFormatter {

    private static final int SHADOW_COLOR = 0xC0222222;

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private TagFormatter() {}

    // ----------------------------------------------------------------------------------
    // Primary tag resolution via RankSlot
    // ----------------------------------------------------------------------------------

    /** Resolves the visible tag for the given slot, or empty when nothing qualifies. */
    public static Optional<class_2561> tag(RankedPlayer player, RankSlot slot) {
        // The icon default comes from the current config on each call.
        return tag(player, slot, PvpHQConfig.get().showKitIcons(), false);
    }

    /** Resolves the visible tag for the given slot, with kit icons enabled or not. */
    public static Optional<class_2561> tag(RankedPlayer player, RankSlot slot, boolean includeIcons) {
        return tag(player, slot, includeIcons, false);
    }

    /** Resolves the visible tag for the given slot, with kit icon and text shadow options. */
    public static Optional<class_2561> tag(RankedPlayer player, RankSlot slot, boolean includeIcons, boolean shadow) {
        // A disabled slot yields empty before any config or provider is read.
        if (player == null || slot == null || !slot.enabled()) {
            return Optional.empty();
        }
        PvpHQConfig config = PvpHQConfig.get();
        // A slot without a provider resolves with null, which only disables the PvpHQ placement
        // rule.
        RankProvider provider = slot.provider().orElse(null);
        return switch (slot.displayMode()) {
            case GLOBAL  -> globalTag(player, provider, config, includeIcons, shadow);
            case KIT     -> kitTag(player, slot.kit(), provider, config, includeIcons, shadow);
            // The minimum tier applies here too. A highest kit below it yields no tag, with no
            // further fallback.
            case HIGHEST -> player.highest()
                    .flatMap(e -> tagFrom(e.getKey(), e.getValue(), provider, config, includeIcons, shadow, true));
            case AUTO -> {
                // AUTO prefers the detected kit, falling back to the highest tier.
                Optional<Kit> detected = KitDetector.detect();
                yield detected.isPresent()
                        ? kitTag(player, detected.get(), provider, config, includeIcons, shadow)
                        : player.highest()
                        .flatMap(e -> tagFrom(e.getKey(), e.getValue(), provider, config, includeIcons, shadow, true));
            }
        };
    }

    /** Tag for the main prefix slot. */
    public static Optional<class_2561> prefix(RankedPlayer player) {
        return tag(player, RankSlot.prefix(PvpHQConfig.get()));
    }

    /** Tag for the main prefix slot with kit icon option. */
    public static Optional<class_2561> prefix(RankedPlayer player, boolean includeIcons) {
        return tag(player, RankSlot.prefix(PvpHQConfig.get()), includeIcons, false);
    }

    /**
     * Returns the player name decorated with the prefix tag. Guards against double
     * application: if the name already carries the tag, the name is returned unchanged.
     */
    public static class_2561 apply(class_2561 original, RankedPlayer player) {
        // Only the prefix is applied, and decorate's text check prevents it from being added
        // twice.
        return decorate(original, prefix(player), Optional.empty());
    }

    /**
     * Decorates an existing player name with optional prefix and suffix tags.
     * Skips a tag when it is already present so repeated updates cannot duplicate it.
     */
    public static class_2561 decorate(class_2561 original, Optional<class_2561> prefix, Optional<class_2561> suffix) {
        return decorate(original, prefix, suffix, false);
    }

    /**
     * Decorates an existing player name with optional prefix and suffix tags.
     * Skips a tag when it is already present so repeated updates cannot duplicate it.
     * <p>Applies a text shadow color to every part if {@code shadow} is true.</p>
     */
    public static class_2561 decorate(class_2561 original, Optional<class_2561> prefix, Optional<class_2561> suffix, boolean shadow) {
        if (prefix.isEmpty() && suffix.isEmpty()) {
            return original;
        }
        String originalStr = original.getString();
        int shadowVal = shadow ? SHADOW_COLOR : 0;
        // The empty root carries only the shadow setting. Passing 0 when shadow is off keeps one
        // code path for both cases.
        class_5250 out = class_2561.method_43473().method_27696(class_2583.field_24360.method_65302(shadowVal));

        prefix.filter(p -> {
            String s = p.getString();
            // The check is a plain-text "contains", not a prefix match. The tag is skipped when
            // its text appears anywhere in the name, and a tag with empty text is never appended.
            return !s.isEmpty() && !originalStr.contains(s);
        })
              .ifPresent(p -> {
                  // The gap goes after the prefix and before the suffix, so an absent side adds no
                  // stray spaces.
                  out.method_10852(p);
                  appendGap(out, shadow);
              });

        // The name keeps its own style, with only the shadow color merged in, so its colors
        // survive decoration.
        out.method_10852(original.method_27661().method_27696(original.method_10866().method_65302(shadowVal)));

        suffix.filter(s -> {
                  String st = s.getString();
                  return !st.isEmpty() && !originalStr.contains(st);
              })
              .ifPresent(s -> {
                  appendGap(out, shadow);
                  out.method_10852(s);
              });

        return out;
    }

    /**
     * Decorates an existing player name with multiple prefix and suffix tags.
     */
    public static class_2561 decorateMulti(class_2561 original, List<Optional<class_2561>> prefixes, List<Optional<class_2561>> suffixes, boolean shadow) {
        String originalStr = original.getString();
        List<class_2561> filteredPrefixes = new ArrayList<>();
        for (Optional<class_2561> p : prefixes) {
            p.filter(comp -> {
                String s = comp.getString();
                // Keeps only the first of several tags with equal plain text, so order decides
                // which one wins. The others are dropped, as are any already inside the name.
                return !s.isEmpty() && !originalStr.contains(s) && !filteredPrefixes.stream().anyMatch(existing -> existing.getString().equals(s));
            }).ifPresent(filteredPrefixes::add);
        }

        List<class_2561> filteredSuffixes = new ArrayList<>();
        for (Optional<class_2561> s : suffixes) {
            s.filter(comp -> {
                String st = comp.getString();
                return !st.isEmpty() && !originalStr.contains(st) && !filteredSuffixes.stream().anyMatch(existing -> existing.getString().equals(st));
            }).ifPresent(filteredSuffixes::add);
        }

        // When every tag is filtered out, the original is returned as is, even when shadow is
        // true.
        if (filteredPrefixes.isEmpty() && filteredSuffixes.isEmpty()) {
            return original;
        }

        int shadowVal = shadow ? SHADOW_COLOR : 0;
        class_5250 out = class_2561.method_43473().method_27696(class_2583.field_24360.method_65302(shadowVal));

        for (int i = 0; i < filteredPrefixes.size(); i++) {
            out.method_10852(filteredPrefixes.get(i));
            appendGap(out, shadow);
        }

        out.method_10852(original.method_27661().method_27696(original.method_10866().method_65302(shadowVal)));

        for (int i = 0; i < filteredSuffixes.size(); i++) {
            appendGap(out, shadow);
            out.method_10852(filteredSuffixes.get(i));
        }

        return out;
    }

    private static void appendGap(class_5250 out, boolean shadow) {
        int shadowVal = shadow ? SHADOW_COLOR : 0;
        // The config is read on each call, so a changed separator setting applies to the next
        // render.
        if (PvpHQConfig.get().showSeparator()) {
            out.method_10852(class_2561.method_43470(" | ")
                    .method_27696(class_2583.field_24360.method_10977(class_124.field_1063).method_65302(shadowVal)));
        } else {
            out.method_10852(class_2561.method_43470(" ").method_27696(class_2583.field_24360.method_65302(shadowVal)));
        }
    }

    /**
     * Returns the configured rank line plus, on its own line, the global rank
     * ("Unranked" when no tag qualifies and that is enabled, dimmed "Keine Rank-Daten"
     * when nothing is loaded).
     */
    public static List<class_2561> hudLines(RankedPlayer player) {
        return hudLines(RankSlot.prefix(PvpHQConfig.get()), player);
    }

    public static List<class_2561> hudLines(RankSlot slot, RankedPlayer player) {
        List<class_2561> lines = new ArrayList<>();

        // Line 1: primary tag for the configured slot.
        Optional<class_2561> tag = tag(player, slot, false);
        if (tag.isPresent()) {
            lines.add(tag.get());
        } else if (PvpHQConfig.get().showUnranked()) {
            lines.add(class_2561.method_43470("Unranked").method_27692(class_124.field_1080));
        }

        // Line 2: global rank with optional leaderboard position.
        if (player != null && player.globalRank() != null && !player.globalRank().isBlank()) {
            String second = "Global " + player.globalRank();
            // A negative position means none is known and is left out.
            if (player.globalPosition() >= 0) second += " #" + player.globalPosition();
            lines.add(class_2561.method_43470(second).method_27692(class_124.field_1080));
        } else if (player == null || !player.hasAnyKit()) {
            lines.add(class_2561.method_43470("Keine Rank-Daten").method_27692(class_124.field_1063));
        }
        return lines;
    }

    /** Full rank profile of a player, using the configured provider. */
    public static class_2561 statsMessage(String username, RankedPlayer player) {
        return statsMessage(username, PvpHQConfig.get().provider(), player);
    }

    /** Full rank profile of a player, using the given provider. */
    public static class_2561 statsMessage(String username, RankProvider provider, RankedPlayer player) {
        class_5250 out = class_2561.method_43470(username)
                .method_27696(class_2583.field_24360.method_10982(true))
                .method_10852(class_2561.method_43470(" \u00b7 ").method_27696(class_2583.field_24360.method_10982(false)))
                .method_10852(class_2561.method_43470(provider.displayName()).method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(" \u00b7 "))
                .method_10852(class_2561.method_43470(player.globalRank().isBlank() ? "Unranked" : player.globalRank()));
        if (player.globalPosition() >= 0) {
            out.method_10852(class_2561.method_43470(" (#" + player.globalPosition() + ")"));
        }
        out.method_27693("\n");

        if (!player.hasAnyKit()) {
            return out.method_10852(class_2561.method_43470("Keine Kits gefunden."));
        }
        for (Map.Entry<String, KitStats> e : player.kits().entrySet()) {
            KitStats k = e.getValue();
            String kitName = Kit.fromApiKey(e.getKey()).map(Kit::displayName).orElse(e.getKey());
            class_5250 kitLine = class_2561.method_43470("  " + kitName + "  ");
            // The kit tag is built without the minimum tier, so every kit with a granted tier
            // shows one.
            tagFrom(e.getKey(), k, provider, PvpHQConfig.get(), PvpHQConfig.get().showKitIcons(), false, false).ifPresent(kitLine::method_10852);
            // A rating of 0 or less is omitted. Wins, losses and the line break are always added.
            if (k.rating() > 0)        kitLine.method_10852(class_2561.method_43470("  " + k.rating() + " SR"));
            kitLine.method_10852(class_2561.method_43470("  " + k.wins() + "W/" + k.losses() + "L"));
            if (k.leaderboardPosition() >= 0) kitLine.method_10852(class_2561.method_43470("  #" + k.leaderboardPosition()));
            // Every kit line ends with a newline, including the last.
            out.method_10852(kitLine).method_27693("\n");
        }
        return out;
    }

    /**
     * Renders all kit tiers of a player from all providers in a multi-column layout.
     * Each provider column lists its kits vertically; two providers are placed side
     * by side per block.
     */
    public static class_2561 tiersMessage(String username, Map<RankProvider, RankedPlayer> results) {
        class_5250 out = class_2561.method_43470("Tiers: " + username + "\n");

        RankProvider[] allProviders = RankProvider.values();
        // Two horizontal blocks: provider 0,1 side by side, then provider 2,3 side by side
        List<List<RankProvider>> rows = List.of(
                List.of(allProviders[0], allProviders[1]),
                List.of(allProviders[2], allProviders[3]));

        for (List<RankProvider> row : rows) {
            // Build kit lines for each provider in this row
            Map<RankProvider, List<class_2561>> cols = new LinkedHashMap<>();
            int maxLines = 0;

            for (RankProvider p : row) {
                List<class_2561> lines = new ArrayList<>();
                RankedPlayer data = results.get(p);
                for (Kit kit : p.kits()) {
                    String tier = "\u2014";
                    boolean retired = false;
                    if (data != null) {
                        var ks = data.kit(kit);
                        boolean inPlacement = ks.isPresent() && p == RankProvider.PVPHQ && ks.get().inPlacement();
                        // A tier below the configured minimum stays shown as an em dash, the same
                        // as no data.
                        if (!inPlacement && ks.isPresent() && ks.get().grantedTier() != null && !ks.get().grantedTier().isBlank()) {
                            if (PvpHQConfig.get().meetsMinimumTier(ks.get().grantedTier())) {
                                tier = ks.get().grantedTier();
                                retired = ks.get().retired();
                            }
                        }
                    }
                    lines.add(tierEntry(kit.shortName(), tier, retired));
                }
                cols.put(p, lines);
                maxLines = Math.max(maxLines, lines.size());
            }

            // Entries are padded with spaces to a fixed width based on their string length
            int colWidth = 18;

            // Vertical layout: each line contains entries from all providers in this row
            for (int i = 0; i < maxLines; i++) {
                class_5250 line = class_2561.method_43473();
                boolean first = true;
                for (RankProvider p : row) {
                    List<class_2561> lines = cols.get(p);
                    // Two spaces separate the columns, and none come before the first.
                    if (!first) line.method_10852(class_2561.method_43470("  "));
                    first = false;
                    if (i < lines.size()) {
                        class_2561 entry = lines.get(i);
                        String s = entry.getString();
                        line.method_10852(entry);
                        // Pad to column width
                        int pad = colWidth - s.length();
                        for (int j = 0; j < pad; j++) line.method_10852(class_2561.method_43470(" "));
                    } else {
                        // Empty line for this provider
                        for (int j = 0; j < colWidth; j++) line.method_10852(class_2561.method_43470(" "));
                    }
                }
                out.method_10852(line).method_27693("\n");
            }
        }
        return out;
    }

    /** Builds a compact kit tier entry: kit short name followed by the bracketed tier, prefixed with {@code R} when retired. */
    private static class_2561 tierEntry(String shortName, String tierId, boolean retired) {
        class_5250 out = class_2561.method_43470(shortName + " ");
        // The em dash is the sentinel set in tiersMessage for "no tier", and it is drawn dimmed.
        if (tierId.equals("\u2014")) {
            out.method_10852(class_2561.method_43470("[" + tierId + "]").method_27692(class_124.field_1063));
        } else {
            String prefix = retired ? "R" + tierId : tierId;
            int color = Tier.parse(tierId)
                    .map(t -> t.defaultColor(PvpHQConfig.get().colorStyle()))
                    .orElse(0xFFFFFF);
            class_2583 style = class_2583.field_24360.method_27703(class_5251.method_27717(color));
            out.method_10852(class_2561.method_43470("[" + prefix + "]").method_27696(style));
        }
        return out;
    }

    // ----------------------------------------------------------------------------------
    // Tag builders
    // ----------------------------------------------------------------------------------

    private static boolean alreadyHasPrefix(class_2561 original, class_2561 tag) {
        String t = tag.getString();
        return !t.isEmpty() && original.getString().startsWith(t);
    }

    private static boolean alreadyHasSuffix(class_2561 original, class_2561 tag) {
        String t = tag.getString();
        return !t.isEmpty() && original.getString().endsWith(t);
    }

    private static Optional<class_2561> globalTag(RankedPlayer player, RankProvider provider, PvpHQConfig config, boolean includeIcons, boolean shadow) {
        if (player.globalRank() == null || player.globalRank().isBlank()) return Optional.empty();
        String highestApiKey = player.highest().map(Map.Entry::getKey).orElse(null);
        KitStats highestStats = player.highest().map(Map.Entry::getValue).orElse(null);
        // Placement-gated for PvpHQ: an in-placement player has a global rank but stays unranked.
        if (provider == RankProvider.PVPHQ && highestStats != null && highestStats.inPlacement()) {
            return Optional.empty();
        }
        // Skip the tag if the global rank does not meet the configured minimum tier
        if (!config.meetsMinimumTier(player.globalRank())) return Optional.empty();
        // The global rank has no color of its own, so it borrows the highest kit's color. This
        // applies only when Tier.parse does not recognise the rank.
        String color = highestStats != null ? highestStats.tierColor() : "";
        // kitName is null and retired is false, so a global tag never shows a kit name or an R.
        return Optional.of(styledTag(player.globalRank(), null, color, highestApiKey, config, includeIcons, shadow, false));
    }

    private static Optional<class_2561> kitTag(RankedPlayer player, Kit kit, RankProvider provider, PvpHQConfig config, boolean includeIcons, boolean shadow) {
        Optional<class_2561> kitTag = player.kit(kit)
                .flatMap(s -> tagFrom(kit.apiKey(), s, provider, config, includeIcons, shadow, true));
        // Falls back only when the fixed kit gives no tag, whether because there is no data,
        // placement, a blank tier or the minimum tier. It then uses the highest kit.
        if (kitTag.isEmpty() && config.fallbackToHighest()) {
            return player.highest()
                    .flatMap(e -> tagFrom(e.getKey(), e.getValue(), provider, config, includeIcons, shadow, true));
        }
        return kitTag;
    }

    private static Optional<class_2561> tagFrom(String apiKey, KitStats s, RankProvider provider, PvpHQConfig config, boolean includeIcons, boolean shadow, boolean applyMinimum) {
        // Placement-gated: a player still in placement matches for this kit is unranked there.
        if (provider == RankProvider.PVPHQ && s.inPlacement()) {
            return Optional.empty();
        }
        if (s.grantedTier() == null || s.grantedTier().isBlank()) {
            return Optional.empty();
        }
        // statsMessage passes false here so the profile lists every tier, even below the minimum.
        if (applyMinimum && !config.meetsMinimumTier(s.grantedTier())) {
            return Optional.empty();
        }
        String kitName = Kit.fromApiKey(apiKey).map(Kit::shortName).orElse(apiKey);
        class_5250 tag = styledTag(s.grantedTier(), kitName, s.tierColor(), apiKey, config, includeIcons, shadow, s.retired());
        // The rating is shown for a PvpHQ slot only. It uses the tier's style color, for example
        // "HT3 - 1450".
        if (config.showRating() && provider == RankProvider.PVPHQ && s.rating() > 0) {
            int tierColor = Tier.parse(s.grantedTier()).map(t -> t.defaultColor(config.colorStyle())).orElse(0xFFFFFF);
            class_2583 ratingStyle = class_2583.field_24360
                    .method_27703(class_5251.method_27717(tierColor))
                    .method_65302(shadow ? SHADOW_COLOR : 0);
            tag.method_10852(class_2561.method_43470(" - " + s.rating()).method_27696(ratingStyle));
        }
        return Optional.of(tag);
    }

    /**
     * Builds the tag: optional kit icon followed by a space, an optional red {@code "R"}
     * for retired kits, then the tier (optionally in brackets, optionally followed by the
     * kit name). Every part carries the shadow color when {@code shadow} is true.
     */
    private static class_5250 styledTag(String tierOrRank, String kitName, String hex, String kitApiKey, PvpHQConfig config, boolean includeIcons, boolean shadow, boolean retired) {
        // Color precedence is the style default for a known tier, then the API hex color, then
        // white.
        int rgb = Tier.parse(tierOrRank)
                .map(t -> t.defaultColor(config.colorStyle()))
                .orElseGet(() -> Tier.parseHex(hex).orElse(0xFFFFFF));
        int shadowVal = shadow ? SHADOW_COLOR : 0;
        class_2583 text = class_2583.field_24360.method_27703(class_5251.method_27717(rgb)).method_65302(shadowVal);
        class_5250 out = class_2561.method_43473();
        if (includeIcons && config.showKitIcons()) {
            KitIcons.of(kitApiKey, shadow).ifPresent(icon -> {
                out.method_10852(icon);
                out.method_10852(class_2561.method_43470(" ").method_27696(class_2583.field_24360.method_65302(shadowVal)));
            });
        }
        // The red R sits outside the brackets, for example "R[HT3]". tierEntry instead puts the R
        // inside, in the tier color.
        if (retired) {
            out.method_10852(class_2561.method_43470("R").method_27696(class_2583.field_24360
                    .method_10977(class_124.field_1061).method_65302(shadowVal)));
        }
        if (config.showBrackets()) {
            out.method_10852(class_2561.method_43470("[").method_27696(text));
        }
        out.method_10852(class_2561.method_43470(tierOrRank).method_27696(text));
        // The kit name follows the config's icon setting, not includeIcons, so a configured icon
        // and a kit name never both appear.
        if (!config.showKitIcons() && config.showKitName() && kitName != null && !kitName.isBlank()) {
            out.method_10852(class_2561.method_43470(" " + kitName).method_27696(text));
        }
        if (config.showBrackets()) {
            out.method_10852(class_2561.method_43470("]").method_27696(text));
        }
        return out;
    }
}
