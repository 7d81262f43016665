/*
 * Checks MojangClient's name-to-UUID lookups, and RankedApi's use of them, against a RankServer
 * that logs each request as a "METHOD host path" line. The tests share one server log and the
 * client's static lookup state for the whole class. Assertions therefore filter the log by the
 * names each test uses. Futures are read with a 5 or 10 second bound, so a lookup that never
 * completes fails the test instead of hanging it.
 */
package dev.cymelix.pvphqtagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.cymelix.pvphqtagger.config.RankProvider;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.RankServer;

class MojangClientTest {
    /**
     * Expected answers from the rank server. All three have 4 as their version digit, so RankedApi
     * takes them as they are.
     */
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");
    private static final UUID BOB = UUID.fromString("64d681fe-8877-4230-b4d1-3564180850ec");
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");
    private static RankServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // The path is relative, so the tests must run with the project root as the working
        // directory.
        server = RankServer.start(Path.of("src/test/resources/players.json"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    // Job 14 (Mojang single): one GET per normalized name, shared while in flight; a 404 is remembered as no account.
    @Test
    void singleLookupResolvesSharesAndCachesByNormalizedName() throws Exception {
        // The second name differs only in case and padding. The expected log below holds a single
        // GET for Alice, so the second call reuses the first call's request or its result.
        var first = MojangClient.lookupUuid("Alice");
        var second = MojangClient.lookupUuid(" ALICE");
        assertEquals(Optional.of(ALICE), first.get(5, TimeUnit.SECONDS));
        assertEquals(Optional.of(ALICE), second.get(5, TimeUnit.SECONDS));
        assertEquals(Optional.of(ALICE), MojangClient.lookupUuidSync("alice "));
        // Nobody has no account. The first lookup sends one GET and gets an empty answer. The
        // lowercase repeat and the blank name send nothing, so the miss is remembered and blank
        // input is answered without a request.
        assertEquals(Optional.empty(), MojangClient.lookupUuidSync("Nobody"));
        assertEquals(Optional.empty(), MojangClient.lookupUuidSync("nobody"));
        assertEquals(Optional.empty(), MojangClient.lookupUuidSync("  "));
        // mojangGets lowercases each log line before matching, so the names are passed in
        // lowercase. The logged paths keep the case of the first call for each name (Alice,
        // Nobody).
        assertEquals(List.of("GET api.mojang.com /users/profiles/minecraft/Alice",
                "GET api.mojang.com /users/profiles/minecraft/Nobody"), mojangGets("alice|nobody"));
        // Undashed upper-case hex parses to the same UUID as the dashed lowercase form.
        assertEquals(ALICE, MojangClient.fromUndashed("9E14562279774B6D95EB1C84432F41B3"));
    }

    // Job 14 (Mojang bulk): twelve names go as POSTs of ten and two; found and missing names are cached.
    @Test
    void prefetchPostsBatchesOfTenAndCachesFoundAndMissingNames() throws Exception {
        // There are twelve distinct names. Batches of at most ten give one POST of ten and one
        // POST of two.
        List<String> names = List.of("Bob", "Dave", "Ghost1", "Ghost2", "Ghost3", "Ghost4", "Ghost5", "Ghost6",
                "Ghost7", "Ghost8", "Ghost9", "Malice");
        MojangClient.prefetch(names);
        // Prefetched names are read back from the cache in any case: "malice" finds Malice's
        // entry. Ghost9, unknown to the server, reads as empty rather than failing.
        assertEquals(Optional.of(UUID.fromString("154f32e1-608d-4756-8e07-361a82843767")),
                MojangClient.lookupUuid("malice").get(5, TimeUnit.SECONDS));
        assertEquals(Optional.of(BOB), MojangClient.lookupUuid("Bob").get(5, TimeUnit.SECONDS));
        assertEquals(Optional.empty(), MojangClient.lookupUuid("Ghost9").get(5, TimeUnit.SECONDS));
        // These three names were already seen, written in other case and padding. The POST count
        // staying at two shows they are answered from the cache, Dave's miss included.
        MojangClient.prefetch(List.of("BOB", " ghost1", "dave"));
        assertEquals(Optional.empty(), MojangClient.lookupUuidSync("Dave"));
        assertEquals(2, server.requests().stream().filter(r -> r.equals("POST api.mojang.com /profiles/minecraft")).count());
        assertEquals(List.of(), mojangGets("bob|dave|ghost\\d|malice"));
    }

    // Job 14: RankedApi swaps a non-v4 UUID for the Mojang one (kept when the name is unknown) and asks all five providers.
    @Test
    void rankedApiResolvesOfflineUuidsOnceForEveryProvider() throws Exception {
        // nameUUIDFromBytes yields a version 3 UUID, so RankedApi treats it as offline and looks
        // Carol up by name first.
        UUID offlineCarol = UUID.nameUUIDFromBytes("OfflinePlayer:Carol".getBytes(StandardCharsets.UTF_8));
        Map<RankProvider, RankedPlayer> carol = RankedApi.fetchAll(offlineCarol, "Carol").get(10, TimeUnit.SECONDS);
        // The keys must come back in the order RankProvider.values() declares, not merely as the
        // same set.
        assertEquals(List.of(RankProvider.values()), List.copyOf(carol.keySet()));
        assertEquals(CAROL, carol.get(RankProvider.PVPHQ).uuid());
        assertEquals("HT1", carol.get(RankProvider.SUBTIERS).globalRank());
        assertEquals(false, carol.get(RankProvider.MCTIERS).hasAnyKit());
        UUID offlineStranger = UUID.nameUUIDFromBytes("OfflinePlayer:Stranger".getBytes(StandardCharsets.UTF_8));
        // Stranger has no account, so the offline UUID is kept. The last assertion shows it is
        // sent to PvPHQ unchanged.
        assertEquals(offlineStranger, RankedApi.fetch(offlineStranger, "Stranger", RankProvider.PVPHQ).get(10, TimeUnit.SECONDS).orElseThrow().uuid());
        // CAROL is already version 4, so the name Zed is never looked up (the log holds no GET for
        // zed). The answer is Carol's.
        assertEquals("LT4", RankedApi.fetch(CAROL, "Zed", RankProvider.PVPHQ).get(10, TimeUnit.SECONDS).orElseThrow().globalRank());
        assertEquals(List.of("GET api.mojang.com /users/profiles/minecraft/Carol",
                "GET api.mojang.com /users/profiles/minecraft/Stranger"), mojangGets("carol|stranger|zed"));
        assertEquals(true, server.requests().contains("GET pvphq.com /api/ranked/" + offlineStranger));
    }

    private static List<String> mojangGets(String names) {
        // matches() must cover the whole line, and the group must follow a slash. So "alice"
        // matches .../Alice but not .../Malice.
        return server.requests().stream().filter(r -> r.toLowerCase().matches("get api\\.mojang\\.com .*/(" + names + ")")).toList();
    }
}
