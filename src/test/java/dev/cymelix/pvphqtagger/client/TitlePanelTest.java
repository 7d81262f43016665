/*
 * Runs the title-screen extras directly: TitleProfilePanel.attach with the screen's widget adder,
 * then a TitleTiersButton, and reads the drawn lines from the screen's description. One host is
 * shared; method ordering runs the panel test first, while the own ranks are not yet cached, so
 * the loading text can be seen before the list fills. The second test builds a screen 500 wide and
 * checks that attach adds nothing to it.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.RankProvider;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_8765;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TitlePanelTest {
    /**
     * The own player's id, used to poll the cache until the own ranks arrive.
     */
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");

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

    // Job 16: what TitleScreenMixin runs: the profile panel (statue, tier list filled once ranks arrive) and the Tiers button.
    @Test
    @Order(1)
    void titleScreenGetsProfilePanelAndTiersButton() throws Exception {
        class_437 screen = class_310.method_1551().field_1755;
        // attach gets the screen and method_37063 as the callback that adds its widgets.
        TitleProfilePanel.attach(screen, screen::method_37063);
        assertTrue(screen.method_25396().stream().anyMatch(w -> w instanceof class_8765));
        assertTrue(screen.method_25396().stream().anyMatch(w -> w instanceof TitleTierListWidget));
        // Before ranks arrive the panel shows a grey loading line at 503,152.
        assertTrue(screen.describe().contains("  text \"Loading tiers...\" at 503,152 #FFAAAAAA"), screen.describe().toString());
        // Ticks at most 200 times, stopping once the own PvPHQ entry is cached.
        for (int i = 0; i < 200 && RankedCache.get(ALICE, RankProvider.PVPHQ).isEmpty(); i++) host.tick();
        List<String> drawn = screen.describe();
        // The loading line at 503,152 is replaced by the provider summary, and the first tier row
        // is drawn below it at 521,171.
        assertTrue(drawn.contains("  text \"PvPHQ · HT2 #14\" at 503,152 #FFCCCCCC"), drawn.toString());
        assertTrue(drawn.contains("  text \"★ HT2 Sword #14\" at 521,171 #FFFFFFFF"), drawn.toString());
        screen.method_37063(new TitleTiersButton(400, 222, class_310.method_1551().method_53462()));
        // 401,223 is one pixel inside the button placed at 400,222.
        host.handle("click 401 223");
        // The click alone leaves the screen in place; the tiers screen for the own player is shown
        // only after the next tick.
        assertSame(screen, host.client.field_1755);
        host.handle("tick");
        assertEquals("Tiers: Alice", host.client.field_1755.method_25440().getString());
        assertTrue(host.client.field_1755 instanceof TiersScreen);
    }

    // TitleProfilePanel: a screen too narrow for the statue beside the buttons gets no panel.
    @Test
    void narrowTitleScreenGetsNoPanel() {
        class_442 screen = new class_442();
        // A width of 500 is too narrow for the statue beside the buttons, so attach adds neither
        // of its widgets and the child count stays at 1.
        screen.method_25423(500, 360);
        TitleProfilePanel.attach(screen, screen::method_37063);
        assertEquals(1, screen.method_25396().size());
    }
}
