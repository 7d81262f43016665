// Stand-in for Minecraft's class_1847 (Potions): Strength II, Speed II and long Fire Resistance, from class_7923.POTIONS.
package net.minecraft;

public final class class_1847 {
    public static final class_6880<class_1842> field_8993 = class_7923.POTIONS.get("strong_strength"),
            field_8966 = class_7923.POTIONS.get("strong_swiftness"), field_8969 = class_7923.POTIONS.get("long_fire_resistance");
}
