package dev.cymelix.pvphqtagger.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import dev.cymelix.pvphqtagger.PvpHQTagger;
import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.Tier;
import dev.cymelix.pvphqtagger.client.PvpHQPlatform;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Client configuration. Bare GSON POJO with defaults on the fields — older
 * config files are migrated on load.
 */
public final class PvpHQConfig {
    /**
     * Pretty printing keeps the file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts with defaults; load() replaces it only after a successful parse.
     */
    private static PvpHQConfig instance = new PvpHQConfig();

    /** Master switch. */
    private boolean enabled = true;
    /** Tags on player nametags. */
    private boolean nametags = true;
    /** Tags in the Tab list. */
    private boolean tabList = true;
    /** HUD panel. Null = not set, counts as enabled. */
    private Boolean hud = Boolean.TRUE;

    /**
     * Legacy fields: read only as fallbacks and by migration, and overwritten by the prefix
     * setters.
     */
    private DisplayMode displayMode = DisplayMode.HIGHEST;
    private Kit selectedKit = Kit.DIAMOND_SMP;
    private ColorStyle colorStyle = ColorStyle.MODERN;
    private boolean showKitName = false;
    /** Kit icons next to the tag – on by default. */
    private Boolean showKitIcons = Boolean.TRUE;
    private boolean showRating = false;
    /** Brackets around the tag. */
    private Boolean showBrackets = Boolean.FALSE;
    /** Separator between tags – on by default. */
    private Boolean showSeparator = Boolean.TRUE;
    /** Also show unranked tiers as a tag. */
    private Boolean showUnranked = Boolean.FALSE;
    /**
     * When the selected kit has no tier for a player, fall back to their highest
     * tier. Off (default): such players get no tier.
     */
    private boolean fallbackToHighest = false;
    /** Show the own nametag. */
    private boolean showOwnNametag = false;
    private boolean hideOwnTier = false;
    /** Shadow behind the own nametag text. */
    private boolean ownNametagShadow = false;

    private HudAnchor hudAnchor = HudAnchor.TOP_LEFT;
    private int hudOffsetX = 6;
    private int hudOffsetY = 6;
    /** F3 open → HUD hidden. Null/unset = default true (hidden in debug). */
    private Boolean hideHudInDebug = Boolean.TRUE;

    /** Cache TTL in seconds (default: 6 h). */
    private int cacheTtlSeconds = 21600;
    /**
     * This fallback URL is repeated in migrateLegacyApiBase and apiBaseUrl(); the copies must
     * match.
     */
    private String apiBaseUrl = "https://pvphq.com/api";
    // Legacy: old configs only know the provider field — migrated
    // on load to the prefix source (see migrateTagSlots).
    private RankProvider provider = RankProvider.PVPHQ;

    // Tag slots: three prefix and three suffix sources. Each slot has its own
    // provider, kit and mode. OFF = not used.
    private TagSource prefixSource;
    /**
     * Slots 2 and 3 have initializers, so a file lacking them loads with these values and needs no
     * migration. An explicit JSON null still gets through, which is why every getter maps null.
     */
    private TagSource prefix2Source = TagSource.OFF;
    private TagSource prefix3Source = TagSource.OFF;
    private TagSource suffixSource;
    private TagSource suffix2Source = TagSource.OFF;
    private TagSource suffix3Source = TagSource.OFF;

    // Per-slot mode/kit. Legacy: the global displayMode/selectedKit form the
    // prefix slot and are mirrored on every change.
    private DisplayMode prefixDisplayMode;
    private DisplayMode prefix2DisplayMode = DisplayMode.HIGHEST;
    private DisplayMode prefix3DisplayMode = DisplayMode.HIGHEST;
    private DisplayMode suffixDisplayMode;
    private DisplayMode suffix2DisplayMode = DisplayMode.HIGHEST;
    private DisplayMode suffix3DisplayMode = DisplayMode.HIGHEST;
    private Kit prefixKit;
    private Kit prefix2Kit = Kit.DIAMOND_SMP;
    private Kit prefix3Kit = Kit.DIAMOND_SMP;
    private Kit suffixKit;
    private Kit suffix2Kit = Kit.SWORD;
    private Kit suffix3Kit = Kit.SWORD;

    /** Kits cycled through in the player list (enum names). */
    private Set<String> cycleKits = defaultCycleKits();
    /** If set (tier id e.g. "HT3"), only tags of this tier or above are drawn. */
    private String minimumTier = "";

