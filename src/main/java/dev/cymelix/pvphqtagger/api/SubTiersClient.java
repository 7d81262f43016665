package dev.cymelix.pvphqtagger.api;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** {@code https://subtiers.net/api/profile/{uuid}} — the compact format. */
public final class SubTiersClient {

    /**
     * The player's UUID is appended directly, so this prefix must keep its trailing slash.
     */
    private static final String PROFILE = "https://subtiers.net/api/profile/";

    private SubTiersClient() {
    }

    /** Fetch a player's compact subtiers profile. */
    public static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid) {
        // Parsing of the compact format is shared; only the URL and the source name differ per
        // site.
        return CompactProfileClient.fetch(uuid, PROFILE, "SubTiers");
    }
}
