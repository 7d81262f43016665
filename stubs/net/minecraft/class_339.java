// Stand-in for Minecraft's class_339 (ClickableWidget): a rectangle with a message that takes left clicks.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x, y;
    protected int field_22758, field_22759;
    private class_2561 message;
    public boolean field_22763 = true;
    protected boolean field_22762;
    protected float field_22765 = 1.0f;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() { return x; }

    public int method_46427() { return y; }

    public int method_25368() { return field_22758; }

    public int method_25364() { return field_22759; }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public class_2561 method_25369() { return message; }

    public void method_25355(class_2561 message) { this.message = message; }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    public void method_25348(class_11909 click, boolean doubleClick) {}

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // No click sound plays here, unlike Minecraft's ClickableWidget, which plays one before
        // calling onClick.
        if (click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) return false;
        method_25348(click, doubleClick);
        return true;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        // Only the active flag is checked. Minecraft also requires the widget to be visible, a
        // field this stub lacks.
        return field_22763 && mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    protected abstract void method_47399(class_6382 output);

    protected void method_37021(class_6382 output) {}
}