    /**
     * Returns a new mutable set on each call, so callers may change it.
     */
    private static Set<String> defaultCycleKits() {
        var set = new LinkedHashSet<String>();
        // EnumSet iterates in declaration order of Kit
        for (Kit kit : EnumSet.of(Kit.SWORD, Kit.AXE, Kit.UHC, Kit.VANILLA, Kit.MACE, Kit.POT, Kit.NETHERITE_POT, Kit.SMP)) {
            set.add(kit.name());
        }
        return set;
    }

    public static PvpHQConfig get() {
        return instance;
    }

    public static Path path() {
        return PvpHQPlatform.get().configDirectory().resolve("pvphqtagger.json");
    }

    public static void load() {
        Path file = path();
        // With no file, the defaults are migrated first so the slot fields are non-null before the
        // file is written.
        if (!Files.isRegularFile(file)) {
            migrateTagSlots();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            PvpHQConfig loaded = GSON.fromJson(reader, PvpHQConfig.class);
            // Gson yields null for an empty file. The defaults are then kept and no file is
            // written.
            if (loaded != null) {
                instance = loaded;
                boolean migrated = migrateLegacyApiBase();
                // Compound |= evaluates both migrations every time. Rewriting this as || would
                // skip migrateTagSlots whenever the URL was migrated.
                migrated |= migrateTagSlots();
                if (migrated) save();
            }
        } catch (IOException | JsonSyntaxException exception) {
            PvpHQTagger.LOGGER.warn("Failed to read config, using defaults: {}", exception.toString());
        }
    }

    public static void save() {
        Path file = path();
        try {
            // Does nothing if the directory already exists.
            Files.createDirectories(file.getParent());
            // Truncates the previous file before writing.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException exception) {
            PvpHQTagger.LOGGER.warn("Failed to write config: {}", exception.toString());
        }
    }

    /** Blank URLs and URLs pointing to flowpvp.gg are migrated to the new URL. */
    private static boolean migrateLegacyApiBase() {
        String current = instance.apiBaseUrl;
        if (current == null || current.isBlank()) {
            instance.apiBaseUrl = "https://pvphq.com/api";
            return true;
        }
        // Matches the host anywhere in the string, including in a path or query.
        if (current.contains("flowpvp.gg")) {
            instance.apiBaseUrl = "https://pvphq.com/api";
            PvpHQTagger.LOGGER.info("API-URL auf {} aktualisiert", "https://pvphq.com/api");
            return true;
        }
        return false;
    }

    /**
     * Old configs only know the single provider/displayMode/selectedKit fields —
     * they become the prefix source; the suffix slot stays OFF.
     * No-op for already migrated configs.
     */
    private static boolean migrateTagSlots() {
        boolean changed = false;
        if (instance.prefixSource == null) {
            instance.prefixSource = TagSource.from(instance.provider);
            changed = true;
        }
        if (instance.suffixSource == null) {
            instance.suffixSource = TagSource.OFF;
            changed = true;
        }
        if (instance.prefixDisplayMode == null) {
            // The legacy field may itself be null in the file, hence the HIGHEST fallback.
            instance.prefixDisplayMode = instance.displayMode != null ? instance.displayMode : DisplayMode.HIGHEST;
            changed = true;
        }
        if (instance.suffixDisplayMode == null) {
            instance.suffixDisplayMode = DisplayMode.HIGHEST;
            changed = true;
        }
        if (instance.prefixKit == null) {
            instance.prefixKit = instance.selectedKit != null ? instance.selectedKit : Kit.DIAMOND_SMP;
            changed = true;
        }
        if (instance.suffixKit == null) {
            instance.suffixKit = Kit.SWORD;
            changed = true;
        }
        return changed;
    }

    public boolean enabled() {
        return enabled;
    }

    public void enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean nametags() {
        return nametags;
    }

    public void nametags(boolean nametags) {
        this.nametags = nametags;
    }

    public boolean tabList() {
        return tabList;
    }

    public void tabList(boolean tabList) {
        this.tabList = tabList;
    }

    /** Null-safe: a missing field (not set) counts as enabled. */
    public boolean hud() {
        return hud == null || hud;
    }

    public void hud(boolean hud) {
        this.hud = hud;
    }

    /** Display mode of the PREFIX slot — legacy accessor. */
    public DisplayMode displayMode() {
        return prefixDisplayMode();
    }

    public void displayMode(DisplayMode displayMode) {
        prefixDisplayMode(displayMode);
    }

    /** Displayed kit of the PREFIX slot — legacy accessor. */
    public Kit selectedKit() {
        return prefixKit();
    }

    public void selectedKit(Kit selectedKit) {
        prefixKit(selectedKit);
    }

