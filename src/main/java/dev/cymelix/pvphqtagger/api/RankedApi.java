package dev.cymelix.pvphqtagger.api;

import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Fetches external PvP rank data from one or more providers ({@link RankProvider}).
 */
public final class RankedApi {
	private RankedApi() {
	}

	/** Fetch using the first currently-active provider (or empty if none are active). */
	public static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid, String username) {
		final List<RankProvider> providers = PvpHQConfig.get().activeProviders();
		if (providers.isEmpty()) {
			return CompletableFuture.completedFuture(Optional.empty());
		}
		// The order of activeProviders decides which provider is used.
		return fetch(uuid, username, providers.getFirst());
	}

	/** Fetch using a specific provider. */
	public static CompletableFuture<Optional<RankedPlayer>> fetch(UUID uuid, String username, RankProvider provider) {
		// The UUID is resolved before the provider is called, so an offline-style UUID is swapped
		// first.
		return resolveUuid(uuid, username).thenCompose(resolved -> fetchResolved(resolved, username, provider));
	}

	/** Fetch from every active provider in parallel. */
	public static CompletableFuture<Map<RankProvider, RankedPlayer>> fetchActive(UUID uuid, String username) {
		return fetchProviders(uuid, username, PvpHQConfig.get().activeProviders());
	}

	/** Fetch from all five providers in parallel. */
	public static CompletableFuture<Map<RankProvider, RankedPlayer>> fetchAll(UUID uuid, String username) {
		return fetchProviders(uuid, username, List.of(RankProvider.values()));
	}

	private static CompletableFuture<Map<RankProvider, RankedPlayer>> fetchProviders(UUID uuid, String username, List<RankProvider> providers) {
		if (providers.isEmpty()) {
			return CompletableFuture.completedFuture(Map.of());
		}
		// The UUID is resolved once and the same value is given to every provider.
		return resolveUuid(uuid, username).thenCompose(resolved -> {
			final Map<RankProvider, CompletableFuture<Optional<RankedPlayer>>> futures = new LinkedHashMap<>();
			for (RankProvider provider : providers) {
				futures.put(provider, fetchResolved(resolved, username, provider));
			}
			// The providers' requests run concurrently; allOf waits for all of them.
			return CompletableFuture.allOf(futures.values().toArray(CompletableFuture[]::new))
				.thenApply(ignored -> {
					final Map<RankProvider, RankedPlayer> result = new LinkedHashMap<>();
					// getNow never falls back here because allOf has finished. Providers that
					// returned empty are left out, and the map keeps the providers' order.
					futures.forEach((provider, future) -> future.getNow(Optional.empty()).ifPresent(player -> result.put(provider, player)));
					return result;
				});
		});
	}

	private static CompletableFuture<Optional<RankedPlayer>> fetchResolved(UUID uuid, String username, RankProvider provider) {
		// There is no default branch, so a new RankProvider constant won't compile until it is
		// mapped here. Only MCPVP uses the username.
		return switch (provider) {
			case PVPHQ -> FlowPvpClient.fetchRanked(uuid);
			case MCTIERS -> McTiersClient.fetch(uuid);
			case MCPVP -> McpvpClient.fetchByName(uuid, username);
			case PVPTIERS -> PvpTiersClient.fetch(uuid);
			case SUBTIERS -> SubTiersClient.fetch(uuid);
		};
	}

	/**
	 * Online accounts carry version-4 UUIDs. Any other version (such as the name-based UUIDs
	 * of offline accounts) is swapped for the Mojang UUID resolved from the username.
	 */
	private static CompletableFuture<UUID> resolveUuid(UUID uuid, String username) {
		// With a blank username, or when the Mojang lookup finds nothing, the given UUID is kept.
		if (uuid.version() == 4) {
			return CompletableFuture.completedFuture(uuid);
		}
		if (username == null || username.isBlank()) {
			return CompletableFuture.completedFuture(uuid);
		}
		return MojangClient.lookupUuid(username).thenApply(mojangId -> mojangId.orElse(uuid));
	}
}
