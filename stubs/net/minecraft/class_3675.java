// Stand-in for Minecraft's class_3675 (InputUtil): the key code type.
package net.minecraft;

public final class class_3675 {
    public enum class_307 { field_1668 }
}