    public ColorStyle colorStyle() {
        return colorStyle == null ? ColorStyle.MODERN : colorStyle;
    }

    public void colorStyle(ColorStyle colorStyle) {
        this.colorStyle = colorStyle == null ? ColorStyle.MODERN : colorStyle;
    }

    public boolean showKitName() {
        return showKitName;
    }

    public void showKitName(boolean showKitName) {
        this.showKitName = showKitName;
    }

    /** Defaults to on for older configs. */
    public boolean showKitIcons() {
        return showKitIcons == null || showKitIcons;
    }

    public void showKitIcons(boolean showKitIcons) {
        this.showKitIcons = showKitIcons;
    }

    public boolean showRating() {
        return showRating;
    }

    public void showRating(boolean showRating) {
        this.showRating = showRating;
    }

    public boolean showBrackets() {
        // Unlike showKitIcons and showSeparator, a missing value here means off.
        return showBrackets != null && showBrackets;
    }

    public void showBrackets(boolean showBrackets) {
        this.showBrackets = showBrackets;
    }

    /** Defaults to on for older configs. */
    public boolean showSeparator() {
        return showSeparator == null || showSeparator;
    }

    public void showSeparator(boolean showSeparator) {
        this.showSeparator = showSeparator;
    }

    public boolean showUnranked() {
        // A missing value means off.
        return showUnranked != null && showUnranked;
    }

    public void showUnranked(boolean showUnranked) {
        this.showUnranked = showUnranked;
    }

    public boolean fallbackToHighest() {
        return fallbackToHighest;
    }

    public void fallbackToHighest(boolean fallbackToHighest) {
        this.fallbackToHighest = fallbackToHighest;
    }

    public boolean showOwnNametag() {
        return showOwnNametag;
    }

    public void showOwnNametag(boolean showOwnNametag) {
        this.showOwnNametag = showOwnNametag;
    }

    public boolean hideOwnTier() {
        return hideOwnTier;
    }

    public void hideOwnTier(boolean hideOwnTier) {
        this.hideOwnTier = hideOwnTier;
    }

    public boolean ownNametagShadow() {
        return ownNametagShadow;
    }

    public void ownNametagShadow(boolean ownNametagShadow) {
        this.ownNametagShadow = ownNametagShadow;
    }

    public HudAnchor hudAnchor() {
        return hudAnchor == null ? HudAnchor.TOP_LEFT : hudAnchor;
    }

    public void hudAnchor(HudAnchor hudAnchor) {
        // Null is stored as given; the getter maps it to TOP_LEFT.
        this.hudAnchor = hudAnchor;
    }

    public int hudOffsetX() {
        return hudOffsetX;
    }

    public void hudOffsetX(int hudOffsetX) {
        // Offsets are not range-checked.
        this.hudOffsetX = hudOffsetX;
    }

    public int hudOffsetY() {
        return hudOffsetY;
    }

    public void hudOffsetY(int hudOffsetY) {
        this.hudOffsetY = hudOffsetY;
    }

    /** Default true; only explicit false shows the HUD over the F3 debug screen. */
    public boolean hideHudInDebug() {
        return hideHudInDebug == null || hideHudInDebug;
    }

    public void hideHudInDebug(boolean hideHudInDebug) {
        this.hideHudInDebug = hideHudInDebug;
    }

    public long cacheTtlMillis() {
        // The 1000L makes the product a long. The floor is 30 seconds, so 10 or a negative value
        // gives 30000 ms, and 21600 gives 21600000 ms.
        return Math.max(30, cacheTtlSeconds) * 1000L;
    }

    public int cacheTtlSeconds() {
        return cacheTtlSeconds;
    }

    public void cacheTtlSeconds(int cacheTtlSeconds) {
        // Stored unclamped; the 30-second floor is only applied in cacheTtlMillis.
        this.cacheTtlSeconds = cacheTtlSeconds;
    }

    public String apiBaseUrl() {
        return apiBaseUrl != null && !apiBaseUrl.isBlank() ? apiBaseUrl : "https://pvphq.com/api";
    }

    public void apiBaseUrl(String apiBaseUrl) {
        // Null or blank is stored as given. The getter substitutes the fallback, and the next load
        // rewrites the field and saves.
        this.apiBaseUrl = apiBaseUrl;
    }

    /** Provider of the PREFIX source — legacy accessor. */
    public RankProvider provider() {
        // If the prefix source carries no provider, PVPHQ is reported.
        return prefixSource().provider().orElse(RankProvider.PVPHQ);
    }

    public void provider(RankProvider provider) {
        prefixSource(TagSource.from(provider));
    }

