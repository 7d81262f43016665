/*
 * Presses the client's key bindings through the host and checks the action-bar message and the
 * saved config file after each press. The next and previous mode keys cycle a slot's display mode,
 * and the auto-detect key reads the inventory to pick a kit. Before each test the prefix mode is
 * set to highest and the suffix turned off in memory only; since the assertions read the file,
 * each checked value has been written by the key handler.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class KeysTest {
    @TempDir
    static Path game;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start(game, HostHarness.ALICE);
        HostHarness.run(host, "join");
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @BeforeEach
    void highestPrefixOnly() {
        PvpHQConfig.get().prefixDisplayMode(DisplayMode.HIGHEST);
        PvpHQConfig.get().suffixSource(TagSource.OFF);
    }

    // Job 11: next-mode key cycles the mode, auto-detect sets the detected kit or reports none, each on the action bar.
    @Test
    void keysCycleModeAndDetectKit() throws Exception {
        // The key press is followed by a tick before its message appears; from Highest the next
        // mode is Auto.
        assertTrue(HostHarness.run(host, "key key.pvphqtagger.nextMode", "tick").contains("[action bar] Display: Auto"));
        assertEquals("AUTO", config().get("prefixDisplayMode").getAsString());
        // A diamond sword with four protection 4 diamond armour pieces is detected as the Sword
        // kit, which puts the slot in KIT mode.
        List<String> out = HostHarness.run(host, "give diamond_sword", "give diamond_helmet protection=4",
                "give diamond_chestplate protection=4", "give diamond_leggings protection=4",
                "give diamond_boots protection=4", "key key.pvphqtagger.autoDetect", "tick");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[action bar]") && l.endsWith(" Sword detected")), out.toString());
        assertEquals("KIT", config().get("prefixDisplayMode").getAsString());
        assertEquals("SWORD", config().get("prefixKit").getAsString());
        // With an empty inventory no kit is found; the message is reported and nothing else is
        // checked.
        assertTrue(HostHarness.run(host, "clear", "key key.pvphqtagger.autoDetect", "tick")
                .contains("[action bar] ! No kit detected"));
    }

    // DisplayCycler: wraps from the first entry to the last and back; a slot whose provider lacks the kit keeps its mode.
    @Test
    void cycleWrapsBothWaysAndSkipsSlotsLackingTheKit() throws Exception {
        // SubTiers in the suffix slot, also on Highest, is the slot whose provider lacks the kit
        // reached below.
        PvpHQConfig.get().suffixSource(TagSource.SUBTIERS);
        PvpHQConfig.get().suffixDisplayMode(DisplayMode.HIGHEST);
        // Going back from Highest wraps round to the SMP kit entry.
        assertTrue(HostHarness.run(host, "key key.pvphqtagger.prevMode", "tick").contains("[action bar] Display: SMP"));
        JsonObject saved = config();
        assertEquals("KIT", saved.get("prefixDisplayMode").getAsString());
        assertEquals("SMP", saved.get("prefixKit").getAsString());
        // The suffix keeps HIGHEST because its provider has no SMP kit, while the prefix changes.
        assertEquals("HIGHEST", saved.get("suffixDisplayMode").getAsString());
        // Going forward from SMP wraps back to Highest.
        assertTrue(HostHarness.run(host, "key key.pvphqtagger.nextMode", "tick").contains("[action bar] Display: Highest"));
        assertEquals("HIGHEST", config().get("prefixDisplayMode").getAsString());
    }

    private static JsonObject config() throws Exception {
        // Reads the saved file under the game directory rather than the in-memory config.
        return JsonParser.parseString(Files.readString(game.resolve("config/pvphqtagger.json"))).getAsJsonObject();
    }
}
