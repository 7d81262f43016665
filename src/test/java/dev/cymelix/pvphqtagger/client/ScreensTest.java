/*
 * Drives the mod menu's main screen by clicking drawn labels and checks the screen's texts and the
 * saved config along the way and after closing. The test starts its own host, opens the screen
 * with the "modmenu" command and reads its description through "screen". The helpers parse that
 * description with one pattern: texts gives the labels in draw order, and click hits a label's
 * text or widget. Both the config file and the current field_1755 are checked as the clicks go
 * through the sub-screens.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.HostHarness;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class ScreensTest {
    /**
     * Groups 1 to 3 are a text's label, x and y; groups 4 to 6 are a widget's x, y and label;
     * leading spaces let nested lines match.
     */
    private static final Pattern DRAWN =
            Pattern.compile("\\s*(?:text \"(.*)\" at (\\d+),(\\d+) .*|widget \\S+ at (\\d+),(\\d+) \\S+ \"(.*)\".*)");
    private static final String HINT = "Klicke auf +, um eine Tierlist hinzuzufügen.";

    @TempDir
    Path game;

    // Job 10: Mod Menu's main screen: + picks sources into the lowest free slot, tag settings, min tier, colour, advanced, close saves.
    @Test
    void mainScreenEditsSlotsAndSavesOnClose() throws Exception {
        ExampleHost host = HostHarness.start(game, HostHarness.ALICE);
        try {
            HostHarness.run(host, "join", "modmenu");
            // At the start: the title, a free slot, the PvPHQ slot, the statue's name, another
            // free slot and the hint.
            assertEquals(List.of("Universal Tier Tagger", "+", "PvPHQ", "Alice", "+", HINT), texts(host));
            assertTrue(host.handle("screen").stream().anyMatch(l -> l.startsWith("  statue skin/Alice")));
            click(host, "+");
            // The picker opened by + fills the lowest free slot, here Prefix 2.
            assertEquals("Tierlist für Prefix 2", texts(host).getFirst());
            click(host, "MCTiers");
            // A source choice is written at once; the file already holds it before the screen is
            // closed.
            assertEquals("MCTIERS", config().get("prefix2Source").getAsString());
            click(host, "+");
            click(host, "SubTiers");
            assertEquals(List.of("Universal Tier Tagger", "PvPHQ", "MCTiers", "SubTiers", "Alice", "+", HINT), texts(host));
            // Removing MCTiers frees slot 2 but leaves SubTiers in slot 3, so the saved file ends
            // with prefix2Source OFF and prefix3Source SUBTIERS.
            click(host, "MCTiers");
            click(host, "Entfernen");
            click(host, "PvPHQ");
            click(host, "Kit");
            // Scrolls the kit list down so Vanilla is drawn and clickable.
            host.handle("scroll 320 120 -10");
            click(host, "Vanilla");
            // A click near the top-left corner leaves the kit list, and the main layout shows
            // PvPHQ and SubTiers with a free slot in between.
            host.handle("click 1 1 1");
            assertEquals(List.of("Universal Tier Tagger", "+", "PvPHQ", "SubTiers", "Alice", "+", HINT), texts(host));
            click(host, "Min. Tier: Aus");
            click(host, "HT3");
            click(host, "Zurück");
            // Each click advances the colour style: Modern gives CLASSIC at once, and Classic
            // later gives PVPTIERS.
            click(host, "Colour style: Modern");
            assertEquals("CLASSIC", config().get("colorStyle").getAsString());
            click(host, "Erweiterte Config");
            assertTrue(host.client.field_1755 instanceof ClothConfigScreen);
            // Escape from the advanced screen returns to the main screen.
            host.handle("esc");
            assertTrue(host.client.field_1755 instanceof PvpHQMainScreen);
            click(host, "Min. Tier: HT3");
            click(host, "Zurück");
            click(host, "Colour style: Classic");
            // The last Zurück closes the main screen, leaving field_1755 null, and the saved
            // values are checked afterwards.
            click(host, "Zurück");
            assertNull(host.client.field_1755);
            JsonObject saved = config();
            assertEquals("OFF", saved.get("prefix2Source").getAsString());
            assertEquals("SUBTIERS", saved.get("prefix3Source").getAsString());
            assertEquals("KIT", saved.get("prefixDisplayMode").getAsString());
            assertEquals("VANILLA", saved.get("prefixKit").getAsString());
            assertEquals("HT3", saved.get("minimumTier").getAsString());
            assertEquals("PVPTIERS", saved.get("colorStyle").getAsString());
        } finally {
            host.stop();
        }
    }

    private JsonObject config() throws Exception {
        return JsonParser.parseString(Files.readString(game.resolve("config/pvphqtagger.json"))).getAsJsonObject();
    }

    /**
     * Keeps only plain text labels; widget lines match the pattern but leave group 1 null.
     */
    private static List<String> texts(ExampleHost host) throws Exception {
        List<String> out = new ArrayList<>();
        for (String line : host.handle("screen")) {
            Matcher m = DRAWN.matcher(line);
            if (m.matches() && m.group(1) != null) out.add(m.group(1));
        }
        return out;
    }

    private static void click(ExampleHost host, String label) throws Exception {
        List<String> screen = host.handle("screen");
        for (String line : screen) {
            Matcher m = DRAWN.matcher(line);
            if (!m.matches()) continue;
            boolean text = m.group(1) != null;
            if (label.equals(m.group(text ? 1 : 6))) {
                // Uses the text's position or, for a widget, its x,y, and clicks one pixel in from
                // that corner.
                int x = Integer.parseInt(m.group(text ? 2 : 4)), y = Integer.parseInt(m.group(text ? 3 : 5));
                host.handle("click " + (x + 1) + " " + (y + 1));
                return;
            }
        }
        // Fails with the whole description so the labels on screen can be seen.
        fail("no " + label + " in " + screen);
    }
}
