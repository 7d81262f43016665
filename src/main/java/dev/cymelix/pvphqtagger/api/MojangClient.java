/*
 * Resolves Minecraft usernames to account UUIDs through the Mojang profile API, either one name
 * per GET or in batched POSTs. Both paths share CACHE, keyed by the trimmed lower-cased name and
 * holding found UUIDs and names confirmed absent, and PENDING, holding in-flight futures so that
 * concurrent lookups for one name join a single request. lookupUuid checks the cache, then
 * PENDING, and only then sends a request. prefetch sends the uncached names in batches whose
 * answers fill the cache, so later lookupUuid calls return at once. Failed requests are not
 * cached, so a later call retries.
 */
package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.cymelix.pvphqtagger.PvpHQTagger;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class MojangClient {
	/**
	 * Serves as the connect timeout, the per-request timeout, the orTimeout bound and the base of
	 * the synchronous wait (3000 + 500 = 3500 ms).
	 */
	private static final Duration TIMEOUT = Duration.ofSeconds(3);
	/**
	 * Names sent per bulk POST; 23 uncached names go out as three requests of 10, 10 and 3.
	 */
	private static final int BULK_BATCH = 10;
	/**
	 * HTTP callbacks run on these two daemon threads, so they do not keep the JVM running.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, "pvphq-mojang");
		thread.setDaemon(true);
		return thread;
	});
	private static final HttpClient HTTP = HttpClient.newBuilder()
		.connectTimeout(TIMEOUT)
		.followRedirects(HttpClient.Redirect.NORMAL)
		.executor(EXECUTOR)
		.build();
	/**
	 * A key mapped to Optional.empty() is a name known to have no account (a 404, or left out of a
	 * bulk answer); a key with no entry has never been resolved.
	 */
	private static final Map<String, Optional<UUID>> CACHE = new ConcurrentHashMap<>();
	private static final Map<String, CompletableFuture<Optional<UUID>>> PENDING = new ConcurrentHashMap<>();

	private MojangClient() {
	}

	public static CompletableFuture<Optional<UUID>> lookupUuid(String username) {
		if (username == null || username.isBlank()) {
			return CompletableFuture.completedFuture(Optional.empty());
		}

		// " Steve " and "steve" share one cache and pending entry.
		final String key = normalize(username);
		final Optional<UUID> cached = CACHE.get(key);
		// The null check tells an unknown name apart from a cached empty Optional, which is
		// returned as is.
		if (cached != null) {
			return CompletableFuture.completedFuture(cached);
		}

		// computeIfAbsent lets concurrent callers for the same key share one request, and the
		// entry is removed once it settles. Failures aren't cached, so a later call retries. The
		// removal is attached outside computeIfAbsent: an answer that is already there would
		// otherwise remove the entry while it is being added.
		final CompletableFuture<Optional<UUID>> pending =
			PENDING.computeIfAbsent(key, ignored -> fetchSingle(username.trim(), key));
		pending.whenComplete((result, error) -> PENDING.remove(key, pending));
		return pending;
	}

	public static void prefetch(Collection<String> usernames) {
		if (usernames == null || usernames.isEmpty()) {
			return;
		}
		final List<String> missing = new ArrayList<>();
		for (String username : usernames) {
			if (username == null || username.isBlank()) {
				continue;
			}
			final String key = normalize(username);
			// Names already cached or in flight are left out so prefetch never duplicates a
			// request.
			if (!CACHE.containsKey(key) && !PENDING.containsKey(key)) {
				missing.add(username.trim());
			}
		}
		for (int index = 0; index < missing.size(); index += BULK_BATCH) {
			// Each batch is a view of missing, which is not changed after this point.
			final List<String> batch = missing.subList(index, Math.min(index + BULK_BATCH, missing.size()));
			fetchBulk(batch);
		}
	}

	public static Optional<UUID> lookupUuidSync(String username) {
		try {
			// Waits at most 3500 ms; a timeout, interruption or failure is logged and returns
			// empty.
			return lookupUuid(username).get(TIMEOUT.toMillis() + 500, TimeUnit.MILLISECONDS);
		} catch (Exception exception) {
			PvpHQTagger.LOGGER.warn("Mojang UUID lookup failed for {}: {}", username, exception.toString());
			return Optional.empty();
		}
	}

	/**
	 * Accepts 32 hex digits with or without dashes, so "0123456789abcdef0123456789abcdef" becomes
	 * "01234567-89ab-cdef-0123-456789abcdef"; any other length throws IllegalArgumentException.
	 */
	public static UUID fromUndashed(String raw) {
		final String hex = raw.toLowerCase(Locale.ROOT).replace("-", "");
		if (hex.length() != 32) {
			throw new IllegalArgumentException("Invalid UUID: " + raw);
		}
		return UUID.fromString(hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-"
			+ hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20));
	}

	/**
	 * The request uses the trimmed name in its original case, while key is the normalized form
	 * used for caching.
	 */
	private static CompletableFuture<Optional<UUID>> fetchSingle(String username, String key) {
		final String encoded = URLEncoder.encode(username, StandardCharsets.UTF_8);
		final HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.mojang.com/users/profiles/minecraft/" + encoded))
			.timeout(TIMEOUT)
			.header("User-Agent", "UniversalTierTagger/1.0.0 (SampleDev; +https://tagger.example)")
			.header("Accept", "application/json")
			.GET()
			.build();

		// handle turns network errors and timeouts into an empty result, so callers never see this
		// future fail for those causes.
		return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.orTimeout(TIMEOUT.toMillis(), TimeUnit.MILLISECONDS)
			.handle((response, error) -> {
				if (error != null) {
					PvpHQTagger.LOGGER.debug("Mojang UUID lookup failed for {}: {}", username, error.toString());
					return Optional.empty();
				}
				// A 404 means no such account and is cached, so the name is not asked for again.
				if (response.statusCode() == 404) {
					CACHE.put(key, Optional.empty());
					return Optional.empty();
				}
				// Other statuses, such as 429 or 5xx, return empty without caching, so a later
				// call retries.
				if (response.statusCode() != 200) {
					return Optional.empty();
				}
				final Optional<UUID> uuid = parseProfile(response.body());
				if (uuid.isPresent()) {
					CACHE.put(key, uuid);
				}
				return uuid;
			});
	}

	/**
	 * A placeholder future goes into PENDING for each name, so a lookupUuid call made during the
	 * bulk request joins it through computeIfAbsent instead of sending its own.
	 */
	private static void fetchBulk(List<String> names) {
		final JsonArray body = new JsonArray();
		for (String name : names) {
			final String key = normalize(name);
			body.add(name);
			final CompletableFuture<Optional<UUID>> future = new CompletableFuture<>();
			// putIfAbsent leaves an existing in-flight request for the name in place.
			PENDING.putIfAbsent(key, future);
		}

		final HttpRequest request = HttpRequest.newBuilder(URI.create("https://api.mojang.com/profiles/minecraft"))
			.timeout(TIMEOUT)
			.header("User-Agent", "UniversalTierTagger/1.0.0 (SampleDev; +https://tagger.example)")
			.header("Accept", "application/json")
			.header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(body.toString()))
			.build();

		HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.orTimeout(TIMEOUT.toMillis(), TimeUnit.MILLISECONDS)
			.whenComplete((response, error) -> {
				if (error == null && response.statusCode() == 200) {
					final JsonArray profiles = JsonParser.parseString(response.body()).getAsJsonArray();
					for (JsonElement element : profiles) {
						if (!element.isJsonObject()) {
							continue;
						}
						final JsonObject json = element.getAsJsonObject();
						if (!json.has("id") || !json.has("name")) {
							continue;
						}
						// The key is built from the name in the answer, so a reply whose casing
						// differs from the request still lands on the same entry.
						final String key = normalize(json.get("name").getAsString());
						final Optional<UUID> uuid = Optional.of(fromUndashed(json.get("id").getAsString()));
						CACHE.put(key, uuid);
						completePending(key, uuid);
					}
					// Names the answer left out are cached as absent; with a batch of 3 and 2
					// returned profiles, the third is cached empty.
					for (String name : names) {
						final String key = normalize(name);
						if (!CACHE.containsKey(key)) {
							CACHE.put(key, Optional.empty());
							completePending(key, Optional.empty());
						}
					}
				} else {
					// On failure nothing is cached, but the waiters still complete with empty so
					// they are not left hanging.
					if (error != null) {
						PvpHQTagger.LOGGER.debug("Mojang bulk UUID lookup failed: {}", error.toString());
					}
					for (String name : names) {
						completePending(normalize(name), Optional.empty());
					}
				}
			});
	}

	/**
	 * Removing the entry before completing it lets the next lookup start fresh; the isDone guard
	 * leaves an already settled future alone.
	 */
	private static void completePending(String key, Optional<UUID> uuid) {
		final CompletableFuture<Optional<UUID>> pending = PENDING.remove(key);
		if (pending != null && !pending.isDone()) {
			pending.complete(uuid);
		}
	}

	private static Optional<UUID> parseProfile(String body) {
		final JsonObject json = JsonParser.parseString(body).getAsJsonObject();
		if (!json.has("id")) {
			return Optional.empty();
		}
		return Optional.of(fromUndashed(json.get("id").getAsString()));
	}

	private static String normalize(String username) {
		return username.trim().toLowerCase(Locale.ROOT);
	}
}
