/*
 * Checks RankedCache's disk cache through a host started in a temporary game folder. Entries are
 * loaded from config/cache/ranked_cache.json at start, served or refetched by age, held back from
 * repeat requests after a failure, and written back on clear. The three tests run in @Order
 * sequence and share state. The final file must hold exactly what the earlier tests cached, and
 * nothing from the unreadable seeded entries.
 */
package dev.cymelix.pvphqtagger.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.HostHarness;
import dev.cymelix.pvphqtagger.config.RankProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.ExampleHost;
import standin.RankServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RankedCacheTest {
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");
    private static final UUID BOB = UUID.fromString("64d681fe-8877-4230-b4d1-3564180850ec");
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");
    /**
     * Captured once at class load. Seeded fetchedAt values are set relative to it, which fixes
     * each entry's age.
     */
    private static final long START = System.currentTimeMillis();
    /**
     * Formatted before it is embedded below, so its %1$s is already Alice's UUID and it adds no
     * format specifiers of its own. The same text is later compared with the written file, so
     * every field here must survive a read and write unchanged.
     */
    private static final String ALICE_ENTRY = """
            {"uuid": "%s", "provider": "PVPHQ", "fetchedAt": %d, "player": {"uuid": "%1$s", "globalPosition": 3,
             "globalRank": "HT1", "kits": [{"apiKey": "SWORD", "rating": 2000, "gamesPlayed": 5, "wins": 4, "losses": 1,
             "placementGames": 5, "placementTarget": 10, "peakRating": 2100, "grantedTier": "HT1", "tierColor": "#FFD700",
             "leaderboardPosition": 3, "tr": 1990, "retired": true, "attained": 1700000000, "series": {"kind": "DEMOTION",
             "played": 1, "target": 3, "results": ["L"], "testScore": 2, "fromTier": "HT1", "toTier": "LT1", "startedAt": 1700000100}}]}}
            """.formatted(ALICE, START - 15_000);
    @TempDir
    static Path game;
    private static RankServer server;
    private static ExampleHost host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(game.resolve("config/cache"));
        Files.writeString(game.resolve("config/pvphqtagger.json"), "{\"cacheTtlSeconds\": 5}");
        // In this template %1$s is the first argument, CAROL, so the second entry is Carol's. The
        // unparsable uuid, the unknown provider NOPE and the name key "bad" must all be skipped.
        Files.writeString(game.resolve("config/cache/ranked_cache.json"), """
                {"names": {"%s": "Carol", "bad": "X"}, "entries": [%s,
                 {"uuid": "%1$s", "provider": "PVPHQ", "fetchedAt": %d, "player": {"uuid": "%1$s", "globalRank": "LT5", "kits": []}},
                 {"uuid": "not-a-uuid", "provider": "PVPHQ", "fetchedAt": 0, "player": {}},
                 {"uuid": "%s", "provider": "NOPE", "fetchedAt": 0, "player": {}}]}
                """.formatted(CAROL, ALICE_ENTRY, START - 40_000, BOB));
        server = RankServer.start(Path.of("src/test/resources/players.json"));
        // The cast selects the overload that takes a players path.
        host = HostHarness.start(game, (Path) null, HostHarness.ALICE);
    }

    @AfterAll
    static void stop() {
        host.stop();
        server.stop();
    }

    // Job 13 (TTL, read): the file is loaded at start; Alice (15 s old, TTL 5 s floored to 30 s) is served as is, Carol (40 s) is refreshed.
    @Test
    @Order(1)
    void loadsFileAndRefreshesOnlyExpiredEntries() throws Exception {
        // Alice is 15 s old. The configured TTL of 5 s is raised to a 30 s floor, so her entry is
        // still fresh and is served from the file.
        assertEquals("HT1", RankedCache.get(ALICE, RankProvider.PVPHQ).orElseThrow().globalRank());
        assertEquals("DEMOTION", RankedCache.get(ALICE, RankProvider.PVPHQ).orElseThrow().kit("SWORD").orElseThrow().series().kind());
        // Carol is 40 s old, so the stale LT5 is returned at once. The await then waits for the
        // refetch to replace it with the server's LT4.
        assertEquals("LT5", RankedCache.get(CAROL, RankProvider.PVPHQ).orElseThrow().globalRank());
        await(() -> RankedCache.get(CAROL, RankProvider.PVPHQ).orElseThrow().globalRank().equals("LT4"));
        // Requests for fresh entries send nothing. The counts below show only Carol's single
        // refetch, and no fetch for Alice.
        RankedCache.request(ALICE, "Alice", RankProvider.PVPHQ);
        RankedCache.request(CAROL, "Carol", RankProvider.PVPHQ);
        Thread.sleep(300);
        assertEquals(1, count("pvphq.com /api/ranked/" + CAROL));
        assertEquals(0, count("pvphq.com /api/ranked/" + ALICE));
    }

    // Job 13 (backoff): a failed lookup (503) is not retried within the backoff, requestForce bypasses it; a 404 is cached.
    @Test
    @Order(2)
    void failedLookupBacksOffUntilForcedWhileNotFoundIsCached() throws Exception {
        String pvptiers = "pvptiers.com /api/profile/" + BOB.toString().replace("-", "");
        // PvPTiers answers Bob with 503 and SubTiers with 404. The await waits for both to settle
        // before the backoff is probed.
        RankedCache.request(BOB, "Bob", RankProvider.PVPTIERS);
        RankedCache.request(BOB, "Bob", RankProvider.SUBTIERS);
        await(() -> RankedCache.get(BOB, RankProvider.SUBTIERS).isPresent() && count(pvptiers) == 1);
        Thread.sleep(300);
        // A second request inside the backoff window must not reach the server.
        RankedCache.request(BOB, "Bob", RankProvider.PVPTIERS);
        Thread.sleep(300);
        assertEquals(1, count(pvptiers));
        assertTrue(RankedCache.get(BOB, RankProvider.PVPTIERS).isEmpty());
        // The 404 is cached as a player with no kits. The 503 leaves no entry.
        assertTrue(!RankedCache.get(BOB, RankProvider.SUBTIERS).orElseThrow().hasAnyKit());
        // requestForce ignores the backoff, so a second GET is sent.
        RankedCache.requestForce(BOB, "Bob", RankProvider.PVPTIERS);
        await(() -> count(pvptiers) == 2);
    }

    // Job 13 (write): clearing writes every entry back in the format it reads (Alice's entry unchanged), then empties memory.
    @Test
    @Order(3)
    void clearWritesEntriesBackInTheFormatItReads() throws Exception {
        // clear writes the file before emptying memory, so the file checks below see everything
        // that was cached.
        RankedCache.clear();
        assertTrue(RankedCache.get(ALICE, RankProvider.PVPHQ).isEmpty());
        JsonObject file = JsonParser.parseString(Files.readString(game.resolve("config/cache/ranked_cache.json"))).getAsJsonObject();
        assertEquals(JsonParser.parseString(ALICE_ENTRY), entry(file, ALICE, "PVPHQ"));
        JsonObject carol = entry(file, CAROL, "PVPHQ");
        // Carol was refetched during the class, so her timestamp is not older than START.
        assertTrue(carol.get("fetchedAt").getAsLong() >= START);
        assertEquals("LT4", carol.getAsJsonObject("player").get("globalRank").getAsString());
        assertEquals(BOB.toString(), entry(file, BOB, "SUBTIERS").getAsJsonObject("player").get("uuid").getAsString());
        // The exact text also fixes key order. The seeded "bad" name is gone, and Alice and Bob
        // now sit beside Carol.
        assertEquals("{\"%s\":\"Alice\",\"%s\":\"Bob\",\"%s\":\"Carol\"}".formatted(ALICE, BOB, CAROL), file.get("names").toString());
        // Alice, Carol and Bob's SubTiers entry: the failed PvPTiers lookup and the unreadable
        // seeds are not written.
        assertEquals(3, file.getAsJsonArray("entries").size());
    }

    private static JsonObject entry(JsonObject file, UUID uuid, String provider) {
        for (JsonElement e : file.getAsJsonArray("entries")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uuid").getAsString().equals(uuid.toString()) && o.get("provider").getAsString().equals(provider)) return o;
        }
        throw new AssertionError("no entry " + uuid + " " + provider + " in " + file);
    }

    private static long count(String request) {
        return server.requests().stream().filter(r -> r.equals("GET " + request)).count();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms (about 5 s), then asserts once more, so a timeout fails
        // with the condition false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
