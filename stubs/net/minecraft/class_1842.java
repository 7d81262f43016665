// Stand-in for Minecraft's class_1842 (Potion): identified by its entry in class_7923.POTIONS.
package net.minecraft;

public final class class_1842 {}
