package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.PvpHQTagger;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Reads an account's public MCPVP ranks from the public tiers search endpoint. The search
 * filters by name, so an exact (case-insensitive) match must be found among the returned players
 * before any ranks are trusted.
 */
public final class McpvpClient {
	private static final String SEARCH = "https://www.mcpvp.com/tiers/search?q=";

	private McpvpClient() {
	}

	/**
	 * @param uuid the player UUID to attach to the result (may be adjusted to the profile's id)
	 * @param username the in-game name used for the search and the exact-name match
	 */
	public static CompletableFuture<Optional<RankedPlayer>> fetchByName(UUID uuid, String username) {
		if (username == null || username.isBlank()) {
			return CompletableFuture.completedFuture(Optional.empty());
		}
		String encoded = URLEncoder.encode(username.trim(), StandardCharsets.UTF_8);
		// Only the username is percent-encoded; the fixed kit and retired filters are appended
		// exactly as written.
		URI uri = URI.create(SEARCH + encoded + "&kit=overall&include_retired=0");
		return RankedHttp.get(uri).thenApply(response -> {
			if (response.isEmpty()) {
				return Optional.empty();
			}
			return parseResponse(uuid, username, response.get());
		});
	}

	private static Optional<RankedPlayer> parseResponse(UUID uuid, String username, RankedHttp.Response http) {
		// A 404 gives a present result with no ranks, while any other non-200 status gives an
		// empty Optional.
		if (http.status() == 404) {
			return Optional.of(RankedPlayer.empty(uuid));
		}
		if (http.status() != 200) {
			// A 429 is not logged here because RankedHttp already warns and pauses that host.
			if (http.status() != 429) {
				PvpHQTagger.LOGGER.warn("MCPVP lookup failed for {}: HTTP {}", uuid, http.status());
			}
			return Optional.empty();
		}
		try {
			JsonObject root = JsonParser.parseString(http.body()).getAsJsonObject();
			JsonArray players = root.has("players") ? root.getAsJsonArray("players") : null;
			if (players == null || players.isEmpty()) {
				return Optional.of(RankedPlayer.empty(uuid));
			}
			// The search filters by name but can return multiple players; only trust the exact match.
			JsonObject player = findExactMatch(players, username);
			if (player == null) {
				return Optional.of(RankedPlayer.empty(uuid));
			}
			String uuidStr = player.has("uuid") ? player.get("uuid").getAsString() : null;
			if (uuidStr != null) {
				try {
					// The profile's own UUID replaces the caller's when it parses; a malformed or
					// absent one leaves the caller's UUID in place.
					uuid = UUID.fromString(uuidStr);
				} catch (IllegalArgumentException ignored) {
					// keep the provided UUID
				}
			}
			String region = player.has("region") ? player.get("region").getAsString() : "";
			JsonObject kitRanks = player.has("kitRanks") ? player.getAsJsonObject("kitRanks") : new JsonObject();
			JsonObject kitRetired = player.has("kitRetired") ? player.getAsJsonObject("kitRetired") : new JsonObject();

			Map<String, KitStats> kits = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> entry : kitRanks.entrySet()) {
				String rankStr = entry.getValue().getAsString();
				// A kit with no entry in kitRetired counts as not retired.
				boolean retired = kitRetired.has(entry.getKey()) && kitRetired.get(entry.getKey()).getAsBoolean();
				if (rankStr == null || rankStr.isBlank()) {
					continue;
				}
				// Locale.ROOT keeps the upper-casing free of locale-specific case rules, such as
				// the Turkish dotless i.
				String granted = rankStr.trim().toUpperCase(Locale.ROOT);
				Optional<Tier> tier = Tier.parse(granted);
				if (tier.isEmpty()) {
					continue;
				}
				Optional<Kit> kit = Kit.fromApiKey(entry.getKey());
				if (kit.isEmpty()) {
					continue;
				}
				// Blank ranks, tiers that don't parse and unknown kits are dropped. Keys are the
				// Kit's canonical apiKey, so two API keys for one kit overwrite each other and the
				// last one wins. This source supplies only tier and retired status, so the counts
				// stay 0 and the position stays -1.
				kits.put(kit.get().apiKey(), KitStats.of(kit.get().apiKey(), 0, 0, 0, granted, "", -1, retired));
			}

			// The overall rank is the highest granted kit tier.
			String globalRank = kits.isEmpty() ? "" : highestTierString(kits);
			// Map.copyOf returns an unmodifiable map and does not keep the insertion order. The
			// global position is always -1 from this source.
			return Optional.of(new RankedPlayer(uuid, Map.copyOf(kits), -1, globalRank));
		} catch (RuntimeException exception) {
			PvpHQTagger.LOGGER.warn("MCPVP parse failed for {}: {}", uuid, exception.toString());
			return Optional.empty();
		}
	}

	/**
	 * Returns the first entry whose name matches the trimmed username, ignoring case, so later
	 * duplicates are ignored. Non-object entries and entries without a name never match. Returns
	 * null when nothing matches.
	 */
	private static JsonObject findExactMatch(JsonArray players, String username) {
		if (username == null || username.isBlank()) {
			return null;
		}
		String target = username.trim();
		for (JsonElement element : players) {
			if (!element.isJsonObject()) {
				continue;
			}
			JsonObject candidate = element.getAsJsonObject();
			String name = candidate.has("name") ? candidate.get("name").getAsString() : "";
			if (name.equalsIgnoreCase(target)) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * The strict > means a tie keeps the first kit in map order. A tier that fails to parse ranks
	 * as MIN_VALUE and is never chosen, so the result is "" if no tier qualifies.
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
