package dev.cymelix.pvphqtagger.api;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Reads an account's public PvPTiers ranks. This is a thin wrapper around
 * {@link CompactProfileClient}, supplying only the PvPTiers profile endpoint.
 */
public final class PvpTiersClient {
	private static final String PROFILE = "https://pvptiers.com/api/profile/";

	private PvpTiersClient() {
	}

	public static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid) {
		// Request, parsing and error handling are all delegated; this class fixes only the
		// endpoint base and the provider label.
		return CompactProfileClient.fetch(uuid, PROFILE, "PvPTiers");
	}
}
