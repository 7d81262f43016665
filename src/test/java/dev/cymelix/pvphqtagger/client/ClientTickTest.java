package dev.cymelix.pvphqtagger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.api.MojangClient;
import dev.cymelix.pvphqtagger.cache.RankedCache;
import dev.cymelix.pvphqtagger.config.RankProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;
import standin.RankServer;

/**
 * Drives one host session through the stages each client tick handles: opening a queued screen,
 * bulk-resolving offline names, polling ranks into RankedCache, writing the cache file, clearing
 * on leave, and idling while disabled. A single test walks these stages in order, because each
 * relies on the cache and server log the previous one left. The server's full request log is
 * asserted, so adding or reordering commands changes the expected requests.
 */
class ClientTickTest {
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");

    @TempDir
    Path game;

    // Job 12: queued screen on the next tick; polls fill RankedCache, offline names bulk-resolved, file written, leave clears, disabled idles.
    @Test
    void tickPollsPlayersPrefetchesOfflineNamesClearsOnLeaveAndOpensQueuedScreens() throws Exception {
        RankServer server = RankServer.start(Path.of("src/test/resources/players.json"));
        // Alice and Bob come with UUIDs. Carol, Malice and Nobody get profiles from their names
        // alone, and those names must be resolved.
        ExampleHost host = HostHarness.start(game, (Path) null, HostHarness.ALICE,
                "Bob=64d681fe-8877-4230-b4d1-3564180850ec", "Carol", "Malice", "Nobody");
        UUID offlineCarol = ExampleHost.profile("Carol").id();
        try {
            HostHarness.run(host, "/pvphq config");
            // The command only queues the screen. The current one is still a class_442 until the
            // next tick.
            assertInstanceOf(class_442.class, class_310.method_1551().field_1755);
            HostHarness.run(host, "tick");
            assertEquals("Universal Tier Tagger", class_310.method_1551().field_1755.method_25440().getString());
            // With the prefix off, no ranks are polled. The join still sends one bulk POST for the
            // offline names, and Carol then resolves from its result with no further request.
            HostHarness.run(host, "esc", "/pvphq prefix off", "join", "tick 2");
            assertEquals(Optional.of(CAROL), MojangClient.lookupUuid("Carol").get(5, TimeUnit.SECONDS));
            assertEquals(List.of("POST api.mojang.com /profiles/minecraft"), server.requests());

            HostHarness.run(host, "/pvphq prefix pvphq", "tick 9");
            UUID offlineNobody = ExampleHost.profile("Nobody").id();
            // Ticks up to 100 more times until both offline players have PvPHQ entries.
            for (int i = 0; i < 100 && (RankedCache.get(offlineCarol, RankProvider.PVPHQ).isEmpty()
                    || RankedCache.get(offlineNobody, RankProvider.PVPHQ).isEmpty()); i++) host.tick();
            // Carol's entry under her offline UUID carries her account UUID. Nobody has no account
            // and keeps the offline one. No Mojang GET was needed, because the earlier POST had
            // answered both.
            assertEquals(CAROL, RankedCache.get(offlineCarol, RankProvider.PVPHQ).orElseThrow().uuid());
            assertEquals("LT4", RankedCache.get(CAROL, RankProvider.PVPHQ).orElseThrow().globalRank());
            assertEquals(offlineNobody, RankedCache.get(offlineNobody, RankProvider.PVPHQ).orElseThrow().uuid());
            assertTrue(server.requests().contains("GET pvphq.com /api/ranked/" + CAROL));
            assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("GET api.mojang.com")), server.requests()::toString);
            Path file = game.resolve("config/cache/ranked_cache.json");
            assertTrue(Files.isRegularFile(file));

            // Leaving empties memory, but the file written before still holds Carol.
            HostHarness.run(host, "leave", "tick");
            assertTrue(RankedCache.get(CAROL, RankProvider.PVPHQ).isEmpty());
            assertTrue(Files.readString(file).contains(CAROL.toString()));

            int before = server.requests().size();
            // Once toggled off, a join and eleven ticks send no request at all.
            HostHarness.run(host, "/pvphq toggle", "join", "tick 11");
            assertEquals(before, server.requests().size());
        } finally {
            // Both are stopped in finally, so a failed assertion does not leave the host or server
            // running.
            host.stop();
            server.stop();
        }
    }
}
