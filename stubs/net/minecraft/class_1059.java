// Stand-in for Minecraft's class_1059 (SpriteAtlasTexture): hands out a sprite for any identifier.
package net.minecraft;

public final class class_1059 {
    public class_1058 method_4608(class_2960 id) { return new class_1058(id); }
}
