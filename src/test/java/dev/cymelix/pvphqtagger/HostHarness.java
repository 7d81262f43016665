package dev.cymelix.pvphqtagger;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_329;

import standin.ExampleHost;

/**
 * Starts the mod the way the example host does (fabric.mod.json's entrypoints, the stand-in rank server on
 * loopback with src/test/resources/players.json) and drives it by the host's lines. Surefire gives every test
 * class a fresh JVM, so each class may start one host.
 */
public final class HostHarness {
    public static final String ALICE = "Alice=9e145622-7977-4b6d-95eb-1c84432f41b3";

    private HostHarness() {
    }

    /** Starts the host in {@code game} as {@code player} (NAME[=UUID]) with the given online players. */
    public static ExampleHost start(Path game, String player, String... online) throws Exception {
        return start(game, Path.of("src/test/resources/players.json"), player, online);
    }

    public static ExampleHost start(Path game, Path players, String player, String... online) throws Exception {
        List<GameProfile> others = new ArrayList<>();
        for (String name : online) others.add(ExampleHost.profile(name));
        return new ExampleHost(game, players, ExampleHost.profile(player), others);
    }

    /** Runs the lines; returns what the host printed and every chat or action-bar line printed meanwhile. */
    public static List<String> run(ExampleHost host, String... lines) throws Exception {
        int before = class_329.PRINTED.size();
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.handle(line));
        out.addAll(0, class_329.PRINTED.subList(before, class_329.PRINTED.size()));
        return out;
    }

    /** Ticks (at most 200 times) until a chat or action-bar line printed from now on matches; returns the new lines. */
    public static List<String> tickUntil(ExampleHost host, Predicate<String> line) throws Exception {
        int before = class_329.PRINTED.size();
        for (int i = 0; i < 200; i++) {
            host.tick();
            List<String> printed = class_329.PRINTED.subList(before, class_329.PRINTED.size());
            if (printed.stream().anyMatch(line)) return new ArrayList<>(printed);
        }
        throw new AssertionError("no matching line within 200 ticks: " + class_329.PRINTED.subList(before, class_329.PRINTED.size()));
    }
}
