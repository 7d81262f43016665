// Stand-in for Minecraft's class_310 (MinecraftClient): the one client with its queued work, screen, session, player, world and HUD.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    // Scaled window size every screen and HUD frame is laid out at.
    public static final int WIDTH = 640, HEIGHT = 360;
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_320 session = new class_320();
    private final GameProfile profile;
    private final class_1071 skinProvider = new class_1071();
    private final class_11786 skinCache = new class_11786();
    private final class_5599 entityModels = new class_5599();
    private final class_11701 atlases = new class_11701();
    public final Path gameDir;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    // Set by the host on join, cleared on leave.
    public class_1657 field_1724;
    public class_638 field_1687;
    public class_634 networkHandler;

    // The session's own profile is the player the host plays as.
    public class_310(Path gameDir, GameProfile profile) {
        this.gameDir = gameDir;
        this.profile = profile;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public void execute(Runnable task) { tasks.add(task); }

    // The host calls this once per tick: runs the work queued so far (and what that work queues).
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    // Like the game, closing to no screen outside a world shows the title screen.
    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(WIDTH, HEIGHT);
    }

    public class_320 method_1548() { return session; }

    public GameProfile method_53462() { return profile; }

    public class_1297 method_1560() { return field_1724; }

    public class_634 method_1562() { return networkHandler; }

    public class_5599 method_31974() { return entityModels; }

    public class_1071 method_1582() { return skinProvider; }

    public class_11786 method_73362() { return skinCache; }

    public class_11701 method_72703() { return atlases; }
}
