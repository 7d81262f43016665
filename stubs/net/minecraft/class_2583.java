// Stand-in for Minecraft's class_2583 (Style): colour, shadow colour and bold, unset (null) ones taken from the parent; equal by value.
package net.minecraft;

public record class_2583(class_5251 color, Integer shadowColor, Boolean bold) {
    public static final class_2583 field_24360 = new class_2583(null, null, null);

    public class_2583 method_27703(class_5251 color) { return new class_2583(color, shadowColor, bold); }

    public class_2583 method_36139(int rgb) { return method_27703(class_5251.method_27717(rgb)); }

    public class_2583 method_10977(class_124 formatting) { return method_36139(formatting.color); }

    public class_2583 method_65302(int shadowColor) { return new class_2583(color, shadowColor, bold); }

    public class_2583 method_10982(Boolean bold) { return new class_2583(color, shadowColor, bold); }

    class_2583 inherit(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, shadowColor != null ? shadowColor : parent.shadowColor,
                bold != null ? bold : parent.bold);
    }
}
