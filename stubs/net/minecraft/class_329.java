// Stand-in for Minecraft's class_329 (InGameHud): chat, action bar, debug HUD and player list; every message is printed and kept.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class class_329 {
    // Every printed chat and action-bar line, as printed, for tests to read.
    public static final List<String> PRINTED = new CopyOnWriteArrayList<>();
    private final class_338 chat = new class_338();
    private final class_340 debug = new class_340();

    static void print(String line) {
        PRINTED.add(line);
        System.out.println(line);
    }

    public class_338 method_1743() { return chat; }

    public class_340 method_53531() { return debug; }

    // Action-bar (overlay) message.
    public void method_1758(class_2561 message, boolean tinted) { print("[action bar] " + message.getString()); }
}
