// Stand-in for Minecraft's class_9334 (DataComponentTypes): custom model data and potion contents.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_9280> field_49637 = new class_9331<>();
    public static final class_9331<class_1844> field_49651 = new class_9331<>();
}
