/*
 * Checks how PvpHQConfig.load reads a JSON file in a temporary directory and what it writes back.
 * Each test writes the file, calls load, and then inspects either the static PvpHQConfig.get()
 * instance or the file as load left it on disk. The @BeforeEach hook points PvpHQPlatform at that
 * directory before every test, so PvpHQConfig finds its file there. The config is static, so get()
 * only reflects a test's JSON after that test has loaded it. The tests cover URL and legacy-field
 * migration, explicit nulls and minimum-tier comparison.
 */
package dev.cymelix.pvphqtagger.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.api.Kit;
import dev.cymelix.pvphqtagger.client.PvpHQPlatform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Set;

import net.minecraft.class_2561;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path dir;
    /**
     * Path of the config file inside dir. The tests pass only if PvpHQConfig reads this same name
     * from configDirectory().
     */
    Path file;

    @BeforeEach
    void platform() {
        file = dir.resolve("pvphqtagger.json");
        // The platform is set before any load, so PvpHQConfig resolves its file in the fresh temp
        // directory that JUnit creates for each test.
        PvpHQPlatform.set(new PvpHQPlatform() {
            public Path configDirectory() {
                return dir;
            }

            // Client messages are discarded, so nothing the config reports during load reaches the
            // tests.
            public void sendClientMessage(class_2561 message) {
            }
        });
    }

    // Migration: a flowpvp.gg or blank URL becomes the PvPHQ URL, legacy mode/kit fill the prefix slot, a migrated file is not rewritten.
    @Test
    void loadMigratesApiUrlAndLegacySlot() throws Exception {
        // saved is the file after load, so it shows what load wrote back: the PvPHQ URL, the
        // legacy pair moved into the prefix fields, and absent suffix fields now stored as OFF and
        // SWORD.
        JsonObject saved = load("{'apiBaseUrl':'https://api.flowpvp.gg/v1','displayMode':'KIT','selectedKit':'AXE'}");
        assertEquals("https://pvphq.com/api", saved.get("apiBaseUrl").getAsString());
        assertEquals("KIT", saved.get("prefixDisplayMode").getAsString());
        assertEquals("AXE", saved.get("prefixKit").getAsString());
        assertEquals("OFF", saved.get("suffixSource").getAsString());
        assertEquals("SWORD", saved.get("suffixKit").getAsString());
        // A URL of a single space counts as blank, so reloading the rewritten object with it
        // yields the PvPHQ URL again.
        saved.addProperty("apiBaseUrl", " ");
        assertEquals("https://pvphq.com/api", load(saved.toString()).get("apiBaseUrl").getAsString());
        saved.addProperty("apiBaseUrl", "https://example.org/api");
        // The file is written directly instead of through the helper, then back-dated to mtime 0.
        // Any write by load would then show up as a changed mtime.
        Files.writeString(file, saved.toString());
        Files.setLastModifiedTime(file, FileTime.fromMillis(0));
        PvpHQConfig.load();
        assertEquals("https://example.org/api", PvpHQConfig.get().apiBaseUrl());
        // The mtime is still 0, so load did not write the file back. The custom URL survives
        // because only flowpvp.gg or blank URLs are replaced.
        assertEquals(0, Files.getLastModifiedTime(file).toMillis());
    }

    // Explicit JSON nulls read as the defaults, and the prefix slot is migrated to PvPHQ.
    @Test
    void explicitNullsReadAsDefaults() throws Exception {
        // Every key, legacy ones included, is an explicit null; load must treat each as absent and
        // not throw.
        JsonObject saved = load("{'apiBaseUrl':null,'provider':null,'prefixSource':null,'prefix2Source':null,'suffix3Source':null,"
                + "'displayMode':null,'prefixDisplayMode':null,'prefix2DisplayMode':null,'selectedKit':null,'prefixKit':null,"
                + "'suffixKit':null,'colorStyle':null,'showKitIcons':null,'showBrackets':null,'showSeparator':null,"
                + "'showUnranked':null,'hud':null,'hideHudInDebug':null,'hudAnchor':null,'minimumTier':null,'cycleKits':null}");
        PvpHQConfig c = PvpHQConfig.get();
        // Even with provider and displayMode null, the rewritten file gets prefixSource PVPHQ, so
        // the migration also runs on null legacy fields.
        assertEquals("PVPHQ", saved.get("prefixSource").getAsString());
        assertEquals("https://pvphq.com/api", c.apiBaseUrl());
        assertEquals(List.of(TagSource.PVPHQ, TagSource.OFF, TagSource.OFF), List.of(c.prefixSource(), c.prefix2Source(), c.suffix3Source()));
        assertEquals(List.of(DisplayMode.HIGHEST, DisplayMode.HIGHEST), List.of(c.prefixDisplayMode(), c.prefix2DisplayMode()));
        assertEquals(List.of(Kit.DIAMOND_SMP, Kit.SWORD), List.of(c.prefixKit(), c.suffixKit()));
        assertEquals(ColorStyle.MODERN, c.colorStyle());
        assertEquals(HudAnchor.TOP_LEFT, c.hudAnchor());
        assertEquals(List.of(true, false, true, false, true, true),
                List.of(c.showKitIcons(), c.showBrackets(), c.showSeparator(), c.showUnranked(), c.hud(), c.hideHudInDebug()));
        // An absent minimum tier reads as the empty string. The default cycle set holds eight kits
        // and leaves out DIAMOND_SMP, which is only the default prefix kit.
        assertEquals("", c.minimumTier());
        assertEquals(Set.of(Kit.SWORD, Kit.AXE, Kit.UHC, Kit.VANILLA, Kit.MACE, Kit.POT, Kit.NETHERITE_POT, Kit.SMP), c.cycleKits());
        // With only the prefix source checked as non-OFF, activeProviders holds just PVPHQ.
        assertEquals(List.of(RankProvider.PVPHQ), c.activeProviders());
    }

    // Minimum tier: none or unparsable passes everything, otherwise a tier passes at or above the minimum.
    @Test
    void minimumTierComparesByRank() throws Exception {
        // An empty object leaves no minimum, so even LT5 passes.
        load("{}");
        assertTrue(PvpHQConfig.get().meetsMinimumTier("LT5"));
        // The stored value is trimmed and upper-cased: ' lt3 ' parses to id LT3.
        load("{'minimumTier':' lt3 '}");
        PvpHQConfig c = PvpHQConfig.get();
        assertEquals("LT3", c.minimumTierParsed().orElseThrow().id());
        // The tier number decides first: LT1 and HT2 pass against LT3 while HT4 fails. MT3 counts
        // at or above LT3.
        assertTrue(c.meetsMinimumTier("LT3") && c.meetsMinimumTier("MT3") && c.meetsMinimumTier("HT2") && c.meetsMinimumTier("LT1"));
        assertFalse(c.meetsMinimumTier("HT4"));
        // A rank outside the HT/LT scheme, such as Champion, is let through.
        assertTrue(c.meetsMinimumTier("Champion"));
        // The setter accepts junk. It only makes the minimum unparsable, and an unparsable minimum
        // passes every tier.
        c.minimumTier("junk");
        assertTrue(c.meetsMinimumTier("LT5"));
        // Setting null stores the empty string, not null.
        c.minimumTier(null);
        assertEquals("", c.minimumTier());
    }

    /**
     * Turns single quotes into double quotes so the tests can inline JSON, loads the file, and
     * returns its contents as they are after load.
     */
    private JsonObject load(String json) throws Exception {
        Files.writeString(file, json.replace('\'', '"'));
        PvpHQConfig.load();
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
