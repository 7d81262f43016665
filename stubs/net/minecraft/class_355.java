// Stand-in for Minecraft's class_355 (PlayerListHud): the name the tab list shows for an entry.
package net.minecraft;

public final class class_355 {
    public class_2561 method_1918(class_640 entry) {
        return entry.method_2971() != null ? entry.method_2971() : class_2561.method_43470(entry.method_2966().name());
    }
}
