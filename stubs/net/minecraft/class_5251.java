// Stand-in for Minecraft's class_5251 (TextColor): an RGB text colour, equal by value.
package net.minecraft;

public record class_5251(int rgb) {
    public static class_5251 method_27717(int rgb) { return new class_5251(rgb & 0xFFFFFF); }
}
