// Stand-in for Minecraft's class_332 (DrawContext): remembers every text, fill, item and sprite drawn, as printable lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each draw call as a formatted line in lines and renders nothing, unlike Minecraft's
 * DrawContext, which draws to the screen.
 */
public final class class_332 {
    private final int width, height;
    public final List<String> lines = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_51421() { return width; }

    public int method_51443() { return height; }

    // For stand-in widgets that draw something other than text, fills, items or sprites.
    public void note(String line) { lines.add(line); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        lines.add(String.format("fill %d,%d -> %d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_73198(int x, int y, int width, int height, int color) {
        lines.add(String.format("border %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    /**
     * The shadow flag is ignored here. Minecraft's drawText draws a drop shadow when it is true.
     */
    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        lines.add(String.format("text \"%s\" at %d,%d #%08X", text, x, y, color));
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        method_51433(font, text.getString(), x, y, color, shadow);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_25300(font, text.getString(), centerX, y, color);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        lines.add(String.format("item %s at %d,%d", stack, x, y));
    }

    public void method_52707(class_10799 pipeline, class_2960 sprite, int x, int y, int width, int height, int color) {
        lines.add(String.format("sprite %s at %d,%d %dx%d #%08X", sprite, x, y, width, height, color));
    }

    public void method_52710(class_10799 pipeline, class_1058 sprite, int x, int y, int width, int height, int color) {
        method_52707(pipeline, sprite.id(), x, y, width, height, color);
    }
}
