// Stand-in for Minecraft's class_8685 (SkinTextures): names the skin a statue would show.
package net.minecraft;

public record class_8685(String texture) {
    static class_8685 of(String owner) { return new class_8685("skin/" + owner); }
}
