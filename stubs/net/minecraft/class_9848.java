// Stand-in for Minecraft's class_9848 (ARGB colour helpers).
package net.minecraft;

public final class class_9848 {
    public static int method_61334(int rgb) { return 0xFF000000 | rgb; }

    public static int method_61317(float alpha) { return (Math.round(alpha * 255) & 0xFF) << 24 | 0xFFFFFF; }
}
