// Stand-in for Minecraft's class_1297 (Entity): UUID, world, no vehicle and no passengers.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_1297 {
    private final class_1937 world;
    private final UUID uuid;

    public class_1297(class_1937 world, UUID uuid) {
        this.world = world;
        this.uuid = uuid;
    }

    public UUID method_5667() { return uuid; }

    public class_1937 method_73183() { return world; }

    public class_1297 method_5854() { return null; }

    public List<class_1297> method_5685() { return List.of(); }
}
