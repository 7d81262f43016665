// Stand-in for Minecraft's class_10725 (atlas ids): the bed and item atlases KitIcons draws from.
package net.minecraft;

public final class class_10725 {
    public static final class_2960 field_56381 = class_2960.method_60656("beds");
    public static final class_2960 field_64477 = class_2960.method_60656("items");
}
