/*
 * Fetches a player's tiers from the MCTiers v2 API and builds a RankedPlayer with one tier-only
 * KitStats per recognized kit. fetch chains at most two requests through RankedHttp.get.
 * parseResponse maps the status of whichever response is used, and parse reads tier, pos, retired
 * and attained for each kit. highestTierString picks the best tier as the global rank. A 404 from
 * either request yields an empty player rather than an empty Optional.
 */
package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.PvpHQTagger;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * MCTiers REST client. Queries {@code /profile/{uuid}} and falls back to
 * {@code /profile/{uuid}/rankings} when the first response is missing or neither 200 nor 404.
 */
public final class McTiersClient {

    /**
     * Both request addresses are built by appending the dashed UUID straight onto this base.
     */
    private static final String PROFILE_BASE = "https://mctiers.com/api/v2/profile/";

    private McTiersClient() {
    }

    public static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid) {
        URI base = URI.create(PROFILE_BASE + uuid);
        URI rankings = URI.create(PROFILE_BASE + uuid + "/rankings");
        // thenCompose is used because the fallback is itself asynchronous. The second request
        // starts only after the first has finished, so the two never overlap.
        return RankedHttp.get(base).thenCompose(baseResp -> {
            if (usable(baseResp)) {
                // usable has already confirmed that the Optional is present and the status is 200
                // or 404.
                return CompletableFuture.completedFuture(parseResponse(uuid, baseResp.get()));
            }
            // The fallback response is parsed whatever its status. Any non-200 other than 404 is
            // logged, including 429, which the compact client does not log.
            return RankedHttp.get(rankings).thenApply(rankResp -> {
                if (rankResp.isEmpty()) {
                    return Optional.empty();
                }
                return parseResponse(uuid, rankResp.get());
            });
        });
    }

    private static boolean usable(Optional<RankedHttp.Response> optional) {
        return optional.isPresent()
                && (optional.get().status() == 200 || optional.get().status() == 404);
    }

    private static Optional<RankedPlayer> parseResponse(UUID uuid, RankedHttp.Response response) {
        if (response.status() == 404) {
            return Optional.of(RankedPlayer.empty(uuid));
        }
        if (response.status() != 200) {
            PvpHQTagger.LOGGER.warn("MCTiers lookup failed for {}: HTTP {}", uuid, response.status());
            return Optional.empty();
        }
        // Parse errors are not caught here; they complete the returned future exceptionally.
        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
        return Optional.of(parse(uuid, json));
    }

    private static RankedPlayer parse(UUID uuid, JsonObject json) {
        // Rankings may be nested under "rankings" or sit at the top level.
        JsonObject rankings = json;
        // Without a rankings object, every top-level entry is tried as a kit. A scalar such as
        // overall is skipped by the object check, and unknown keys are skipped by Kit.fromApiKey.
        if (json.has("rankings") && json.get("rankings").isJsonObject()) {
            rankings = json.getAsJsonObject("rankings");
        }
        Map<String, KitStats> kits = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : rankings.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            Optional<Kit> kitOpt = Kit.fromApiKey(entry.getKey());
            if (kitOpt.isEmpty()) {
                continue;
            }
            JsonObject k = entry.getValue().getAsJsonObject();
            boolean retired = k.has("retired") && k.get("retired").getAsBoolean();
            int tier = k.has("tier") ? k.get("tier").getAsInt() : 0;
            // A missing pos counts as 1 (LT); 0 means HT.
            int pos = k.has("pos") ? k.get("pos").getAsInt() : 1;
            long attained = k.has("attained") ? k.get("attained").getAsLong() : 0L;
            if (tier <= 0) {
                continue;
            }
            // For example, tier 2 with pos 0 gives HT2, while tier 2 with no pos gives LT2, where
            // the compact parser would give HT2.
            String code = (pos == 0 ? "HT" : "LT") + tier;
            // Keys that resolve to the same kit, such as SPEAR and SPEAR_MACE, share one map slot
            // and the later entry wins.
            kits.put(kitOpt.get().apiKey(), KitStats.of(kitOpt.get().apiKey(), 0, 0, 0, code, "", -1, retired, attained));
        }
        // overall stays -1 when absent, and a non-numeric value throws, which fails the future.
        int overall = json.has("overall") ? json.get("overall").getAsInt() : -1;
        String globalRank = kits.isEmpty() ? "" : highestTierString(kits);
        return new RankedPlayer(uuid, Map.copyOf(kits), overall, globalRank);
    }

    /**
     * The highest Tier.rankValue wins, ties keep the first kit in insertion order, and the result
     * is empty when no code parses.
     */
    private static String highestTierString(Map<String, KitStats> kits) {
        String best = "";
        int bestRank = Integer.MIN_VALUE;
        for (KitStats stats : kits.values()) {
            if (stats.grantedTier() == null || stats.grantedTier().isBlank()) {
                continue;
            }
            int rank = Tier.parse(stats.grantedTier()).map(Tier::rankValue).orElse(Integer.MIN_VALUE);
            if (rank > bestRank) {
                bestRank = rank;
                best = stats.grantedTier();
            }
        }
        return best;
    }
}
