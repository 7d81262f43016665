// Stand-in for Minecraft's class_6880 (RegistryEntry): a registered value with its key.
package net.minecraft;

public record class_6880<T>(class_5321<T> key, T value) {}
