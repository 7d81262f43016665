// Stand-in for Minecraft's class_5321 (RegistryKey): the id of a registry and the id of an entry in it.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registry, String path) {
        return new class_5321<>(registry.value(), class_2960.method_60656(path));
    }
}
