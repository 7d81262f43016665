package dev.cymelix.pvphqtagger.api;

import dev.cymelix.pvphqtagger.config.ColorStyle;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed tier in the canonical {@code {Strength}T{band}} form
 * ({@code "HT3"}, {@code "LT5"}). Lower band = better; for the same band a
 * higher strength wins ({@code H > M > L}).
 */
public record Tier(String id, int band, char strength, int rankValue) {

    private static final Pattern PATTERN = Pattern.compile("^(?<strength>[HML])T(?<band>\\d+)$", Pattern.CASE_INSENSITIVE);

    /** Parse a tier string; empty if it is not a valid {@code {H|M|L}T{n}} tier. */
    public static Optional<Tier> parse(String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        // This produces the canonical id, for example " ht3 " becomes "HT3". The pattern then has
        // to match the whole trimmed string.
        String id = raw.trim().toUpperCase(Locale.ROOT);

        Matcher m = PATTERN.matcher(id);
        if (!m.matches()) return Optional.empty();

        int band = Integer.parseInt(m.group("band"));
        char strength = m.group("strength").toUpperCase(Locale.ROOT).charAt(0);

        int strengthScore = switch (strength) {
            case 'H' -> 3;
            case 'M' -> 2;
            case 'L' -> 1;
            // Not reachable, since the pattern only admits H, M or L.
            default -> 0;
        };
        // Band dominates; strength breaks ties within a band.
        int rankValue = (100 - band) * 10 + strengthScore;
        return Optional.of(new Tier(id, band, strength, rankValue));
    }

    /**
     * Resolve this tier to an RGB int. A hex from the API wins when present and
     * parseable; otherwise the configured {@link ColorStyle} palette is used.
     *
     * @param apiHex hex from the API, or null/empty to fall back to the style
     */
    public int colorRgb(String apiHex) {
        // The palette is read from the config on every call, so a style change applies without
        // re-parsing.
        return parseHex(apiHex).orElse(defaultColor(PvpHQConfig.get().colorStyle()));
    }

    /** The default colour for this tier under the {@link ColorStyle#MODERN} palette. */
    public int defaultColor() {
        return defaultColor(ColorStyle.MODERN);
    }

    /** The default colour for this tier under the given palette (HT colours first, LT colours second). */
    public int defaultColor(ColorStyle style) {
        // Each array holds bands 1..5 in order, and band 1 is at index 0.
        return switch (style) {
            case MODERN -> paired(
                    new int[]{0xFFC53F, 0x92A5CC, 0xDD7E46, 0xA2A9AD, 0x936D42},
                    new int[]{0xBF942F, 0x64728C, 0x9E5A32, 0x64686B, 0x4C3822});
            case CLASSIC -> paired(
                    new int[]{0xFF0000, 0xFFA500, 0xDAA520, 0x006400, 0x808080},
                    new int[]{0xFFB6C1, 0xFFE4B5, 0xEEE8AA, 0x90EE90, 0xD3D3D3});
            // One colour per band, shared by both strengths.
            case PVPTIERS -> paired(
                    new int[]{0xF5CE4D, 0xBFCDD6, 0xB06453, 0xA0323D, 0xBCBBC1},
                    new int[]{0xF5CE4D, 0xBFCDD6, 0xB06453, 0xA0323D, 0xBCBBC1});
            case MCTIERS -> paired(
                    new int[]{0xE8BA3A, 0xC4D3E7, 0xF89F5A, 0x81749A, 0x8F82A8},
                    new int[]{0xD5B355, 0xA0A7B2, 0xC67B42, 0x655B79, 0x655B79});
        };
    }

    /** Pick a band's colour from a per-band array, clamped to the array's range. */
    private int single(int[] colors) {
        // Bands above the array length use the last colour, and band 0 uses the first. Example:
        // band 7 gives index 4.
        return colors[Math.max(0, Math.min(band, colors.length) - 1)];
    }

    /**
     * Two-colour (HT/LT) lookup: {@code high} is the HT colour per band, {@code
     * low} the LT colour. The MED strength is the average of the two.
     */
    private int paired(int[] high, int[] low) {
        int h = single(high);
        int l = single(low);
        return switch (strength) {
            case 'L' -> l;
            case 'M' -> average(h, l);
            default -> h;
        };
    }

    /** Per-channel average of two 0xRRGGBB colours. */
    private static int average(int a, int b) {
        // Each channel is averaged on its own so that sums cannot carry into the next channel.
        // Integer division rounds down: 0xFF and 0xBF give 0xDF.
        int r = (((a >> 16) & 0xFF) + ((b >> 16) & 0xFF)) / 2;
        int g = (((a >> 8) & 0xFF) + ((b >> 8) & 0xFF)) / 2;
        int bl = ((a & 0xFF) + (b & 0xFF)) / 2;
        return (r << 16) | (g << 8) | bl;
    }

    /** Parse a hex string ("#FFCFBF" or "FFCFBF") to a 0xRRGGBB int. */
    public static Optional<Integer> parseHex(String hex) {
        if (hex == null || hex.isBlank()) return Optional.empty();
        String cleaned = hex.trim();
        // A lone "#" leaves an empty string, which fails parsing and returns empty.
        if (cleaned.startsWith("#")) cleaned = cleaned.substring(1);
        try {
            // The mask keeps the low 24 bits, so "7F123456" becomes 0x123456.
            return Optional.of(Integer.parseInt(cleaned, 16) & 0xFFFFFF);
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }
}
