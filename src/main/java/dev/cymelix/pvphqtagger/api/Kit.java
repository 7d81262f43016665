/*
 * Lists the ranked kits and resolves free-form kit names from API payloads and user commands to a
 * constant. Each constant carries its canonical API key, a short name, a display name, a sprite
 * path and an icon character. fromApiKey normalizes a key, checks the canonical-key table first
 * and then a fixed alias table. fromCommand additionally turns spaces into underscores and, when
 * that fails, matches short names and display names. The tier parsers in this package use
 * fromApiKey to drop unknown kits and store their results under apiKey().
 */
package dev.cymelix.pvphqtagger.api;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/** Ranked kits with their API keys, names, sprite paths and icon glyphs. */
public enum Kit {
    SWORD("SWORD", "Sword", "Sword", "item/diamond_sword", '\uE001'),
    AXE("AXE", "Axe", "Axe", "item/diamond_axe", '\uE002'),
    UHC("UHC", "UHC", "UHC", "item/golden_apple", '\uE003'),
    VANILLA("VANILLA", "Vanilla", "Vanilla", "item/end_crystal", '\uE004'),
    MACE("MACE", "Mace", "Mace", "item/mace", '\uE005'),
    POT("POT", "Pot", "Pot", "item/potion", '\uE006'),
    NETHERITE_POT("NETHERITE_POT", "NethOP", "NethOP", "item/netherite_helmet", '\uE007'),
    SMP("SMP", "SMP", "SMP", "item/ender_pearl", '\uE008'),
    DIAMOND_SMP("DIAMOND_SMP", "DiaSMP", "Diamond SMP", "item/chorus_fruit", '\uE009'),
    SPEAR_MACE("SPEAR_MACE", "Spear", "Spear", "item/diamond_spear", '\uE00A'),
    HT_CART("HT_CART", "Cart", "Cart", "item/tnt_minecart", '\uE00B'),
    TRIM("TRIM", "Trim", "Armor Trim", "item/netherite_upgrade_smithing_template", '\uE00C'),
    BOW("BOW", "Bow", "Bow", "item/bow", '\uE00D'),
    DIAMOND_VANILLA("DIAMOND_VANILLA", "DiaVanilla", "Diamond Vanilla", "item/diamond_helmet", '\uE00E'),
    DEBUFF("DEBUFF", "Debuff", "Debuff", "item/splash_potion", '\uE00F'),
    ELYTRA("ELYTRA", "Elytra", "Elytra", "item/elytra", '\uE010'),
    SPEED("SPEED", "Speed", "Speed", "item/feather", '\uE011'),
    CREEPER("CREEPER", "Creeper", "Creeper", "item/creeper_spawn_egg", '\uE012'),
    MANHUNT("MANHUNT", "Manhunt", "Manhunt", "item/compass_00", '\uE013'),
    BED("BED", "Bed", "Bed", "entity/bed/red", '\uE014'),
    OGV("OGV", "OGV", "OGV", "item/golden_apple", '\uE015'),
    TRIDENT("TRIDENT", "Trident", "Trident", "item/trident", '\uE016');

    /**
     * toUnmodifiableMap throws on duplicate keys, so two constants that share an apiKey would make
     * class initialization fail.
     */
    private static final Map<String, Kit> BY_API_KEY = Arrays.stream(values())
            .collect(Collectors.toUnmodifiableMap(Kit::apiKey, Function.identity()));

    /**
     * Alias keys must already be in normalized form (upper case, underscores for hyphens) because
     * fromApiKey looks them up only after normalizing. Map.ofEntries also rejects a duplicate
     * alias key when the class loads.
     */
    private static final Map<String, Kit> ALIASES = Map.ofEntries(
            Map.entry("NETHOP", NETHERITE_POT),
            Map.entry("NETHERITE_OP", NETHERITE_POT),
            Map.entry("NETH_POT", NETHERITE_POT),
            Map.entry("SPEAR", SPEAR_MACE),
            Map.entry("ARMOR_TRIM", TRIM),
            Map.entry("TRIMS", TRIM),
            Map.entry("DIA_SMP", DIAMOND_SMP),
            Map.entry("DIASMP", DIAMOND_SMP),
            Map.entry("TNT_CART", HT_CART),
            Map.entry("TNT_MINECART", HT_CART),
            Map.entry("CRYSTAL", VANILLA),
            Map.entry("WEAKNESS", DEBUFF),
            Map.entry("SPLASH_POTION", DEBUFF),
            Map.entry("COMPASS", MANHUNT),
            Map.entry("RED_BED", BED),
            Map.entry("ENCHANTED_GOLDEN_APPLE", OGV),

            // Category names mapped to the closest kit.
            Map.entry("EARLY_GAME", POT),
            Map.entry("LATE_GAME", POT),
            Map.entry("END_GAME", VANILLA),
            Map.entry("SHIELD", AXE)
    );

    private final String apiKey;
    private final String shortName;
    private final String displayName;
    private final String itemSpritePath;
    private final char iconChar;

    Kit(String apiKey, String shortName, String displayName, String itemSpritePath, char iconChar) {
        this.apiKey = apiKey;
        this.shortName = shortName;
        this.displayName = displayName;
        this.itemSpritePath = itemSpritePath;
        this.iconChar = iconChar;
    }

    public String apiKey() {
        return apiKey;
    }

    public String shortName() {
        return shortName;
    }

    public String displayName() {
        return displayName;
    }

    public String itemSpritePath() {
        return itemSpritePath;
    }

    public char iconChar() {
        return iconChar;
    }

    public static Optional<Kit> fromApiKey(String apiKey) {
        if (apiKey == null || apiKey.isBlank()) {
            return Optional.empty();
        }
        // Input is trimmed, upper-cased with Locale.ROOT, and its hyphens are turned into
        // underscores. So " diamond-smp " finds DIAMOND_SMP directly, and "tnt-cart" reaches
        // HT_CART through its alias. Spaces are left as they are.
        String key = apiKey.trim().toUpperCase(Locale.ROOT).replace("-", "_");
        Kit direct = BY_API_KEY.get(key);
        if (direct != null) {
            return Optional.of(direct);
        }
        // A canonical key takes precedence over an alias, and a key found in neither table gives
        // an empty Optional.
        return Optional.ofNullable(ALIASES.get(key));
    }

    public static Optional<Kit> fromCommand(String input) {
        if (input == null || input.isBlank()) {
            return Optional.empty();
        }
        // Spaces also become underscores, so "diamond smp" resolves through the API key
        // DIAMOND_SMP and "armor trim" through the ARMOR_TRIM alias.
        String normalized = input.trim().toUpperCase(Locale.ROOT).replace("-", "_").replace(" ", "_");
        Optional<Kit> direct = fromApiKey(normalized);
        if (direct.isPresent()) {
            return direct;
        }

        // The fallback compares the raw input with shortName and displayName, ignoring case.
        // "cart" gives HT_CART and "DiaVanilla" gives DIAMOND_VANILLA, but surrounding spaces make
        // these comparisons fail. Constants are tried in declaration order.
        for (Kit kit : values()) {
            if (kit.shortName.equalsIgnoreCase(input) || kit.displayName.equalsIgnoreCase(input) || kit.name().equalsIgnoreCase(normalized)) {
                return Optional.of(kit);
            }
        }
        return Optional.empty();
    }
}
