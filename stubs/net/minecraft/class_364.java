// Stand-in for Minecraft's class_364 (Element): something on a screen that may take clicks, scrolls and keys.
package net.minecraft;

public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubleClick) { return false; }

    default boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    default boolean method_25404(class_11908 key) { return false; }

    default boolean method_25405(double mouseX, double mouseY) { return false; }
}
