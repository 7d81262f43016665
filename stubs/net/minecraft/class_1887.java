// Stand-in for Minecraft's class_1887 (Enchantment): identified by its entry in class_5455's enchantment registry.
package net.minecraft;

public final class class_1887 {}
