/*
 * Starts the client through HostHarness with a legacy config file already in the game's config
 * folder. It then checks the migrated file, the key bindings registered at start, and that a
 * /pvphq command changes the saved config. The host is stopped in finally, so a failed assert does
 * not leave it running.
 */
package dev.cymelix.pvphqtagger.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.HostHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class StartTest {
    @TempDir
    Path game;

    // Job 1: the client entrypoint migrates the legacy config, registers the key bindings and the commands.
    @Test
    void startMigratesConfigRegistersKeysAndCommands() throws Exception {
        Path config = game.resolve("config/pvphqtagger.json");
        Files.createDirectories(config.getParent());
        // The legacy file has only provider and enabled. Its provider value, MCTIERS, is expected
        // to end up in prefixSource.
        Files.writeString(config, "{\"provider\":\"MCTIERS\",\"enabled\":true}");
        ExampleHost host = HostHarness.start(game, HostHarness.ALICE);
        try {
            assertEquals("MCTIERS", read(config).get("prefixSource").getAsString());
            // The order is asserted, so the three keys must be registered as next, previous, then
            // auto-detect.
            assertEquals(List.of("key.pvphqtagger.nextMode", "key.pvphqtagger.prevMode", "key.pvphqtagger.autoDetect"),
                    KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList());
            HostHarness.run(host, "/pvphq toggle");
            // toggle flips enabled from true to false and saves at once, because the file is read
            // right after the command.
            assertEquals(false, read(config).get("enabled").getAsBoolean());
        } finally {
            host.stop();
        }
    }

    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
