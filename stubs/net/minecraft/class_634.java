// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): the tab list the host fills on join.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class class_634 {
    private final Map<UUID, class_640> entries = new LinkedHashMap<>();

    public void add(class_640 entry) { entries.put(entry.method_2966().id(), entry); }

    public Collection<class_640> method_2880() { return entries.values(); }

    public class_640 method_2871(UUID id) { return entries.get(id); }
}
