/*
 * Looks up a player's ranked profile under the configured API base and wraps it as a RankedPlayer.
 * fetchRanked reads the base from PvpHQConfig on every call and sends the request through
 * RankedHttp.get. It then maps the status: a 404 gives an empty player, while a 429 or any other
 * non-200 gives an empty Optional. A 200 body is handed to RankedPlayer.fromJson for parsing.
 * fetchRankedSync waits on the same future and turns any failure into an empty Optional.
 */
package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.PvpHQTagger;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;

import java.net.URI;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Fetches ranked player data from the configured API base ({@code /ranked/{uuid}}).
 */
public final class FlowPvpClient {

    private FlowPvpClient() {
    }

    public static CompletableFuture<Optional<RankedPlayer>> fetchRanked(UUID uuid) {
        // Trailing slashes are stripped, so a base ending in /api/ and one ending in /api both
        // produce /api/ranked/ followed by the UUID. Here the UUID keeps its dashes.
        String base = PvpHQConfig.get().apiBaseUrl().replaceAll("/+$", "");
        URI uri = URI.create(base + "/ranked/" + uuid);
        return RankedHttp.get(uri).thenApply(optional -> {
            if (optional.isEmpty()) {
                return Optional.empty();
            }
            RankedHttp.Response response = optional.get();
            if (response.status() == 404) {
                return Optional.of(RankedPlayer.empty(uuid));
            }
            if (response.status() != 200) {
                if (response.status() != 429) {
                    PvpHQTagger.LOGGER.warn("PvPHQ ranked lookup failed for {}: HTTP {}", uuid, response.status());
                }
                return Optional.empty();
            }
            // Parse errors are not caught in this lambda; they complete the returned future
            // exceptionally.
            JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
            RankedPlayer player = RankedPlayer.fromJson(uuid, json);
            PvpHQTagger.LOGGER.debug("PvPHQ ranked lookup for {} → {} kits", uuid, player.kits().size());
            return Optional.of(player);
        });
    }

    /** Blocking variant of {@link #fetchRanked(UUID)}. */
    public static Optional<RankedPlayer> fetchRankedSync(UUID uuid) {
        // get() wraps a failed future, including a parse error, in an ExecutionException, and an
        // interrupted wait throws as well. Every such exception is logged and becomes an empty
        // Optional.
        try {
            return fetchRanked(uuid).get();
        } catch (Exception exception) {
            PvpHQTagger.LOGGER.warn("PvPHQ ranked lookup failed for {}: {}", uuid, exception.toString());
            return Optional.empty();
        }
    }
}
