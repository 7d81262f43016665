// Stand-in for Minecraft's class_1058 (Sprite): a sprite named by its identifier.
package net.minecraft;

public record class_1058(class_2960 id) {}
