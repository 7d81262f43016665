package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A player's full ranked data: a per-kit map plus Overall.
 *
 * @param uuid           the player
 * @param kits           kitKey -> stats, presentation order preserved
 * @param globalPosition overall leaderboard position on the host site, -1 if unknown
 * @param globalRank     overall rank label, empty if unknown
 */
public record RankedPlayer(UUID uuid, Map<String, KitStats> kits, int globalPosition, String globalRank) {

    /** A player with no ranked data anywhere. */
    public static RankedPlayer empty(UUID uuid) {
        // -1 and "" are the same "unknown" values that fromJson uses when globalPosition or rank
        // is absent.
        return new RankedPlayer(uuid, Map.of(), -1, "");
    }

    public boolean hasAnyKit() {
        return !kits.isEmpty();
    }

    public Optional<KitStats> kit(Kit kit) {
        return Optional.ofNullable(kits.get(kit.apiKey()));
    }

    public Optional<KitStats> kit(String apiKey) {
        return Optional.ofNullable(kits.get(apiKey));
    }

    /**
     * The kit entry with the highest tier: the best by tier rank, with rating
     * as the tie-breaker. Empty when the player has no tiered kit at all.
     */
    public Optional<Map.Entry<String, KitStats>> highest() {
        Map.Entry<String, KitStats> best = null;
        int bestRank = Integer.MIN_VALUE;
        int bestRating = Integer.MIN_VALUE;
        for (Map.Entry<String, KitStats> e : kits.entrySet()) {
            KitStats stats = e.getValue();
            // Kits with no tier are skipped, so a player whose kits are all untiered gets an empty
            // result.
            if (stats.grantedTier() == null || stats.grantedTier().isBlank()) continue;

            // A non-blank tier that does not parse ranks at MIN_VALUE, below every parsed tier. It
            // can only win, by rating, when no kit has a valid tier.
            int rank = Tier.parse(stats.grantedTier()).map(Tier::rankValue).orElse(Integer.MIN_VALUE);
            // Strict comparisons mean a full tie on rank and rating keeps the entry that came
            // first in kit order.
            if (rank > bestRank || (rank == bestRank && stats.rating() > bestRating)) {
                best = e;
                bestRank = rank;
                bestRating = stats.rating();
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Parses a profile object. A missing or malformed {@code _id} keeps the
     * fallback UUID; only object-valued entries under {@code data} become kits.
     */
    public static RankedPlayer fromJson(UUID fallbackUuid, JsonObject json) {
        UUID uuid = fallbackUuid;
        if (json.has("_id")) {
            try {
                // A string that is not a valid UUID keeps the fallback instead of failing the
                // whole profile.
                uuid = UUID.fromString(json.get("_id").getAsString());
            } catch (IllegalArgumentException ignored) {
                // keep fallback
            }
        }

        Map<String, KitStats> kits = new LinkedHashMap<>();
        if (json.has("data") && json.get("data").isJsonObject()) {
            JsonObject kitObj = json.getAsJsonObject("data");
            for (Map.Entry<String, JsonElement> kEntry : kitObj.entrySet()) {
                if (kEntry.getValue().isJsonObject()) {
                    kits.put(kEntry.getKey(),
                            KitStats.fromJson(kEntry.getKey(), kEntry.getValue().getAsJsonObject()));
                }
            }
        }

        int globalPosition = json.has("globalPosition") ? json.get("globalPosition").getAsInt() : -1;
        String rank = json.has("rank") ? json.get("rank").getAsString() : "";
        // The LinkedHashMap keeps the key order of the data object, which is the presentation
        // order the record promises.
        return new RankedPlayer(uuid, Collections.unmodifiableMap(kits), globalPosition, rank);
    }
}
