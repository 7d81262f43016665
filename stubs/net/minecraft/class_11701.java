// Stand-in for Minecraft's class_11701 (AtlasManager): the sprite atlas for an atlas id.
package net.minecraft;

public final class class_11701 {
    private final class_1059 atlas = new class_1059();

    public class_1059 method_73025(class_2960 atlasId) { return atlas; }
}
