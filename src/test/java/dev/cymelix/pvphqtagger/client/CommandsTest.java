/*
 * Drives the client's chat commands end to end on one host started for the whole class, checking
 * chat lines, the RankedCache contents and the saved JSON config. Commands go through
 * HostHarness.run; replies that arrive later are polled for by ticking the host until a matching
 * line or screen appears. The host, the PvpHQConfig singleton and the cache all persist between
 * tests, so reset restores the source and mode fields before each test and saves them to disk.
 * Small helpers read the saved file, wait for the tiers screen and click a widget by its label.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.DisplayMode;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class CommandsTest {
    /**
     * Id the host resolves for the name Carol: the lookup test asks by name and then reads the
     * cache under this id.
     */
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");
    /**
     * Id that no command looks up; a dummy cache entry under it shows that a command empties the
     * whole cache rather than refreshing one player.
     */
    private static final UUID OTHER = UUID.fromString("0b7e8a4c-1d2f-4e3a-9b5c-6d7e8f9a0b1c");
    /**
     * Matches one widget line of a screen description: groups 1 to 4 are x, y, width and height,
     * and group 5 is the quoted label that click compares.
     */
    private static final Pattern WIDGET = Pattern.compile("widget \\S+ at (\\d+),(\\d+) (\\d+)x(\\d+) \"(.*)\"");

    /**
     * Static, so all tests share one game directory and config file; tests that compare the file
     * rely on the state reset saves.
     */
    @TempDir
    static Path game;
    static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        host = HostHarness.start(game, HostHarness.ALICE);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Only these four fields are restored, so a value another test changes (for example
     * cacheTtlSeconds or fallbackToHighest) carries over to later tests.
     */
    @BeforeEach
    void reset() throws Exception {
        HostHarness.run(host, "join");
        PvpHQConfig config = PvpHQConfig.get();
        config.enabled(true);
        config.prefixSource(TagSource.PVPHQ);
        config.suffixSource(TagSource.OFF);
        config.prefixDisplayMode(DisplayMode.HIGHEST);
        // Saving matters because readConfig reads the file, not the in-memory config; without it a
        // file check could see a previous test's values.
        PvpHQConfig.save();
    }

    // Job 2: /pvphq prints the help lines, then the own player's stats.
    @Test
    void helpThenOwnStats() throws Exception {
        // The bare command answers at once with exactly 10 help lines; the own stats need a fetch,
        // so they are waited for separately.
        List<String> help = HostHarness.run(host, "/pvphq");
        assertEquals(10, help.size());
        assertEquals("[chat] Universal Tier Tagger", help.getFirst());
        assertEquals("[chat] /pvphq reload — Config neu laden", help.getLast());
        // Keeps ticking until a stats line for the own player appears and takes the last line
        // collected.
        String stats = HostHarness.tickUntil(host, line -> line.startsWith("[chat] Alice · ")).getLast();
        // A stats message is one chat line: a header of name, provider, global tier and position,
        // then a newline and indented kit rows starting with Sword.
        assertTrue(stats.startsWith("[chat] Alice · PvPHQ · HT2 (#14)\n  Sword"), stats);
    }

    // Job 3: /pvphq <player> prints one stats message per active provider and caches each result.
    @Test
    void lookupPrintsAndCachesEveryActiveProvider() throws Exception {
        // With the suffix on SubTiers and the prefix on PvPHQ from reset, two providers are
        // active, so the wait ends on the SubTiers message and exactly two Carol lines are
        // expected.
        PvpHQConfig.get().suffixSource(TagSource.SUBTIERS);
        HostHarness.run(host, "/pvphq Carol");
        List<String> stats = HostHarness.tickUntil(host, line -> line.startsWith("[chat] Carol · SubTiers")).stream()
                .filter(line -> line.startsWith("[chat] Carol · ")).toList();
        assertEquals(2, stats.size(), stats.toString());
        assertTrue(stats.get(0).startsWith("[chat] Carol · PvPHQ · LT4 (#312)\n"), stats.get(0));
        assertEquals("LT4", RankedCache.get(CAROL, RankProvider.PVPHQ).orElseThrow().globalRank());
        assertTrue(RankedCache.get(CAROL, RankProvider.SUBTIERS).orElseThrow().kit(Kit.ELYTRA).isPresent());
        // MCTiers is in neither slot, so nothing is fetched or cached for it.
        assertTrue(RankedCache.get(CAROL, RankProvider.MCTIERS).isEmpty());
    }

    // Job 3 errors: an unknown name is not found; with no active provider nothing is fetched.
    @Test
    void lookupUnknownPlayerAndNoProvider() throws Exception {
        HostHarness.run(host, "/pvphq Nobody");
        HostHarness.tickUntil(host, line -> line.equals("[chat] Spieler nicht gefunden: Nobody"));
        // The suffix is already off from reset, so turning the prefix off leaves no active
        // provider.
        PvpHQConfig.get().prefixSource(TagSource.OFF);
        HostHarness.run(host, "/pvphq Carol");
        List<String> out = HostHarness.tickUntil(host, line -> line.startsWith("[chat] Kein"));
        // The exact one-element list shows that nothing else, such as a stats line, was printed
        // while waiting.
        assertEquals(List.of("[chat] Kein Prefix- oder Suffix-Provider gesetzt."), out);
    }

    // Job 4: /tiers <player> opens the tiers screen, one column per provider, "Down" for a failing one; /tiers shows one's own.
    @Test
    void tiersOpensScreenWithColumnPerProvider() throws Exception {
        HostHarness.run(host, "/tiers Bob");
        // Waits until a failed column shows "Down" and no column still shows the loading text, so
        // the headers checked below are final.
        List<String> screen = tickUntilScreen(lines -> lines.stream().anyMatch(l -> l.contains("\"Down\""))
                && lines.stream().noneMatch(l -> l.contains("Lade Tiers")));
        assertEquals("screen TiersScreen: Tiers: Bob", screen.getFirst());
        // Column headers are the texts drawn at y 30; a provider with a result adds its global
        // tier after the dot, and one that failed shows its name alone.
        List<String> headers = screen.stream().map(Pattern.compile("text \"([^\"]*)\" at \\d+,30 ")::matcher)
                .filter(Matcher::find).map(m -> m.group(1)).toList();
        assertEquals(List.of("PvPHQ · Unranked", "MCTiers · HT4", "MCPVP · LT4", "PvPTiers", "SubTiers · Unranked"), headers);
        assertEquals(1, screen.stream().filter(l -> l.contains("\"Down\"")).count());
        assertTrue(screen.stream().anyMatch(l -> l.contains("\"PvPTiers ist gerade down.\"")), screen.toString());
        // A tick after the bare /tiers is needed before the new screen is in place, and its title
        // names the own player.
        HostHarness.run(host, "esc", "/tiers", "tick");
        assertEquals("Tiers: Alice", host.client.field_1755.method_25440().getString());
    }

    // Job 5: /pvphq prefix|suffix <source> completes, sets and saves the source and clears the cache; an unknown one is refused.
    @Test
    void sourceCommandsSetSaveAndRefuseUnknown() throws Exception {
        // Completions for the partial word "m" come back sorted: mcpvp, then mctiers.
        assertEquals(List.of("suggestions: [mcpvp, mctiers]"), HostHarness.run(host, "suggest /pvphq prefix m"));
        RankedCache.put(RankProvider.PVPHQ, RankedPlayer.empty(OTHER));
        assertEquals(List.of("[chat] Suffix: MCTiers"), HostHarness.run(host, "/pvphq suffix mct"));
        assertEquals("MCTIERS", readConfig().get("suffixSource").getAsString());
        assertTrue(RankedCache.get(OTHER, RankProvider.PVPHQ).isEmpty());
        // Upper-case input is accepted, and the reply names the source as "Aus".
        assertEquals(List.of("[chat] Prefix: Aus"), HostHarness.run(host, "/pvphq prefix OFF"));
        assertEquals(TagSource.OFF, PvpHQConfig.get().prefixSource());
        // Snapshot of the saved file, compared after the refused command to show that a refusal
        // writes nothing.
        String saved = Files.readString(PvpHQConfig.path());
        assertEquals(List.of("[chat] Unbekannte Quelle. off, pvphq, mctiers, pvptiers oder subtiers."),
                HostHarness.run(host, "/pvphq prefix tiers2"));
        assertEquals(TagSource.OFF, PvpHQConfig.get().prefixSource());
        assertEquals(saved, Files.readString(PvpHQConfig.path()));
    }

    // Job 6: /pvphq kit completes, accepts every completion, sets the slot's kit or mode; an unknown kit is refused.
    @Test
    void kitCommandsSetModeAndRefuseUnknown() throws Exception {
        assertEquals(List.of("suggestions: [smp, spear, speed, sword]"), HostHarness.run(host, "suggest /pvphq kit s"));
        // An empty kit argument lists every completion; the list is cut out from between the
        // square brackets and split on ", ".
        String all = HostHarness.run(host, "suggest /pvphq kit ").getFirst();
        List<String> kits = Arrays.asList(all.substring(all.indexOf('[') + 1, all.length() - 1).split(", "));
        // Every kit plus two mode words (the refusal message offers highest and global).
        assertEquals(Kit.values().length + 2, kits.size());
        // Every offered completion must be accepted; each one changes the prefix slot, which is
        // why the exact values are set again afterwards.
        for (String kit : kits) {
            assertTrue(HostHarness.run(host, "/pvphq kit " + kit).getFirst().startsWith("[chat] Anzeige: "), kit);
        }
        // "spear" selects the SPEAR_MACE kit and switches the slot to KIT mode, and both are
        // saved.
        assertEquals(List.of("[chat] Anzeige: Spear"), HostHarness.run(host, "/pvphq kit spear"));
        assertEquals(DisplayMode.KIT, PvpHQConfig.get().prefixDisplayMode());
        assertEquals("SPEAR_MACE", readConfig().get("prefixKit").getAsString());
        // "global" changes only the mode; the kit stays SPEAR_MACE, as the last assertion checks.
        assertEquals(List.of("[chat] Anzeige: globaler Rank"), HostHarness.run(host, "/pvphq kit global"));
        assertEquals("GLOBAL", readConfig().get("prefixDisplayMode").getAsString());
        // "rod" is refused with the list of accepted words, and both mode and kit keep their
        // values.
        assertTrue(HostHarness.run(host, "/pvphq kit rod").getFirst()
                .startsWith("[chat] Unbekanntes Kit. highest, global oder: Sword, Axe, UHC"));
        assertEquals(DisplayMode.GLOBAL, PvpHQConfig.get().prefixDisplayMode());
        assertEquals(Kit.SPEAR_MACE, PvpHQConfig.get().prefixKit());
    }

    // setKit: "best" in any case means highest; the kit goes to the first active slot (the suffix when the prefix is off).
    @Test
    void setKitBestAliasAndCyclingSlot() throws Exception {
        PvpHQConfig config = PvpHQConfig.get();
        // Starts from GLOBAL so that HIGHEST afterwards can only come from the upper-case "BEST".
        config.prefixDisplayMode(DisplayMode.GLOBAL);
        assertEquals(List.of("[chat] Anzeige: höchstes Kit"), HostHarness.run(host, "/pvphq kit BEST"));
        assertEquals(DisplayMode.HIGHEST, config.prefixDisplayMode());
        // With the prefix off, the first active slot is the suffix, so the kit and KIT mode land
        // there and the prefix keeps its mode and kit.
        config.prefixSource(TagSource.OFF);
        config.suffixSource(TagSource.SUBTIERS);
        Kit prefixKit = config.prefixKit();
        HostHarness.run(host, "/pvphq kit bow");
        assertEquals(Kit.BOW, config.suffixKit());
        assertEquals(DisplayMode.KIT, config.suffixDisplayMode());
        assertEquals(DisplayMode.HIGHEST, config.prefixDisplayMode());
        assertEquals(prefixKit, config.prefixKit());
    }

    // Job 8: /pvphq reload re-reads the edited config file and clears the cache.
    @Test
    void reloadRereadsConfigAndClearsCache() throws Exception {
        // Dummy cache entry that must be gone after the reload.
        RankedCache.put(RankProvider.PVPHQ, RankedPlayer.empty(OTHER));
        JsonObject json = readConfig();
        // The file is edited directly, behind the in-memory config's back, so the new values can
        // only come from re-reading it.
        json.addProperty("prefixSource", "MCPVP");
        json.addProperty("cacheTtlSeconds", 120);
        Files.writeString(PvpHQConfig.path(), json.toString());
        assertEquals(List.of("[chat] PvPHQ-Config neu geladen, Cache geleert."), HostHarness.run(host, "/pvphq reload"));
        assertEquals(TagSource.MCPVP, PvpHQConfig.get().prefixSource());
        assertEquals(120, PvpHQConfig.get().cacheTtlSeconds());
        assertTrue(RankedCache.get(OTHER, RankProvider.PVPHQ).isEmpty());
    }

    // Job 9: /pvphq settings and /pvphq config open the Cloth Config screen; a click changes an entry, Save writes the file.
    @Test
    void configScreenSavesToFile() throws Exception {
        // The tick lets the opened screen replace the chat screen before field_1755 is checked.
        HostHarness.run(host, "/pvphq settings", "tick");
        assertInstanceOf(ClothConfigScreen.class, host.client.field_1755);
        HostHarness.run(host, "esc", "/pvphq config", "tick");
        assertEquals("Universal Tier Tagger", host.client.field_1755.method_25440().getString());
        // The toggle changes the entry on screen, but the file keeps false until Save is pressed.
        click("Fall back to highest: false");
        assertTrue(host.client.field_1755.describe().stream().anyMatch(l -> l.endsWith("\"Fall back to highest: true\"")));
        assertFalse(readConfig().get("fallbackToHighest").getAsBoolean());
        click("Save");
        // Save closes the screen, leaving field_1755 null, writes the file and updates the
        // in-memory config.
        assertNull(host.client.field_1755);
        assertTrue(readConfig().get("fallbackToHighest").getAsBoolean());
        assertTrue(PvpHQConfig.get().fallbackToHighest());
    }

    // Command tree: a missing argument, an extra word or an unknown command is an error, not run.
    @Test
    void incompleteOrUnknownCommandIsAnError() throws Exception {
        // Covers a missing argument after kit, prefix and suffix, an extra word after toggle, and
        // an unknown root command.
        for (String command : List.of("pvphq kit", "pvphq prefix", "pvphq suffix", "pvphq toggle now", "tier")) {
            assertEquals(List.of("Unknown or incomplete command: " + command), HostHarness.run(host, "/" + command));
        }
        // Still enabled, so the toggle with an extra word did not run.
        assertTrue(PvpHQConfig.get().enabled());
    }

    // TagSource.fromCommand: alias families in any case and trimmed, "pvp" is PvPHQ, unknown or blank is empty, Locale.ROOT.
    @Test
    void tagSourceFromCommandWords() {
        Map<TagSource, List<String>> words = Map.of(
                TagSource.OFF, List.of("off", "AUS", "none", "disabled", "kein"),
                TagSource.PVPHQ, List.of("pvphq", "pvp", "hq", "FlowPvP"),
                TagSource.MCTIERS, List.of("mctiers", "mctier", "mct", "tiers"),
                TagSource.MCPVP, List.of("mcpvp", "mcp", "mc", "pvp.com"),
                TagSource.PVPTIERS, List.of("pvptiers", "pvptier", "ptiers", " pt "),
                TagSource.SUBTIERS, List.of("SubTiers", "subtier", "stiers", "st"));
        words.forEach((source, list) -> list.forEach(word -> assertEquals(Optional.of(source), TagSource.fromCommand(word), word)));
        // Arrays.asList is used because it accepts null; the list covers null, empty, blank, near
        // misses and two words in one string.
        for (String word : Arrays.asList(null, "", "  ", "tier", "pvphq2", "aus off")) {
            assertEquals(Optional.empty(), TagSource.fromCommand(word), word);
        }
        // Every source name the config offers for the command parses back to the enum constant of
        // the same lower-case name.
        for (String name : PvpHQConfig.sourceCommandNames()) {
            assertEquals(name, TagSource.fromCommand(name).orElseThrow().name().toLowerCase(Locale.ROOT));
        }
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("tr"));
            assertEquals(Optional.of(TagSource.MCTIERS), TagSource.fromCommand("MCTIERS"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    // Kit.fromCommand: API keys with '-' or ' ' for '_', aliases, short and display names in any case, Locale.ROOT; blank/unknown empty.
    @Test
    void kitFromCommandKeysAliasesAndNames() {
        // Each key maps an input form to the kit it must give: separators as '-' or ' ', aliases,
        // display names and surrounding spaces.
        Map<String, Kit> inputs = Map.of("diamond_smp", Kit.DIAMOND_SMP, "dia-smp", Kit.DIAMOND_SMP, "Armor Trim", Kit.TRIM,
                "DiaVanilla", Kit.DIAMOND_VANILLA, "NethOP", Kit.NETHERITE_POT, "tnt-minecart", Kit.HT_CART,
                "shield", Kit.AXE, " sword ", Kit.SWORD, "cart", Kit.HT_CART);
        inputs.forEach((input, kit) -> assertEquals(Optional.of(kit), Kit.fromCommand(input), input));
        // Every kit's lower-case short name and its display name both round-trip to that kit.
        for (Kit kit : Kit.values()) {
            assertEquals(Optional.of(kit), Kit.fromCommand(kit.shortName().toLowerCase(Locale.ROOT)), kit.shortName());
            assertEquals(Optional.of(kit), Kit.fromCommand(kit.displayName()), kit.displayName());
        }
        // "highest" is a display mode word, not a kit, so it is refused here.
        for (String input : Arrays.asList(null, "", " ", "rod", "diamond", "highest")) {
            assertEquals(Optional.empty(), Kit.fromCommand(input), input);
        }
        Locale locale = Locale.getDefault();
        try {
            // "armor_trim" holds an 'i', whose upper-case form differs under the Turkish locale,
            // so the match has to use Locale.ROOT.
            Locale.setDefault(Locale.forLanguageTag("tr"));
            assertEquals(Optional.of(Kit.TRIM), Kit.fromCommand("armor_trim"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Reads the file on disk so that assertions see what was saved, not the in-memory state.
     */
    private static JsonObject readConfig() throws Exception {
        return JsonParser.parseString(Files.readString(PvpHQConfig.path())).getAsJsonObject();
    }

    /**
     * Ticks up to 200 times and stops as soon as field_1755 is a TiersScreen whose description
     * satisfies done; on timeout it fails with the current screen's description, or "none".
     */
    private static List<String> tickUntilScreen(Predicate<List<String>> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            host.tick();
            if (host.client.field_1755 instanceof TiersScreen screen && done.test(screen.describe())) return screen.describe();
        }
        throw new AssertionError("screen not ready: " + (host.client.field_1755 == null ? "none" : host.client.field_1755.describe()));
    }

    /**
     * Clicks the centre of the first widget whose label is exactly label; for a widget at 100,50
     * of size 200x20 that is 100+200/2, 50+20/2 = 200,60.
     */
    private static void click(String label) throws Exception {
        for (String line : host.client.field_1755.describe()) {
            Matcher m = WIDGET.matcher(line);
            if (m.find() && m.group(5).equals(label)) {
                int x = Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2;
                int y = Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2;
                HostHarness.run(host, "click " + x + " " + y);
                return;
            }
        }
        throw new AssertionError("no widget " + label);
    }
}
