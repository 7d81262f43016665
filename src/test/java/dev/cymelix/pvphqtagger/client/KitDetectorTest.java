/*
 * Checks KitDetector.detect on inventories that fit several kits at once, expecting the more
 * specific kit each time. One host is started for the test and stopped in finally; the helper
 * empties the inventory, gives the items and calls the detector. Item strings hold an item id
 * followed by enchantment or potion arguments, and a comma separates several items.
 */
package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.api.Kit;

import java.nio.file.Path;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;

class KitDetectorTest {
    /**
     * A full netherite armour set, split on commas by detect.
     */
    private static final String NETHERITE = "netherite_helmet,netherite_chestplate,netherite_leggings,netherite_boots";
    /**
     * A full diamond armour set with protection 4 on every piece.
     */
    private static final String DIAMOND =
            "diamond_helmet protection=4,diamond_chestplate protection=4,diamond_leggings protection=4,diamond_boots protection=4";

    /**
     * An instance field, so the directory is fresh for this test.
     */
    @TempDir
    Path game;

    // KitDetector: the more specific kit wins on inventories that fit several kits.
    @Test
    void specificKitsWinOverTheKitsTheyOverlap() throws Exception {
        ExampleHost host = HostHarness.start(game, HostHarness.ALICE);
        try {
            HostHarness.run(host, "join");
            // Maces with a spear and netherite armour give MACE, not SPEAR_MACE; a mace and spear
            // alone give SPEAR_MACE.
            assertEquals(Optional.of(Kit.MACE), detect(host, NETHERITE, "mace density=5", "mace breach=4", "diamond_spear"));
            assertEquals(Optional.of(Kit.SPEAR_MACE), detect(host, "mace", "diamond_spear"));
            // The diamond set does not stop a netherite set with a sword and strength potion from
            // counting as NETHERITE_POT; without the netherite it is POT.
            assertEquals(Optional.of(Kit.NETHERITE_POT),
                    detect(host, NETHERITE, "diamond_sword", "splash_potion potion=strong_strength", DIAMOND));
            assertEquals(Optional.of(Kit.POT), detect(host, DIAMOND, "diamond_sword", "splash_potion potion=strong_strength"));
            // Crystals with both armour sets give DIAMOND_VANILLA, with netherite only VANILLA.
            assertEquals(Optional.of(Kit.DIAMOND_VANILLA), detect(host, NETHERITE, "end_crystal", DIAMOND));
            assertEquals(Optional.of(Kit.VANILLA), detect(host, NETHERITE, "end_crystal"));
            assertEquals(Optional.of(Kit.TRIDENT), detect(host, DIAMOND, "diamond_sword", "trident"));
            assertEquals(Optional.of(Kit.SWORD), detect(host, DIAMOND, "diamond_sword"));
            // An extra protection 3 diamond helmet beside the diamond set and sword gives no kit.
            assertEquals(Optional.empty(), detect(host, DIAMOND, "diamond_sword", "diamond_helmet protection=3"));
        } finally {
            host.stop();
        }
    }

    private static Optional<Kit> detect(ExampleHost host, String... items) throws Exception {
        // Emptied first so items from the previous call do not carry over.
        host.handle("clear");
        for (String item : items) {
            // Each comma-separated part is given on its own with its arguments.
            for (String one : item.split(",")) host.handle("give " + one);
        }
        return KitDetector.detect();
    }
}
