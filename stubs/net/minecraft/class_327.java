// Stand-in for Minecraft's class_327 (TextRenderer): fixed-width measure, 6 px a character, 9 px lines.
package net.minecraft;

public final class class_327 {
    public final int field_2000 = 9;
    public final int field_1736 = 9;

    public int method_1727(String text) { return 6 * text.length(); }

    public int method_27525(class_2561 text) { return method_1727(text.getString()); }
}
