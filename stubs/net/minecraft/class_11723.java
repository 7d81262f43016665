// Stand-in for Minecraft's class_11723 (sprite object text content): a sprite of an atlas, shown in text.
package net.minecraft;

public record class_11723(class_2960 atlas, class_2960 sprite) {}
