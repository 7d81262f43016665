// Stand-in for Minecraft's class_7923 (Registries): the items and the potions, registered by path.
package net.minecraft;

public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>(
            new class_5321<>(class_2960.method_60656("root"), class_2960.method_60656("item")));
    public static final class_2378<class_1842> POTIONS = new class_2378<>(
            new class_5321<>(class_2960.method_60656("root"), class_2960.method_60656("potion")));

    static {
        // Only the listed paths are registered. Minecraft's item and potion registries hold every
        // vanilla entry.
        for (String path : ("diamond_sword netherite_sword diamond_axe crossbow bow arrow golden_apple bucket water_bucket"
                + " lava_bucket powder_snow_bucket end_crystal cobweb chorus_fruit experience_bottle elytra leather_chestplate"
                + " netherite_pickaxe trident mace diamond_helmet diamond_chestplate diamond_leggings diamond_boots"
                + " netherite_helmet netherite_chestplate netherite_leggings netherite_boots iron_helmet iron_chestplate"
                + " iron_leggings iron_boots splash_potion ender_pearl enchanted_golden_apple compass diamond_spear tnt_minecart"
                + " potion feather creeper_spawn_egg netherite_upgrade_smithing_template red_bed lingering_potion"
                + " totem_of_undying shield netherite_axe iron_sword iron_axe diamond_pickaxe golden_carrot cooked_beef"
                + " wind_charge milk_bucket tipped_arrow spectral_arrow obsidian respawn_anchor glowstone tnt flint_and_steel"
                + " fishing_rod wooden_spear stone_spear copper_spear iron_spear golden_spear netherite_spear").split(" ")) {
            field_41178.register(path, new class_1792());
        }
        for (String path : ("water awkward mundane thick night_vision long_night_vision invisibility long_invisibility"
                + " leaping long_leaping strong_leaping fire_resistance long_fire_resistance swiftness long_swiftness"
                + " strong_swiftness slowness long_slowness strong_slowness water_breathing long_water_breathing healing"
                + " strong_healing harming strong_harming poison long_poison strong_poison regeneration long_regeneration"
                + " strong_regeneration strength long_strength strong_strength weakness long_weakness luck slow_falling"
                + " long_slow_falling turtle_master long_turtle_master strong_turtle_master").split(" ")) {
            POTIONS.register(path, new class_1842());
        }
    }
}
