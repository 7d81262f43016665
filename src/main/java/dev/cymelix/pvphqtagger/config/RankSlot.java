/*
 * Snapshots one of six tag slots, three prefix and three suffix, holding the source, display mode
 * and kit that a PvpHQConfig stores for it. Static factories read these from the config, and
 * allPrefixes, allSuffixes and active keep only enabled slots in fixed order. applyMode writes
 * back into the config fields that the slot's kind and index select. The record's own values stay
 * as they were read, so after applyMode you must build new slots to see the change.
 */
package dev.cymelix.pvphqtagger.config;

import dev.cymelix.pvphqtagger.api.Kit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public record RankSlot(
        Kind kind,
        int index,
        TagSource source,
        DisplayMode displayMode,
        Kit kit
) {
    public enum Kind { PREFIX, SUFFIX }

    public static RankSlot prefix(PvpHQConfig c)  { return new RankSlot(Kind.PREFIX, 1, c.prefixSource(),  c.prefixDisplayMode(),  c.prefixKit()); }
    public static RankSlot prefix2(PvpHQConfig c) { return new RankSlot(Kind.PREFIX, 2, c.prefix2Source(), c.prefix2DisplayMode(), c.prefix2Kit()); }
    public static RankSlot prefix3(PvpHQConfig c) { return new RankSlot(Kind.PREFIX, 3, c.prefix3Source(), c.prefix3DisplayMode(), c.prefix3Kit()); }
    public static RankSlot suffix(PvpHQConfig c)  { return new RankSlot(Kind.SUFFIX, 1, c.suffixSource(),  c.suffixDisplayMode(),  c.suffixKit()); }
    public static RankSlot suffix2(PvpHQConfig c) { return new RankSlot(Kind.SUFFIX, 2, c.suffix2Source(), c.suffix2DisplayMode(), c.suffix2Kit()); }
    public static RankSlot suffix3(PvpHQConfig c) { return new RankSlot(Kind.SUFFIX, 3, c.suffix3Source(), c.suffix3DisplayMode(), c.suffix3Kit()); }

    /**
     * Keeps index order 1, 2, 3 but skips disabled slots, so list position can differ from index.
     * For example, with only prefix 2 on, the result holds one slot whose index is 2. The result
     * is an empty list when none is enabled.
     */
    public static List<RankSlot> allPrefixes(PvpHQConfig c) {
        List<RankSlot> out = new ArrayList<>(3);
        RankSlot p1 = prefix(c), p2 = prefix2(c), p3 = prefix3(c);
        if (p1.enabled()) out.add(p1);
        if (p2.enabled()) out.add(p2);
        if (p3.enabled()) out.add(p3);
        return out;
    }

    public static List<RankSlot> allSuffixes(PvpHQConfig c) {
        List<RankSlot> out = new ArrayList<>(3);
        RankSlot s1 = suffix(c), s2 = suffix2(c), s3 = suffix3(c);
        if (s1.enabled()) out.add(s1);
        if (s2.enabled()) out.add(s2);
        if (s3.enabled()) out.add(s3);
        return out;
    }

    /**
     * Prefixes come first, then suffixes, for at most six entries.
     */
    public static List<RankSlot> active(PvpHQConfig c) {
        List<RankSlot> out = new ArrayList<>(6);
        out.addAll(allPrefixes(c));
        out.addAll(allSuffixes(c));
        return out;
    }

    /**
     * TagSource.provider() is empty only for OFF, so both checks reject exactly the OFF source.
     */
    public boolean enabled() {
        return source != TagSource.OFF && source.provider().isPresent();
    }

    public Optional<RankProvider> provider() {
        return source.provider();
    }

    public String label() {
        return kind == Kind.PREFIX ? "Prefix " + index : "Suffix " + index;
    }

    /**
     * Any index other than 1 or 2 is treated as slot 3. A null selectedKit leaves the stored kit
     * untouched, so a non-kit mode keeps the previous kit.
     */
    public void applyMode(PvpHQConfig c, DisplayMode mode, Kit selectedKit) {
        if (kind == Kind.PREFIX) {
            if (index == 1)      { c.prefixDisplayMode(mode);  if (selectedKit != null) c.prefixKit(selectedKit); }
            else if (index == 2) { c.prefix2DisplayMode(mode); if (selectedKit != null) c.prefix2Kit(selectedKit); }
            else                 { c.prefix3DisplayMode(mode); if (selectedKit != null) c.prefix3Kit(selectedKit); }
        } else {
            if (index == 1)      { c.suffixDisplayMode(mode);  if (selectedKit != null) c.suffixKit(selectedKit); }
            else if (index == 2) { c.suffix2DisplayMode(mode); if (selectedKit != null) c.suffix2Kit(selectedKit); }
            else                 { c.suffix3DisplayMode(mode); if (selectedKit != null) c.suffix3Kit(selectedKit); }
        }
    }

    /**
     * The kit is compared by reference, and only in KIT mode. In other modes a matching display
     * mode is enough.
     */
    public boolean matches(PvpHQConfig c, DisplayMode mode, Kit selectedKit) {
        if (displayMode != mode) return false;
        if (mode == DisplayMode.KIT) return kit == selectedKit;
        return true;
    }
}
