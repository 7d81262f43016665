// Stand-in for Minecraft's class_8113 (DisplayEntity) and its text display with the text lines its renderer builds.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public abstract class class_8113 extends class_1297 {
    protected class_8113(class_1937 world) { super(world, UUID.randomUUID()); }

    public static class class_8123 extends class_8113 {
        public class_8123(class_1937 world) { super(world); }

        public class_2561 method_48915() { return class_2561.method_43473(); }

        public record class_8125(List<class_8126> comp_1247, int comp_1248) {}

        public record class_8126(class_5481 comp_1249, int comp_1250) {}
    }
}
