/*
 * Checks the HUD panel through the host's "hud" output, a list of text and sprite draw lines with
 * position and colour. One host and one config are shared by both tests; method ordering makes the
 * loading test run first, while the own ranks are not yet cached. Settings changed for a test are
 * set back at its end because the config persists.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.HudAnchor;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HudTest {
    /**
     * The own player's id, used to poll the cache until the own ranks have arrived.
     */
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");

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

    // Job 17: the HUD shows "Lade..." until the own ranks arrive, then the slot's tags; nothing once toggled off.
    @Test
    @Order(1)
    void hudShowsOwnTagsAndNothingWhenDisabled() throws Exception {
        PvpHQConfig.get().hudAnchor(HudAnchor.TOP_LEFT);
        // Before any rank is cached the panel is a single grey loading text at offset 6,6.
        assertEquals(List.of("text \"Lade...\" at 6,6 #FFAAAAAA"), host.handle("hud"));
        // Ticks at most 200 times, stopping once the own PvPHQ entry is in the cache.
        for (int i = 0; i < 200 && RankedCache.get(ALICE, TagSource.PVPHQ).isEmpty(); i++) host.tick();
        List<String> hud = host.handle("hud");
        assertTrue(hud.contains("sprite minecraft:item/diamond_sword at 6,2 16x16 #FFFFFFFF"), hud.toString());
        assertTrue(hud.contains("text \"HT2\" at 24,6 #FFFFFFFF"), hud.toString());
        assertTrue(hud.contains("text \"Global HT2 #14\" at 6,22 #FFFFFFFF"), hud.toString());
        // Toggling twice leaves the HUD enabled again for the next test.
        HostHarness.run(host, "/pvphq toggle");
        assertEquals(List.of(), host.handle("hud"));
        HostHarness.run(host, "/pvphq toggle");
    }

    // HudAnchor: offsets count from the anchored edges, far edges clamp at 2, the height estimate has a 22 px floor.
    @Test
    void panelIsPlacedByAnchorAndOffset() throws Exception {
        PvpHQConfig config = PvpHQConfig.get();
        // Kit icons are turned off for the position checks and back on at the end.
        config.showKitIcons(false);
        assertEquals("7,9", origin(HudAnchor.TOP_LEFT, 7, 9));
        // An x offset of 600 would push a right-anchored panel past the left edge, so x clamps at
        // 2.
        assertEquals("2,9", origin(HudAnchor.TOP_RIGHT, 600, 9));
        assertEquals("7,305", origin(HudAnchor.BOTTOM_LEFT, 7, 9));
        // y counts up from the bottom edge: 305 + 9 = 294 + 20, so the two bottom-anchored panels
        // have the same height.
        assertEquals("470,294", origin(HudAnchor.BOTTOM_RIGHT, 10, 20));
        config.prefixSource(TagSource.OFF);
        // With only the "Kein Prefix/Suffix" line the panel is 24 px lower than at 305, its height
        // down to the 22 px floor.
        assertEquals("7,329", origin(HudAnchor.BOTTOM_LEFT, 7, 9));
        assertEquals(List.of("text \"Kein Prefix/Suffix\" at 7,329 #FF888888"), host.handle("hud"));
        config.prefixSource(TagSource.PVPHQ);
        config.showKitIcons(true);
    }

    /**
     * Sets anchor and offsets, renders the HUD and returns the "x,y" of the first draw line.
     */
    private static String origin(HudAnchor anchor, int x, int y) throws Exception {
        PvpHQConfig.get().hudAnchor(anchor);
        PvpHQConfig.get().hudOffsetX(x);
        PvpHQConfig.get().hudOffsetY(y);
        return host.handle("hud").getFirst().replaceAll(".* at (\\d+,\\d+) .*", "$1");
    }
}
