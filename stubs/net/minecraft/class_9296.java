// Stand-in for Minecraft's class_9296 (ProfileComponent): a profile known by UUID or by name.
package net.minecraft;

import java.util.UUID;

public record class_9296(UUID id, String name) {
    public static class_9296 method_73312(UUID id) { return new class_9296(id, null); }

    public static class_9296 method_74889(String name) { return new class_9296(null, name); }
}
