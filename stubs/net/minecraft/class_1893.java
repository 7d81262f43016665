// Stand-in for Minecraft's class_1893 (Enchantments): keys of the enchantments KitDetector checks.
package net.minecraft;

public final class class_1893 {
    public static final class_5321<class_1887> field_9111 = class_5321.of(class_7924.field_41265, "protection"),
            field_9121 = class_5321.of(class_7924.field_41265, "knockback"),
            field_50157 = class_5321.of(class_7924.field_41265, "density"),
            field_50158 = class_5321.of(class_7924.field_41265, "breach");
}
