// Stand-in for Minecraft's class_8765 (PlayerSkinWidget): the player statue; it notes which skin it shows.
package net.minecraft;

import java.util.function.Supplier;

public class class_8765 extends class_339 {
    private final Supplier<class_8685> skin;

    public class_8765(int width, int height, class_5599 models, Supplier<class_8685> skin) {
        super(0, 0, width, height, class_5244.field_39003);
        this.skin = skin;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.note(String.format("statue %s at %d,%d %dx%d", skin.get().texture(), method_46426(), method_46427(), field_22758, field_22759));
    }

    @Override
    protected void method_47399(class_6382 output) {}
}
