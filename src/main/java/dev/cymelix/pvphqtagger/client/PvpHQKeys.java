/*
 * Creates three key bindings lazily under one category named from pvphqtagger:tagger, and polls
 * them each client tick to step the display mode forward or back or to trigger auto-detection
 * through DisplayCycler. Every accessor calls bootstrap first, so whichever one is called first
 * creates all the bindings.
 */
package dev.cymelix.pvphqtagger.client;

import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

public final class PvpHQKeys {
    private static class_304.class_11900 category;
    private static class_304 nextMode;
    private static class_304 prevMode;
    private static class_304 autoDetect;

    private PvpHQKeys() {}

    public static void bootstrap() {
        // nextMode doubles as the already-created flag, so repeated calls return without making
        // new bindings.
        if (nextMode != null) return;
        category = class_304.class_11900.method_74698(
                class_2960.method_60655("pvphqtagger", "tagger"));
        // The default keys are the right arrow, left arrow and Y.
        nextMode = new class_304("key.pvphqtagger.nextMode",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_RIGHT, category);
        prevMode = new class_304("key.pvphqtagger.prevMode",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT, category);
        autoDetect = new class_304("key.pvphqtagger.autoDetect",
                class_3675.class_307.field_1668, GLFW.GLFW_KEY_Y, category);
    }

    public static class_304 nextMode() {
        bootstrap();
        return nextMode;
    }

    public static class_304 prevMode() {
        bootstrap();
        return prevMode;
    }

    public static class_304 autoDetect() {
        bootstrap();
        return autoDetect;
    }

    public static class_304.class_11900 category() {
        bootstrap();
        return category;
    }

    /**
     * Skipped when field_1724 is null or field_1755 is set. Each loop runs until method_1436
     * returns false, so one tick can apply several steps.
     */
    public static void tick(class_310 minecraft) {
        bootstrap();
        if (nextMode == null || minecraft.field_1724 == null || minecraft.field_1755 != null) return;
        while (nextMode.method_1436()) DisplayCycler.cycle(1);
        while (prevMode.method_1436()) DisplayCycler.cycle(-1);
        while (autoDetect.method_1436()) DisplayCycler.triggerAutoDetect();
    }
}
