// Stand-in for Minecraft's class_437 (Screen): holds widgets, routes clicks, scrolls and keys to them, draws them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    protected final class_2561 field_22785;
    public int field_22789, field_22790;
    protected final class_310 field_22787 = class_310.method_1551();
    protected final class_327 field_22793 = field_22787.field_1772;
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) { this.field_22785 = title; }

    public class_2561 method_25440() { return field_22785; }

    // Sets the size and rebuilds the widgets.
    public void method_25423(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {}

    protected void method_37067() { children.clear(); }

    public <T extends class_364> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_37066(class_364 widget) { children.remove(widget); }

    public List<? extends class_364> method_25396() { return children; }

    // Background, then the screen itself, as the game does each frame.
    public void method_47413(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {}

    protected void method_57728(class_332 context, float delta) {}

    protected void method_57735(class_332 context) {}

    protected void method_52752(class_332 context) {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : List.copyOf(children)) {
            if (child instanceof class_339 widget) widget.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Focus stays where it was here, unlike Minecraft's Screen, which focuses the child that
        // took the click.
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(click, doubleClick)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Only Escape is handled, and method_25421 is not consulted. Minecraft closes only when
        // that returns true, and passes other keys to the focused child.
        if (key.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() { field_22787.method_1507(null); }

    public boolean method_25421() { return true; }

    // For the host's "screen" command: the title, every drawn line, then every widget.
    public List<String> describe() {
        class_332 context = new class_332(field_22789, field_22790);
        method_47413(context, -1, -1, 0);
        List<String> out = new ArrayList<>();
        out.add("screen " + getClass().getSimpleName() + ": " + field_22785.getString());
        context.lines.forEach(line -> out.add("  " + line));
        for (class_364 child : children) {
            if (child instanceof class_339 w) {
                out.add(String.format("  widget %s at %d,%d %dx%d \"%s\"%s", w.getClass().getSimpleName(), w.method_46426(),
                        w.method_46427(), w.method_25368(), w.method_25364(), w.method_25369().getString(), w.field_22763 ? "" : " (inactive)"));
            }
        }
        return out;
    }
}
