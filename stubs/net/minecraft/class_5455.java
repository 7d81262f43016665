// Stand-in for Minecraft's class_5455 (DynamicRegistryManager): the world's enchantment registry.
package net.minecraft;

import java.util.Map;

public final class class_5455 {
    public static final class_2378<class_1887> ENCHANTMENTS = new class_2378<>(class_7924.field_41265);
    private static final Map<class_5321<?>, class_2378<?>> REGISTRIES = Map.of(class_7924.field_41265, ENCHANTMENTS);

    static {
        for (String path : ("protection fire_protection feather_falling blast_protection projectile_protection respiration"
                + " aqua_affinity thorns depth_strider frost_walker binding_curse soul_speed swift_sneak sharpness smite"
                + " bane_of_arthropods knockback fire_aspect looting sweeping_edge efficiency silk_touch unbreaking fortune"
                + " power punch flame infinity luck_of_the_sea lure loyalty impaling riptide channeling multishot quick_charge"
                + " piercing density breach wind_burst lunge mending vanishing_curse").split(" ")) {
            ENCHANTMENTS.register(path, new class_1887());
        }
    }

    /**
     * Any key other than the enchantment registry's gives null here, where Minecraft's
     * DynamicRegistryManager throws.
     */
    @SuppressWarnings("unchecked")
    public <T> class_2378<T> method_30530(class_5321<class_2378<T>> key) { return (class_2378<T>) REGISTRIES.get(key); }
}
