/*
 * Lists the sources a tag slot can draw from, each with a display label, and converts between them
 * and RankProvider. provider() maps every constant except OFF to the like-named provider, from()
 * maps back, and fromCommand parses typed aliases. OFF is the only source without a provider.
 */
package dev.cymelix.pvphqtagger.config;

import java.util.Locale;
import java.util.Optional;

public enum TagSource {
    OFF("Aus"),
    PVPHQ("PvPHQ"),
    MCTIERS("MCTiers"),
    MCPVP("MCPVP"),
    PVPTIERS("PvPTiers"),
    SUBTIERS("SubTiers");

    private final String displayName;

    TagSource(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public Optional<RankProvider> provider() {
        return switch (this) {
            case OFF      -> Optional.empty();
            case PVPHQ    -> Optional.of(RankProvider.PVPHQ);
            case MCTIERS  -> Optional.of(RankProvider.MCTIERS);
            case MCPVP    -> Optional.of(RankProvider.MCPVP);
            case PVPTIERS -> Optional.of(RankProvider.PVPTIERS);
            case SUBTIERS -> Optional.of(RankProvider.SUBTIERS);
        };
    }

    /**
     * A null provider falls back to PVPHQ, so this method never returns OFF.
     */
    public static TagSource from(RankProvider provider) {
        if (provider == null) return PVPHQ;
        return switch (provider) {
            case PVPHQ    -> PVPHQ;
            case MCTIERS  -> MCTIERS;
            case MCPVP    -> MCPVP;
            case PVPTIERS -> PVPTIERS;
            case SUBTIERS -> SUBTIERS;
        };
    }

    /**
     * Input is trimmed and lower-cased with Locale.ROOT, so " MCT " gives MCTIERS on any default
     * locale. Null, blank or unknown input gives empty rather than OFF, which lets callers tell an
     * explicit disable from an unrecognised word. "pvp" maps to PVPHQ, not MCPVP.
     */
    public static Optional<TagSource> fromCommand(String input) {
        if (input == null || input.isBlank()) return Optional.empty();
        return switch (input.trim().toLowerCase(Locale.ROOT)) {
            case "off", "aus", "none", "disabled", "kein"             -> Optional.of(OFF);
            case "pvphq", "pvp", "hq", "flowpvp"                      -> Optional.of(PVPHQ);
            case "mctiers", "mctier", "mct", "tiers"                  -> Optional.of(MCTIERS);
            case "mcpvp", "mcp", "mc", "pvp.com"                      -> Optional.of(MCPVP);
            case "pvptiers", "pvptier", "ptiers", "pt"                -> Optional.of(PVPTIERS);
            case "subtiers", "subtier", "stiers", "st"                -> Optional.of(SUBTIERS);
            default -> Optional.empty();
        };
    }
}
