// Stand-in for Minecraft's class_1802 (Items): the items the mod names, taken from class_7923.field_41178.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8802 = item("diamond_sword"), field_22022 = item("netherite_sword"),
            field_8556 = item("diamond_axe"), field_8399 = item("crossbow"), field_8102 = item("bow"),
            field_8107 = item("arrow"), field_8463 = item("golden_apple"), field_8550 = item("bucket"),
            field_8705 = item("water_bucket"), field_8187 = item("lava_bucket"), field_27876 = item("powder_snow_bucket"),
            field_8301 = item("end_crystal"), field_8786 = item("cobweb"), field_8233 = item("chorus_fruit"),
            field_8287 = item("experience_bottle"), field_8833 = item("elytra"), field_8577 = item("leather_chestplate"),
            field_22024 = item("netherite_pickaxe"), field_8547 = item("trident"), field_49814 = item("mace"),
            field_8805 = item("diamond_helmet"), field_8058 = item("diamond_chestplate"),
            field_8348 = item("diamond_leggings"), field_8285 = item("diamond_boots"),
            field_22027 = item("netherite_helmet"), field_22028 = item("netherite_chestplate"),
            field_22029 = item("netherite_leggings"), field_22030 = item("netherite_boots"),
            field_8743 = item("iron_helmet"), field_8523 = item("iron_chestplate"), field_8396 = item("iron_leggings"),
            field_8660 = item("iron_boots"), field_8436 = item("splash_potion"), field_8634 = item("ender_pearl"),
            field_8367 = item("enchanted_golden_apple"), field_8251 = item("compass"), field_63389 = item("diamond_spear"),
            field_8069 = item("tnt_minecart"), field_8574 = item("potion"), field_8153 = item("feather"),
            field_8503 = item("creeper_spawn_egg"), field_41946 = item("netherite_upgrade_smithing_template"),
            field_8789 = item("red_bed");

    /**
     * Reads an item already registered under this path, throwing when none is; Minecraft's Items
     * creates and registers each item itself.
     */
    private static class_1792 item(String path) { return class_7923.field_41178.get(path).value(); }
}