    public TagSource prefixSource() {
        // Falls back to the legacy provider field until migration has filled the slot.
        return prefixSource == null ? TagSource.from(provider) : prefixSource;
    }

    public void prefixSource(TagSource source) {
        // Null becomes PVPHQ here, while the other five slots turn null into OFF. The legacy
        // provider is only updated when the source carries one; otherwise it keeps its previous
        // value.
        this.prefixSource = source == null ? TagSource.PVPHQ : source;
        // Keep the legacy field in sync with the prefix source.
        this.prefixSource.provider().ifPresent(provider -> this.provider = provider);
    }

    public TagSource prefix2Source() {
        return prefix2Source == null ? TagSource.OFF : prefix2Source;
    }

    public void prefix2Source(TagSource source) {
        this.prefix2Source = source == null ? TagSource.OFF : source;
    }

    public TagSource prefix3Source() {
        return prefix3Source == null ? TagSource.OFF : prefix3Source;
    }

    public void prefix3Source(TagSource source) {
        this.prefix3Source = source == null ? TagSource.OFF : source;
    }

    public TagSource suffixSource() {
        return suffixSource == null ? TagSource.OFF : suffixSource;
    }

    public void suffixSource(TagSource source) {
        this.suffixSource = source == null ? TagSource.OFF : source;
    }

    public TagSource suffix2Source() {
        return suffix2Source == null ? TagSource.OFF : suffix2Source;
    }

    public void suffix2Source(TagSource source) {
        this.suffix2Source = source == null ? TagSource.OFF : source;
    }

    public TagSource suffix3Source() {
        return suffix3Source == null ? TagSource.OFF : suffix3Source;
    }

    public void suffix3Source(TagSource source) {
        this.suffix3Source = source == null ? TagSource.OFF : source;
    }

    public DisplayMode prefixDisplayMode() {
        // Order of precedence: slot field, then legacy displayMode, then HIGHEST.
        return prefixDisplayMode == null ? (displayMode == null ? DisplayMode.HIGHEST : displayMode) : prefixDisplayMode;
    }

    public void prefixDisplayMode(DisplayMode mode) {
        this.prefixDisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
        // Mirror the prefix slot on the legacy field.
        this.displayMode = this.prefixDisplayMode;
    }

    /** Per-slot modes default to Highest. */
    public DisplayMode prefix2DisplayMode() {
        return prefix2DisplayMode == null ? DisplayMode.HIGHEST : prefix2DisplayMode;
    }

    public void prefix2DisplayMode(DisplayMode mode) {
        this.prefix2DisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
    }

    public DisplayMode prefix3DisplayMode() {
        return prefix3DisplayMode == null ? DisplayMode.HIGHEST : prefix3DisplayMode;
    }

    public void prefix3DisplayMode(DisplayMode mode) {
        this.prefix3DisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
    }

    public DisplayMode suffixDisplayMode() {
        return suffixDisplayMode == null ? DisplayMode.HIGHEST : suffixDisplayMode;
    }

    public void suffixDisplayMode(DisplayMode mode) {
        this.suffixDisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
    }

    public DisplayMode suffix2DisplayMode() {
        return suffix2DisplayMode == null ? DisplayMode.HIGHEST : suffix2DisplayMode;
    }

    public void suffix2DisplayMode(DisplayMode mode) {
        this.suffix2DisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
    }

    public DisplayMode suffix3DisplayMode() {
        return suffix3DisplayMode == null ? DisplayMode.HIGHEST : suffix3DisplayMode;
    }

    public void suffix3DisplayMode(DisplayMode mode) {
        this.suffix3DisplayMode = mode == null ? DisplayMode.HIGHEST : mode;
    }

    public Kit prefixKit() {
        // Order of precedence: slot field, then legacy selectedKit, then DIAMOND_SMP.
        return prefixKit == null ? (selectedKit == null ? Kit.DIAMOND_SMP : selectedKit) : prefixKit;
    }

    public void prefixKit(Kit kit) {
        this.prefixKit = kit == null ? Kit.DIAMOND_SMP : kit;
        // Mirror the prefix slot on the legacy field.
        this.selectedKit = this.prefixKit;
    }

    public Kit prefix2Kit() {
        return prefix2Kit == null ? Kit.DIAMOND_SMP : prefix2Kit;
    }

    public void prefix2Kit(Kit kit) {
        this.prefix2Kit = kit == null ? Kit.DIAMOND_SMP : kit;
    }

    public Kit prefix3Kit() {
        return prefix3Kit == null ? Kit.DIAMOND_SMP : prefix3Kit;
    }

