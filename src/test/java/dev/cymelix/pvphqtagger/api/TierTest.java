package dev.cymelix.pvphqtagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cymelix.pvphqtagger.config.ColorStyle;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/**
 * Checks Tier parsing, ranking order and colour choice per ColorStyle, including the configured
 * style that colorRgb falls back to when no usable hex is given.
 */
class TierTest {
    // Tier parsing: canonical id from any case and padding, malformed input refused, order band first then H > M > L.
    @Test
    void parsesAndOrdersTiers() {
        assertEquals(new Tier("HT3", 3, 'H', 973), Tier.parse(" ht3 ").orElseThrow());
        assertEquals(new Tier("MT10", 10, 'M', 902), Tier.parse("mT10").orElseThrow());
        // Arrays.asList is used because List.of rejects null. String.valueOf labels each failure
        // with its input, null included.
        for (String bad : Arrays.asList(null, "", "  ", "T3", "XT3", "HT", "HT3x", "H T3", "HT-1", "HHT3")) {
            assertTrue(Tier.parse(bad).isEmpty(), String.valueOf(bad));
        }
        // Sorted by rankValue, descending. The band number decides first (HT1 and LT1 before HT2),
        // then H beats M beats L within a band, so HT10 ends last.
        List<String> best = List.of("LT5", "HT10", "MT2", "LT1", "HT2", "LT2", "HT1").stream()
                .sorted(Comparator.comparingInt((String id) -> tier(id).rankValue()).reversed()).toList();
        assertEquals(List.of("HT1", "LT1", "HT2", "MT2", "LT2", "LT5", "HT10"), best);
    }

    // Tier colours per colour style: HT and LT palettes, MT the channel average, bands clamped, API hex over the style.
    @Test
    void coloursFollowStyleAndApiHex() {
        assertEquals(0xFFC53F, tier("HT1").defaultColor());
        assertEquals(0x4C3822, tier("LT5").defaultColor(ColorStyle.MODERN));
        assertEquals(0xDFAC37, tier("MT1").defaultColor(ColorStyle.MODERN));
        assertEquals(0xFF0000, tier("HT1").defaultColor(ColorStyle.CLASSIC));
        assertEquals(0xFF5B60, tier("MT1").defaultColor(ColorStyle.CLASSIC));
        assertEquals(0xD3D3D3, tier("LT5").defaultColor(ColorStyle.CLASSIC));
        // PvPTiers gives HT4 and LT4 the same colour.
        assertEquals(0xA0323D, tier("HT4").defaultColor(ColorStyle.PVPTIERS));
        assertEquals(0xA0323D, tier("LT4").defaultColor(ColorStyle.PVPTIERS));
        assertEquals(0x655B79, tier("LT5").defaultColor(ColorStyle.MCTIERS));
        // HT9 and HT0 still get colours, because bands are clamped into the palette's range.
        assertEquals(0x8F82A8, tier("HT9").defaultColor(ColorStyle.MCTIERS));
        assertEquals(0xE8BA3A, tier("HT0").defaultColor(ColorStyle.MCTIERS));
        // The style lives in the global config. colorRgb falls back to it when the hex is null or
        // unreadable.
        PvpHQConfig.get().colorStyle(ColorStyle.CLASSIC);
        assertEquals(0xFFA500, tier("HT2").colorRgb(null));
        assertEquals(0xFFA500, tier("HT2").colorRgb("#zz"));
        // A readable hex wins over the style, even with padding.
        assertEquals(0x123456, tier("HT2").colorRgb(" #123456 "));
        // With eight digits, the leading byte is dropped and the low six digits give 0x123456. A
        // lone # gives empty.
        assertEquals(Optional.of(0x123456), Tier.parseHex("7F123456"));
        assertEquals(Optional.empty(), Tier.parseHex("#"));
    }

    private static Tier tier(String id) {
        return Tier.parse(id).orElseThrow();
    }
}
