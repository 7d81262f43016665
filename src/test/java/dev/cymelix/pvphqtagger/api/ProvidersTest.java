/*
 * Exercises each rank-provider client against a RankServer loaded with the shared players.json
 * plus this class's extra players. Methods marked @Order(1) run first; JUnit runs methods without
 * @Order after any explicitly ordered ones. The later tests ask for LIMIT, whose 429 pauses that
 * provider's host. The rate-limit test also counts on the SubTiers request for Carol that an
 * ordered test already sent. The paths helper cuts the server log down to the paths sent to one
 * host, so tests can assert exactly which URLs each client built.
 */
package dev.cymelix.pvphqtagger.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.RankServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProvidersTest {
    private static final UUID ALICE = UUID.fromString("9e145622-7977-4b6d-95eb-1c84432f41b3");
    private static final UUID BOB = UUID.fromString("64d681fe-8877-4230-b4d1-3564180850ec");
    private static final UUID CAROL = UUID.fromString("6666bb74-fc16-4cb7-9380-00dfff83ee0e");
    private static final UUID MALICE = UUID.fromString("154f32e1-608d-4756-8e07-361a82843767");
    private static final UUID EDGE = UUID.fromString("de6c8bff-8e72-4384-bcd3-19f00d2b2175");
    private static final UUID BROKEN = UUID.fromString("dda720e6-5286-4d4c-a3d9-18781af348b0");
    private static final UUID LIMIT = UUID.fromString("4ee0602c-f777-4b09-8d6d-82250c801c6e");
    /**
     * OTHER has no profile anywhere, so a result carrying it shows the caller's UUID was kept.
     */
    private static final UUID OTHER = UUID.fromString("0b1c2d3e-4f50-4617-8293-a4b5c6d7e8f9");
    private static RankServer server;

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        // Writes the merged player list to a temporary file, so the shared players.json stays
        // untouched for other classes.
        JsonObject players = read("players.json");
        players.getAsJsonArray("players").addAll(read("ProvidersTest-players.json").getAsJsonArray("players"));
        Files.writeString(dir.resolve("players.json"), players.toString());
        server = RankServer.start(dir.resolve("players.json"));
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    // Job 14 (PvPHQ): the profile comes from the configured apiBaseUrl (job tests run first: a 429 pauses a host 8 s).
    @Test
    @Order(1)
    void pvphqReadsTheProfileFromTheConfiguredBase() throws Exception {
        // The doubled trailing slash must not reach the request: the log is expected to hold
        // /api/ranked/ followed directly by the UUID.
        PvpHQConfig.get().apiBaseUrl("https://pvphq.com/api//");
        RankedPlayer alice = get(FlowPvpClient.fetchRanked(ALICE)).orElseThrow();
        // Kit keys are compared as a list, so their iteration order is part of the contract.
        assertEquals(List.of("SWORD", "AXE", "UHC", "MACE"), List.copyOf(alice.kits().keySet()));
        assertEquals("HT2", alice.globalRank());
        assertEquals(14, alice.globalPosition());
        assertEquals(List.of("W", "L"), alice.kit("AXE").orElseThrow().series().results());
        assertTrue(alice.kit("UHC").orElseThrow().retired());
        assertTrue(alice.kit("SWORD").orElseThrow().ranked());
        // A base without /api reaches a path the server does not serve, and the client answers
        // with an empty player rather than no result.
        PvpHQConfig.get().apiBaseUrl("https://pvphq.com/v2");
        assertEquals(Optional.of(RankedPlayer.empty(ALICE)), get(FlowPvpClient.fetchRanked(ALICE)));
        // Restores the base, because PvpHQConfig.get() returns one shared instance that the other
        // PvPHQ tests read.
        PvpHQConfig.get().apiBaseUrl("https://pvphq.com/api");
        assertTrue(server.requests().containsAll(List.of("GET pvphq.com /api/ranked/" + ALICE, "GET pvphq.com /v2/ranked/" + ALICE)));
    }

    // PvPHQ answers: 404 -> empty player, loose fields -> defaults, malformed body -> exceptional (sync: empty), 429 -> empty.
    @Test
    void pvphqAnswers() throws Exception {
        assertEquals(Optional.of(RankedPlayer.empty(OTHER)), get(FlowPvpClient.fetchRanked(OTHER)));
        RankedPlayer edge = get(FlowPvpClient.fetchRanked(EDGE)).orElseThrow();
        // Every field EDGE leaves out or makes unreadable falls back to a default, such as -1 for
        // the global position and an empty global rank.
        assertEquals(new RankedPlayer(EDGE, Map.of("SWORD", new KitStats("SWORD", 0, 0, 0, 0, 0, 10, 0, "LT3", "", -1, 0, null, false, 0)), -1, ""), edge);
        // The async form fails its future on a malformed body. The sync form turns the same
        // failure into an empty Optional.
        assertThrows(ExecutionException.class, () -> get(FlowPvpClient.fetchRanked(BROKEN)));
        assertEquals(Optional.empty(), FlowPvpClient.fetchRankedSync(BROKEN));
        // A 429 reads as no result, not as an empty player.
        assertEquals(Optional.empty(), get(FlowPvpClient.fetchRanked(LIMIT)));
    }

    // Job 14 (MCTiers): the profile alone when it answers; Bob's profile 503 falls back to /rankings.
    @Test
    @Order(1)
    void mctiersReadsTheProfileOrFallsBackToRankings() throws Exception {
        RankedPlayer alice = get(McTiersClient.fetch(ALICE)).orElseThrow();
        assertEquals(Map.of("VANILLA", "HT2", "SWORD", "LT3", "NETHERITE_POT", "LT1", "UHC", "HT4"), tiers(alice));
        assertTrue(alice.kit("NETHERITE_POT").orElseThrow().retired());
        assertEquals(1719792000L, alice.kit("NETHERITE_POT").orElseThrow().attained());
        assertEquals("LT1", alice.globalRank());
        assertEquals(27, alice.globalPosition());
        // Bob's profile request fails, so his tiers come from the rankings endpoint, as the third
        // logged path shows.
        RankedPlayer bob = get(McTiersClient.fetch(BOB)).orElseThrow();
        assertEquals(Map.of("AXE", "HT4", "MACE", "LT5"), tiers(bob));
        assertEquals("HT4", bob.globalRank());
        // Alice needed one request and Bob two, so Alice's successful profile did not trigger the
        // fallback.
        assertEquals(List.of("/api/v2/profile/" + ALICE, "/api/v2/profile/" + BOB, "/api/v2/profile/" + BOB + "/rankings"), paths("mctiers.com"));
    }

    // MCTiers answers: 404 ends without fallback, a failed fallback -> empty, malformed -> exceptional, top-level kits.
    @Test
    void mctiersAnswers() throws Exception {
        // A 404 yields an empty player, and the check below shows no rankings request followed it.
        assertEquals(Optional.of(RankedPlayer.empty(CAROL)), get(McTiersClient.fetch(CAROL)));
        assertEquals(Optional.empty(), get(McTiersClient.fetch(LIMIT)));
        assertThrows(ExecutionException.class, () -> get(McTiersClient.fetch(BROKEN)));
        // EDGE's kits sit at the top level of the body and are still read.
        RankedPlayer edge = get(McTiersClient.fetch(EDGE)).orElseThrow();
        assertEquals(Map.of("SWORD", "LT2"), tiers(edge));
        assertEquals(7, edge.globalPosition());
        assertFalse(paths("mctiers.com").contains("/api/v2/profile/" + CAROL + "/rankings"));
        assertTrue(paths("mctiers.com").contains("/api/v2/profile/" + LIMIT + "/rankings"));
    }

    // Job 14 (MCPVP): the search by name is trusted only for the exact name (Alice, not Malice; "Ali" matches nobody).
    @Test
    @Order(1)
    void mcpvpSearchTrustsOnlyTheExactName() throws Exception {
        // The caller's UUID OTHER is replaced by the UUID of the search hit whose name matches.
        RankedPlayer alice = get(McpvpClient.fetchByName(OTHER, "Alice")).orElseThrow();
        assertEquals(ALICE, alice.uuid());
        assertEquals(Map.of("SWORD", "HT2", "AXE", "LT3", "UHC", "HT4", "VANILLA", "LT1"), tiers(alice));
        assertTrue(alice.kit("VANILLA").orElseThrow().retired());
        assertEquals("LT1", alice.globalRank());
        // Padding is trimmed before querying (the log holds q=malice), and the name match ignores
        // case.
        RankedPlayer malice = get(McpvpClient.fetchByName(OTHER, " malice ")).orElseThrow();
        assertEquals(MALICE, malice.uuid());
        assertEquals(Map.of("SWORD", "LT3", "POT", "HT4"), tiers(malice));
        // Ali is a prefix of Alice, but only an exact name counts, so the result is an empty
        // player under the caller's UUID.
        assertEquals(Optional.of(RankedPlayer.empty(OTHER)), get(McpvpClient.fetchByName(OTHER, "Ali")));
        assertEquals(List.of("/tiers/search?q=Alice&kit=overall&include_retired=0", "/tiers/search?q=malice&kit=overall&include_retired=0",
                "/tiers/search?q=Ali&kit=overall&include_retired=0"), paths("www.mcpvp.com"));
    }

    // MCPVP answers: blank name asks nothing, blank/unknown/unparsable ranks dropped, bad uuid kept, malformed -> empty, 429 -> empty.
    @Test
    void mcpvpAnswers() throws Exception {
        // A blank name gives an empty Optional and sends no search.
        assertEquals(Optional.empty(), get(McpvpClient.fetchByName(OTHER, " ")));
        assertEquals(Map.of("AXE", "LT4", "MACE", "HT5"), tiers(get(McpvpClient.fetchByName(BOB, "Bob")).orElseThrow()));
        RankedPlayer edge = get(McpvpClient.fetchByName(OTHER, "Edge")).orElseThrow();
        // Edge's unreadable uuid leaves the caller's OTHER in place, while its global rank LT3 is
        // still read.
        assertEquals(new RankedPlayer(OTHER, Map.of("SWORD", KitStats.of("SWORD", 0, 0, 0, "LT3", "", -1, false)), -1, "LT3"), edge);
        // Malformed and rate-limited answers both give an empty Optional here, where
        // FlowPvpClient's future fails exceptionally instead.
        assertEquals(Optional.empty(), get(McpvpClient.fetchByName(BROKEN, "Broken")));
        assertEquals(Optional.empty(), get(McpvpClient.fetchByName(LIMIT, "Limit")));
    }

    // Job 14 (PvPTiers, SubTiers): the compact format from /api/profile/{undashed uuid}.
    @Test
    @Order(1)
    void compactProvidersReadTheirProfiles() throws Exception {
        RankedPlayer alice = get(PvpTiersClient.fetch(ALICE)).orElseThrow();
        assertEquals(Map.of("VANILLA", "HT3", "SWORD", "LT2", "POT", "HT4", "MACE", "HT2"), tiers(alice));
        assertTrue(alice.kit("MACE").orElseThrow().retired());
        assertEquals("HT2", alice.globalRank());
        assertEquals(63, alice.globalPosition());
        RankedPlayer carol = get(SubTiersClient.fetch(CAROL)).orElseThrow();
        assertEquals(Map.of("ELYTRA", "HT1", "SPEED", "LT2", "CREEPER", "HT3", "MANHUNT", "LT4"), tiers(carol));
        assertEquals("HT1", carol.globalRank());
        assertEquals(5, carol.globalPosition());
        // Both compact clients address the profile by the lowercase UUID without dashes.
        assertEquals(List.of("/api/profile/9e14562279774b6d95eb1c84432f41b3"), paths("pvptiers.com"));
        assertEquals(List.of("/api/profile/6666bb74fc164cb7938000dfff83ee0e"), paths("subtiers.net"));
    }

    // Compact answers: 404 -> empty player, 503 and malformed -> empty, missing pos reads HT; a 429 pauses only that host.
    @Test
    void compactAnswersAndRateLimitPause() throws Exception {
        // Bob is missing on SubTiers (404, so an empty player). PvPTiers answers him with 503,
        // which reads as no result.
        assertEquals(Optional.of(RankedPlayer.empty(BOB)), get(SubTiersClient.fetch(BOB)));
        assertEquals(Optional.empty(), get(PvpTiersClient.fetch(BOB)));
        assertEquals(Optional.empty(), get(PvpTiersClient.fetch(BROKEN)));
        RankedPlayer edge = get(SubTiersClient.fetch(EDGE)).orElseThrow();
        assertEquals(Map.of("SWORD", "HT2"), tiers(edge));
        assertEquals(-1, edge.globalPosition());
        // This 429 starts the SubTiers pause, so the next SubTiers request is held.
        assertEquals(Optional.empty(), get(SubTiersClient.fetch(LIMIT)));
        CompletableFuture<Optional<RankedPlayer>> held = SubTiersClient.fetch(CAROL);
        // PvPTiers still answers at once, showing the pause belongs to one host only.
        assertTrue(get(PvpTiersClient.fetch(ALICE)).isPresent());
        Thread.sleep(500);
        // Half a second is well inside the pause, so the held future must still be pending.
        assertFalse(held.isDone());
        // The one Carol request counted is the one compactProvidersReadTheirProfiles sent earlier,
        // so the held fetch has not gone out yet.
        assertEquals(1, paths("subtiers.net").stream().filter(p -> p.endsWith("6666bb74fc164cb7938000dfff83ee0e")).count());
    }

    private static Map<String, String> tiers(RankedPlayer player) {
        Map<String, String> tiers = new HashMap<>();
        player.kits().forEach((key, stats) -> tiers.put(key, stats.grantedTier()));
        return tiers;
    }

    private static List<String> paths(String host) {
        // Log lines read "METHOD host path", so the text after the last space is the path. The
        // space after the host keeps one host name from matching a longer one that starts with it.
        return server.requests().stream().filter(r -> r.startsWith("GET " + host + " ")).map(r -> r.substring(r.lastIndexOf(' ') + 1)).toList();
    }

    private static <T> T get(CompletableFuture<T> future) throws Exception {
        // A ten-second bound makes a held or lost request fail with a TimeoutException instead of
        // hanging the test.
        return future.get(10, TimeUnit.SECONDS);
    }

    private static JsonObject read(String resource) throws Exception {
        return JsonParser.parseString(Files.readString(Path.of("src/test/resources", resource))).getAsJsonObject();
    }
}
