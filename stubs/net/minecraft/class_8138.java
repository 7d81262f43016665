// Stand-in for Minecraft's class_8138 (DisplayEntityRenderer) and its text display renderer, which fills the render state.
package net.minecraft;

import java.util.List;

public abstract class class_8138 extends class_897 {
    public static class class_8141 extends class_8138 {
        // One line holding the display's text, measured with the client's font.
        public void method_62409(class_8113.class_8123 entity, class_10071 state, float tickProgress) {
            class_2561 text = entity.method_48915();
            int width = class_310.method_1551().field_1772.method_27525(text);
            state.field_53589 = new class_8113.class_8123.class_8125(
                    List.of(new class_8113.class_8123.class_8126(text.method_30937(), width)), width);
        }
    }
}