    public void prefix3Kit(Kit kit) {
        this.prefix3Kit = kit == null ? Kit.DIAMOND_SMP : kit;
    }

    public Kit suffixKit() {
        return suffixKit == null ? Kit.SWORD : suffixKit;
    }

    public void suffixKit(Kit kit) {
        this.suffixKit = kit == null ? Kit.SWORD : kit;
    }

    public Kit suffix2Kit() {
        return suffix2Kit == null ? Kit.SWORD : suffix2Kit;
    }

    public void suffix2Kit(Kit kit) {
        this.suffix2Kit = kit == null ? Kit.SWORD : kit;
    }

    public Kit suffix3Kit() {
        return suffix3Kit == null ? Kit.SWORD : suffix3Kit;
    }

    public void suffix3Kit(Kit kit) {
        this.suffix3Kit = kit == null ? Kit.SWORD : kit;
    }

    /** Providers any of the six slots uses, in slot order without duplicates. */
    public List<RankProvider> activeProviders() {
        // The LinkedHashSet drops repeats and keeps the first slot's position. Example: prefix and
        // suffix on MCTIERS with prefix2 on PVPHQ give MCTIERS once, ahead of PVPHQ.
        var providers = new LinkedHashSet<RankProvider>();
        prefixSource().provider().ifPresent(providers::add);
        prefix2Source().provider().ifPresent(providers::add);
        prefix3Source().provider().ifPresent(providers::add);
        suffixSource().provider().ifPresent(providers::add);
        suffix2Source().provider().ifPresent(providers::add);
        suffix3Source().provider().ifPresent(providers::add);
        // The returned list is immutable.
        return List.copyOf(providers);
    }

    /**
     * The slot the player-list cycle steps through: the first active
     * slot, or the prefix slot if none is active.
     */
    public RankSlot cyclingSlot() {
        List<RankSlot> active = RankSlot.active(this);
        // RankSlot.active(this) is queried each call; with no active slot the prefix slot is used.
        return active.isEmpty() ? RankSlot.prefix(this) : active.getFirst();
    }

    /** True if any slot uses the provider. */
    public boolean usesProvider(RankProvider provider) {
        // Rebuilds the provider list on every call.
        return activeProviders().contains(provider);
    }

    public Set<Kit> cycleKits() {
        // A null or empty selection reads back as the default kits, so "no kits" cannot be stored.
        if (cycleKits == null || cycleKits.isEmpty()) {
            return EnumSet.copyOf(defaultCycleKits().stream().map(Kit::valueOf).collect(Collectors.toSet()));
        }
        var result = EnumSet.noneOf(Kit.class);
        for (String name : cycleKits) {
            try {
                // Unknown names are dropped silently. If every name is unknown the result is
                // empty, not the defaults.
                result.add(Kit.valueOf(name));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }

    public void cycleKits(Set<Kit> kits) {
        var set = new LinkedHashSet<String>();
        for (Kit kit : kits) set.add(kit.name());
        this.cycleKits = set;
    }

    public void setCycleKit(Kit kit, boolean enabled) {
        // cycleKits() returns a fresh set, so the change only lands once it is written back.
        // Removing the last kit stores an empty set, which then reads as the defaults.
        var current = cycleKits();
        if (enabled) current.add(kit); else current.remove(kit);
        cycleKits(current);
    }

    /** Tier id like "LT3" or "" if no minimum filter. */
    public String minimumTier() {
        return minimumTier == null ? "" : minimumTier;
    }

    public void minimumTier(String minimumTier) {
        // Null is stored as "", which means no filter.
        this.minimumTier = minimumTier == null ? "" : minimumTier;
    }

    public Optional<Tier> minimumTierParsed() {
        return Tier.parse(minimumTier());
    }

    /** True if the given tier is at or above the minimum (no minimum set or unparsable tier → true). */
    public boolean meetsMinimumTier(String tierId) {
        Optional<Tier> minimum = minimumTierParsed();
        if (minimum.isEmpty()) return true;
        Optional<Tier> current = Tier.parse(tierId);
        if (current.isEmpty()) return true;
        // An equal rankValue passes, so the minimum tier itself is still drawn.
        return current.get().rankValue() >= minimum.get().rankValue();
    }

    /** Source names for commands, "off" first. */
    public static List<String> sourceCommandNames() {
        // A new mutable list on every call, with "off" always first.
        List<String> names = new ArrayList<>();
        names.add("off");
        names.add("pvphq");
        names.add("mctiers");
        names.add("mcpvp");
        names.add("pvptiers");
        names.add("subtiers");
        return names;
    }
}
