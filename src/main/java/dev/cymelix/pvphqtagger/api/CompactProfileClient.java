/*
 * Fetches a player's profile from a caller-supplied base address and turns a compact payload of
 * per-kit tiers into a RankedPlayer. fetch builds the address and sends it through RankedHttp.get.
 * parseResponse maps the HTTP status to a result, and parse turns each recognized kit into a
 * KitStats that carries only a tier code, the retired flag and the attained value.
 * highestTierString then picks the best of those codes as the player's global rank. The label
 * argument only tags log lines.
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
 * Shared parser for compact ranking endpoints that return {@code rankings} and {@code overall}.
 */
final class CompactProfileClient {

    private CompactProfileClient() {
    }

    static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid, String profileBase, String label) {
        // The UUID is appended without dashes and with no separator, so profileBase must already
        // end with whatever should come before the id.
        String dashless = uuid.toString().replace("-", "");
        URI uri = URI.create(profileBase + dashless);
        return RankedHttp.get(uri).thenApply(optional -> {
            if (optional.isEmpty()) {
                return Optional.empty();
            }
            return parseResponse(uuid, optional.get(), label);
        });
    }

    private static Optional<RankedPlayer> parseResponse(UUID uuid, RankedHttp.Response response, String label) {
        // A 404 gives a RankedPlayer with no kits rather than an empty Optional, so callers can
        // tell an unranked player apart from a failed lookup.
        if (response.status() == 404) {
            return Optional.of(RankedPlayer.empty(uuid));
        }
        if (response.status() != 200) {
            // A 429 is dropped without logging and every other non-200 status is logged; both
            // return an empty Optional.
            if (response.status() != 429) {
                PvpHQTagger.LOGGER.warn("{} lookup failed for {}: HTTP {}", label, uuid, response.status());
            }
            return Optional.empty();
        }
        try {
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            RankedPlayer player = parse(uuid, json, label);
            PvpHQTagger.LOGGER.debug("{} lookup for {} → {} kits", label, uuid, player.kits().size());
            return Optional.of(player);
        } catch (RuntimeException exception) {
            PvpHQTagger.LOGGER.warn("{} parse failed for {}: {}", label, uuid, exception.toString());
            return Optional.empty();
        }
    }

    private static RankedPlayer parse(UUID uuid, JsonObject json, String label) {
        // A missing or non-object rankings field counts as no rankings, which yields a player with
        // no kits and an empty global rank.
        JsonObject rankings = json.has("rankings") && json.get("rankings").isJsonObject()
                ? json.getAsJsonObject("rankings")
                : new JsonObject();

        Map<String, KitStats> kits = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : rankings.entrySet()) {
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            // Entries whose value is not an object, or whose key Kit.fromApiKey cannot resolve
            // even through its aliases, are skipped.
            Optional<Kit> kitOpt = Kit.fromApiKey(entry.getKey());
            if (kitOpt.isEmpty()) {
                continue;
            }
            JsonObject k = entry.getValue().getAsJsonObject();
            boolean retired = k.has("retired") && k.get("retired").getAsBoolean();
            int tier = k.has("tier") ? k.get("tier").getAsInt() : 0;
            int pos = k.has("pos") ? k.get("pos").getAsInt() : 0;
            long attained = k.has("attained") ? k.get("attained").getAsLong() : 0L;
            // Missing fields default to 0, so an entry without a tier, or with a tier of 0 or
            // less, adds no kit.
            if (tier <= 0) {
                continue;
            }
            // pos 0 selects the HT prefix and any other value selects LT. For example, tier 3 with
            // pos 0 gives HT3, and tier 3 with pos 1 gives LT3. Here a missing pos defaults to 0
            // and so reads as HT.
            String code = (pos == 0 ? "HT" : "LT") + tier;
            // Kits are keyed by canonical apiKey, so two keys that resolve to the same kit
            // overwrite each other and the later one wins. Position -1 makes KitStats.ranked()
            // false for these entries.
            kits.put(kitOpt.get().apiKey(), KitStats.of(kitOpt.get().apiKey(), 0, 0, 0, code, "", -1, retired, attained));
        }

        // overall is -1 when the field is absent.
        int overall = json.has("overall") ? json.get("overall").getAsInt() : -1;
        String globalRank = kits.isEmpty() ? "" : highestTierString(kits);
        return new RankedPlayer(uuid, Map.copyOf(kits), overall, globalRank);
    }

    /**
     * Returns the code with the highest Tier.rankValue. Ties keep the first kit in insertion
     * order. A code that Tier.parse rejects scores Integer.MIN_VALUE, and because the comparison
     * is strict it never replaces the starting value, so if no code parses the result is empty.
     */
    private static String highestTierString(Map<String, KitStats> kits) {
        String best = "";
        int bestRank = Integer.MIN_VALUE;
        for (KitStats stats : kits.values()) {
            if (stats.grantedTier() == null || stats.grantedTier().isBlank()) {
                continue;
            }
            int rank = Tier.parse(stats.grantedTier())
                    .map(Tier::rankValue)
                    .orElse(Integer.MIN_VALUE);
            if (rank > bestRank) {
                bestRank = rank;
                best = stats.grantedTier();
            }
        }
        return best;
    }
}
