/*
 * Keeps ranked-player results in memory, keyed by player UUID and rank provider, fills them
 * through asynchronous RankedApi lookups, and mirrors them to a JSON file under the platform
 * config directory. Lookups, requests and inserts load that file once, on first use, through
 * ensureLoaded. A request is skipped when a fresh entry exists, when the same key failed within
 * the backoff window, or when a lookup for that key is already pending. Each completion callback
 * either stores the result or records the failure time, and it clears the pending mark in a
 * finally block. Storing marks the state dirty and calls flush, which writes only when dirty and
 * enough time has passed, first evicting the oldest entries if the size estimate is over the cap.
 */
package dev.cymelix.pvphqtagger.cache;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.cymelix.pvphqtagger.PvpHQTagger;
import dev.cymelix.pvphqtagger.api.KitStats;
import dev.cymelix.pvphqtagger.api.PromotionSeries;
import dev.cymelix.pvphqtagger.api.RankedApi;
import dev.cymelix.pvphqtagger.api.RankedPlayer;
import dev.cymelix.pvphqtagger.client.PvpHQPlatform;
import dev.cymelix.pvphqtagger.config.PvpHQConfig;
import dev.cymelix.pvphqtagger.config.RankProvider;
import dev.cymelix.pvphqtagger.config.RankSlot;
import dev.cymelix.pvphqtagger.config.TagSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-provider ranked-player cache.
 *
 * <p>Expired entries are still returned but trigger a background re-request.
 * Failed lookups are not retried until a short backoff has passed.
 *
 * <p>The cache is persisted as one JSON file under the config directory so it
 * survives game restarts.
 *
 * <p>Disk writes are coalesced by {@link #flush()}.
 */
public final class RankedCache {

    /**
     * Keyed by uuid and provider. One CacheEntry can sit under two keys when the returned player
     * UUID differs from the requested one (see cache).
     */
    private static final Map<CacheKey, CacheEntry> ENTRIES = new ConcurrentHashMap<>();
    /**
     * Last non-blank username seen for each UUID. It supplies a name when a later request or a
     * stale refresh passes none, and it is persisted under "names".
     */
    private static final Map<UUID, String> NAMES = new ConcurrentHashMap<>();
    /**
     * Keys with a lookup pending. A false return from add is the duplicate check, and the
     * completion callback removes the key in finally.
     */
    private static final Set<CacheKey> IN_FLIGHT = ConcurrentHashMap.newKeySet();
    /**
     * Time in ms of the last failed or empty lookup for each key, compared against
     * FAILURE_BACKOFF_MS before a new fetch starts.
     */
    private static final Map<CacheKey, Long> FAILURES = new ConcurrentHashMap<>();
    /** Failed lookups are kept for 8 s (retry interval) before being re-requested. */
    private static final long FAILURE_BACKOFF_MS = 8_000L;
    /**
     * Upper bound for the estimated size of the persisted cache. If exceeded,
     * the oldest entries are evicted until the estimate fits.
     */
    private static final long MAX_FILE_BYTES = 500L * 1024L * 1024L;
    /** Minimum time between disk writes. */
    private static final long MIN_SAVE_INTERVAL_MS = 5_000L;

    /**
     * The same instance parses the file into a JsonObject tree and prints the tree with
     * indentation on save.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Set after the first load attempt even when the file is missing or unreadable, so loading is
     * never retried in this process.
     */
    private static volatile boolean loaded;
    /**
     * Set by every change that should reach disk and cleared by flushNow; volatile so callback
     * threads and callers see each other's writes.
     */
    private static volatile boolean dirty;
    /**
     * Time of the last successful write. It is zero until then, so the first flush after startup
     * is never throttled.
     */
    private static volatile long lastSave;

    private RankedCache() {
    }

    /** Returns the cached ranked entry for the given UUID from the first active provider. */
    public static Optional<RankedPlayer> get(UUID uuid) {
        // The order of activeProviders decides which provider is read. With none configured, the
        // result is empty and the cache file is not loaded.
        List<RankProvider> providers = PvpHQConfig.get().activeProviders();
        if (providers.isEmpty()) {
            return Optional.empty();
        }
        return get(uuid, providers.getFirst());
    }

    public static Optional<RankedPlayer> get(UUID uuid, RankSlot slot) {
        // Empty when the slot has no provider assigned.
        return slot.provider().flatMap(provider -> get(uuid, provider));
    }

    public static Optional<RankedPlayer> get(UUID uuid, TagSource source) {
        return source.provider().flatMap(provider -> get(uuid, provider));
    }

    /**
     * Stale entries are returned. A stale hit starts a refresh with the remembered name, and
     * request may still skip that refresh because of the backoff or a pending lookup.
     */
    public static Optional<RankedPlayer> get(UUID uuid, RankProvider provider) {
        if (uuid == null || provider == null) {
            return Optional.empty();
        }
        ensureLoaded();

        CacheKey key = new CacheKey(uuid, provider);
        CacheEntry entry = ENTRIES.get(key);
        if (entry == null) {
            return Optional.empty();
        }

        // With a TTL of 60000 ms, an entry fetched 61 s ago is expired: it is returned now and
        // refreshed in the background.
        if (entry.expired(PvpHQConfig.get().cacheTtlMillis())) {
            request(uuid, NAMES.get(uuid), provider);
        }

        return Optional.of(entry.player());
    }

    public static void request(UUID uuid) {
        // No name is passed, so each lookup falls back to a name already remembered in NAMES.
        request(uuid, null);
    }

    public static void request(UUID uuid, String username) {
        for (RankProvider provider : PvpHQConfig.get().activeProviders()) {
            request(uuid, username, provider);
        }
    }

    /**
     * The checks run from cheapest to most binding: a fresh entry, then the failure backoff, then
     * claiming the pending mark, which also blocks concurrent callers.
     */
    public static void request(UUID uuid, String username, RankProvider provider) {
        if (uuid == null || provider == null) {
            return;
        }
        ensureLoaded();
        if (username != null && !username.isBlank()) {
            NAMES.put(uuid, username);
        }

        CacheKey key = new CacheKey(uuid, provider);
        CacheEntry entry = ENTRIES.get(key);
        if (entry != null && !entry.expired(PvpHQConfig.get().cacheTtlMillis())) {
            return;
        }
        Long failedAt = FAILURES.get(key);
        // A failure at t=0 blocks requests until t=8000 ms. At 8000 the difference equals the
        // backoff and is no longer smaller, so the request goes ahead.
        if (failedAt != null && System.currentTimeMillis() - failedAt < FAILURE_BACKOFF_MS) {
            return;
        }
        // The claim comes after the other checks, so concurrent callers for the same key start
        // only one fetch.
        if (!IN_FLIGHT.add(key)) {
            return;
        }

        // Prefers the caller's name, then the remembered one. The result can still be null, and it
        // is passed to RankedApi.fetch as is.
        String resolvedName = (username == null || username.isBlank()) ? NAMES.get(uuid) : username;
        RankedApi.fetch(uuid, resolvedName, provider).whenComplete((result, error) -> {
            try {
                if (error != null) {
                    PvpHQTagger.LOGGER.debug("{} lookup error for {}: {}", provider.displayName(), uuid, error.toString());
                    FAILURES.put(key, System.currentTimeMillis());
                    return;
                }
                // An empty result counts as a failure for backoff, but an existing stale entry is
                // left in place and keeps being served.
                if (result.isPresent()) {
                    cache(uuid, provider, result.get());
                    FAILURES.remove(key);
                } else {
                    FAILURES.put(key, System.currentTimeMillis());
                }
            } finally {
                // Releasing the key in finally means it cannot stay blocked if cache() throws.
                IN_FLIGHT.remove(key);
            }
        });
    }

    public static void requestForce(UUID uuid, String username) {
        for (RankProvider provider : PvpHQConfig.get().activeProviders()) {
            requestForce(uuid, username, provider);
        }
    }

    /**
     * Unlike request, this drops the current entry and failure record first. The key reads as
     * empty until the fetch completes, and the backoff is bypassed. If a lookup is already
     * pending, the method returns with the entry gone and waits on that lookup.
     */
    public static void requestForce(UUID uuid, String username, RankProvider provider) {
        if (uuid == null || provider == null) {
            return;
        }
        ensureLoaded();
        if (username != null && !username.isBlank()) {
            NAMES.put(uuid, username);
        }
        CacheKey key = new CacheKey(uuid, provider);
        // This removal does not set dirty, so it reaches disk only with a later write.
        ENTRIES.remove(key);
        FAILURES.remove(key);
        if (!IN_FLIGHT.add(key)) {
            return;
        }
        String resolvedName = (username == null || username.isBlank()) ? NAMES.get(uuid) : username;
        RankedApi.fetch(uuid, resolvedName, provider).whenComplete((result, error) -> {
            try {
                if (error != null) {
                    PvpHQTagger.LOGGER.debug("{} lookup error for {}: {}", provider.displayName(), uuid, error.toString());
                    FAILURES.put(key, System.currentTimeMillis());
                    return;
                }
                if (result.isPresent()) {
                    cache(uuid, provider, result.get());
                    FAILURES.remove(key);
                } else {
                    FAILURES.put(key, System.currentTimeMillis());
                }
            } finally {
                IN_FLIGHT.remove(key);
            }
        });
    }

    /** Inserts a player into the first active provider cache. */
    public static void put(RankedPlayer player) {
        List<RankProvider> providers = PvpHQConfig.get().activeProviders();
        if (providers.isEmpty()) {
            return;
        }
        ensureLoaded();
        // The slot is keyed by the player's own UUID rather than by a separately passed one.
        cache(player.uuid(), providers.getFirst(), player);
    }

    /** Inserts a player into a provider-specific cache slot. */
    public static void put(RankProvider provider, RankedPlayer player) {
        ensureLoaded();
        cache(player.uuid(), provider, player);
    }

    /**
     * Clears every provider, not only active ones, and drops pending marks so a new request can
     * start at once. A lookup still running can store its result afterwards.
     */
    public static void invalidate(UUID uuid) {
        for (RankProvider provider : RankProvider.values()) {
            CacheKey key = new CacheKey(uuid, provider);
            ENTRIES.remove(key);
            IN_FLIGHT.remove(key);
            FAILURES.remove(key);
        }
        // Sets dirty so the removal reaches disk, but the write is still throttled by flush.
        dirty = true;
        flush();
    }

    public static void clear() {
        // flushNow skips the dirty and interval checks. The clears that follow affect memory only,
        // and loaded stays true, so the file is not re-read and keeps its entries until the next
        // write replaces it.
        flushNow(); // persist remaining entries before wiping
        ENTRIES.clear();
        IN_FLIGHT.clear();
        FAILURES.clear();
        NAMES.clear();
    }

    /**
     * Coalesced persisted write. The file is only rewritten when new data
     * arrived and at most once per {@link #MIN_SAVE_INTERVAL_MS}.
     */
    public static void flush() {
        long now = System.currentTimeMillis();
        // With lastSave at 10000 and now at 13000, the gap of 3000 ms is under 5000, so nothing is
        // written and dirty stays set for a later call.
        if (!dirty || now - lastSave < MIN_SAVE_INTERVAL_MS) {
            return;
        }
        flushNow();
    }

    /**
     * Stores the entry under the requested UUID, and also under the player's own UUID when that
     * differs, so both keys share one entry and timestamp. The flush then runs on whichever thread
     * stored the result.
     */
    private static void cache(UUID uuid, RankProvider provider, RankedPlayer player) {
        CacheEntry entry = new CacheEntry(player, System.currentTimeMillis());
        ENTRIES.put(new CacheKey(uuid, provider), entry);
        if (player.uuid() != null && !player.uuid().equals(uuid)) {
            ENTRIES.put(new CacheKey(player.uuid(), provider), entry);
        }
        dirty = true;
        flush();
    }

    /**
     * Double-checked locking on the class monitor. Because loaded is volatile, the fast path sees
     * a finished load, and flushNow locks the same monitor, so a save cannot overlap the first
     * load.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        synchronized (RankedCache.class) {
            if (loaded) return;
            loadFromDisk();
            loaded = true;
        }
    }

    /**
     * Returns null when no platform is available or the path cannot be resolved. Loading treats
     * that as no file; saving treats it as a reason to retry later.
     */
    private static Path cacheFile() {
        PvpHQPlatform platform = PvpHQPlatform.get();
        if (platform == null) return null;
        try {
            return platform.configDirectory().resolve("cache").resolve("ranked_cache.json");
        } catch (RuntimeException exception) {
            return null;
        }
    }

    private static void loadFromDisk() {
        try {
            Path file = cacheFile();
            if (file == null || !Files.isRegularFile(file)) {
                return;
            }
            String raw = Files.readString(file, StandardCharsets.UTF_8);
            // An empty file parses to null and is handled below. Content that is not a JSON object
            // throws and is caught at the end, leaving the cache empty.
            JsonObject root = GSON.fromJson(raw, JsonObject.class);
            if (root == null) {
                return;
            }

            if (root.has("names") && root.get("names").isJsonObject()) {
                JsonObject names = root.getAsJsonObject("names");
                for (Map.Entry<String, JsonElement> entry : names.entrySet()) {
                    try {
                        NAMES.put(UUID.fromString(entry.getKey()), entry.getValue().getAsString());
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }

            if (root.has("entries") && root.get("entries").isJsonArray()) {
                JsonArray array = root.getAsJsonArray("entries");
                // An exception inside one element, such as a missing field, an unknown provider
                // name or a bad number, skips only that entry. Entries keep their stored
                // fetchedAt, so those older than the TTL return as expired and refresh on first
                // read.
                for (JsonElement element : array) {
                    try {
                        JsonObject obj = element.getAsJsonObject();
                        UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                        RankProvider provider = RankProvider.valueOf(obj.get("provider").getAsString());
                        long fetchedAt = obj.get("fetchedAt").getAsLong();
                        RankedPlayer player = playerFromJson(obj.getAsJsonObject("player"));
                        CacheEntry entry = new CacheEntry(player, fetchedAt);
                        // Entries loaded from disk do not set dirty.
                        ENTRIES.put(new CacheKey(uuid, provider), entry);
                    } catch (Exception ignored) {
                        // Skip malformed entries.
                    }
                }
            }

            PvpHQTagger.LOGGER.info("Ranked cache geladen: {} Einträge", ENTRIES.size());
        } catch (IOException | RuntimeException exception) {
            PvpHQTagger.LOGGER.warn("Failed to load ranked cache: {}", exception.toString());
        }
    }

    /**
     * Synchronized on the class, so concurrent flushes run one at a time and never overlap the
     * first load.
     */
    private static synchronized void flushNow() {
        // With no entries nothing is written, and an existing file is left as it was.
        if (ENTRIES.isEmpty()) {
            dirty = false;
            return;
        }
        // Cleared before the snapshot, so an entry cached while this write runs sets it again.
        dirty = false;
        try {
            // Eviction removes entries from ENTRIES in memory, not only from the file being
            // written.
            ensureSizeUnderCap();

            JsonObject root = new JsonObject();
            JsonObject names = new JsonObject();
            // Names are written sorted by UUID. Entries follow map iteration order, and names of
            // evicted entries are still written.
            for (Map.Entry<UUID, String> entry : NAMES.entrySet().stream()
                    .sorted(Comparator.comparing(Map.Entry::getKey)).toList()) {
                names.addProperty(entry.getKey().toString(), entry.getValue());
            }
            root.add("names", names);

            JsonArray array = new JsonArray();
            for (Map.Entry<CacheKey, CacheEntry> entry : ENTRIES.entrySet()) {
                CacheKey key = entry.getKey();
                CacheEntry value = entry.getValue();
                JsonObject obj = new JsonObject();
                obj.addProperty("uuid", key.uuid().toString());
                obj.addProperty("provider", key.provider().name());
                obj.addProperty("fetchedAt", value.fetchedAt());
                obj.add("player", playerToJson(value.player()));
                array.add(obj);
            }
            root.add("entries", array);

            Path file = cacheFile();
            if (file == null) {
                // Without a path, dirty is set again and lastSave is unchanged, so the next flush tries again.
                dirty = true;
                return;
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            // lastSave moves only on success, so after a failed write the next flush can retry
            // without waiting out the interval.
            lastSave = System.currentTimeMillis();
        } catch (IOException | RuntimeException exception) {
            // A failed write sets dirty again.
            dirty = true;
            PvpHQTagger.LOGGER.warn("Failed to save ranked cache: {}", exception.toString());
        }
    }

    /** Evicts oldest entries until the estimated cache size fits within {@link #MAX_FILE_BYTES}. */
    private static void ensureSizeUnderCap() throws IOException {
        // Below 32 entries, the size check is skipped entirely.
        if (ENTRIES.size() < 32) {
            return;
        }
        // Estimate from live entries to avoid a full serialize on every save.
        long current = estimateSizeBytes();
        if (current <= MAX_FILE_BYTES) {
            return;
        }
        // Oldest fetchedAt first. Each loop step re-estimates the whole map, so the cost grows
        // with entry count times removals.
        List<Map.Entry<CacheKey, CacheEntry>> sorted = ENTRIES.entrySet().stream()
                .sorted(Comparator.comparingLong(e -> e.getValue().fetchedAt()))
                .toList();
        for (Map.Entry<CacheKey, CacheEntry> entry : sorted) {
            if (estimateSizeBytes() <= MAX_FILE_BYTES) {
                break;
            }
            ENTRIES.remove(entry.getKey());
        }
    }

    /** Rough estimate of serialized size without building the full string. */
    private static long estimateSizeBytes() {
        long size = 0L;
        for (CacheEntry entry : ENTRIES.values()) {
            RankedPlayer player = entry.player();
            // A player with kits "sword" and "axe" counts 256 + (128 + 10) + (128 + 6) = 528
            // bytes, against a cap of 524288000.
            size += 256L; // wrapper + uuid/provider/timestamp
            if (player.kits() != null) {
                for (Map.Entry<String, KitStats> kit : player.kits().entrySet()) {
                    size += 128L + kit.getKey().length() * 2L;
                }
            }
        }
        return size;
    }

    private static JsonObject playerToJson(RankedPlayer player) {
        JsonObject obj = new JsonObject();
        // Null UUID and rank strings are written as empty strings. On reading, an empty UUID
        // becomes null again, while an empty rank stays an empty string.
        obj.addProperty("uuid", player.uuid() == null ? "" : player.uuid().toString());
        obj.addProperty("globalPosition", player.globalPosition());
        obj.addProperty("globalRank", player.globalRank() == null ? "" : player.globalRank());
        JsonArray kits = new JsonArray();
        if (player.kits() != null) {
            for (Map.Entry<String, KitStats> entry : player.kits().entrySet()) {
                JsonObject kitObj = new JsonObject();
                KitStats stats = entry.getValue();
                kitObj.addProperty("apiKey", entry.getKey());
                kitObj.addProperty("rating", stats.rating());
                kitObj.addProperty("gamesPlayed", stats.gamesPlayed());
                kitObj.addProperty("wins", stats.wins());
                kitObj.addProperty("losses", stats.losses());
                kitObj.addProperty("placementGames", stats.placementGames());
                kitObj.addProperty("placementTarget", stats.placementTarget());
                kitObj.addProperty("peakRating", stats.peakRating());
                kitObj.addProperty("grantedTier", stats.grantedTier() == null ? "" : stats.grantedTier());
                kitObj.addProperty("tierColor", stats.tierColor() == null ? "" : stats.tierColor());
                kitObj.addProperty("leaderboardPosition", stats.leaderboardPosition());
                kitObj.addProperty("tr", stats.tr());
                kitObj.addProperty("retired", stats.retired());
                kitObj.addProperty("attained", stats.attained());
                // A series is written only when present, and it reads back as null when absent.
                if (stats.series() != null) {
                    kitObj.add("series", seriesToJson(stats.series()));
                }
                kits.add(kitObj);
            }
        }
        obj.add("kits", kits);
        return obj;
    }

    private static JsonObject seriesToJson(PromotionSeries series) {
        JsonObject obj = new JsonObject();
        obj.addProperty("kind", series.kind());
        obj.addProperty("played", series.played());
        obj.addProperty("target", series.target());
        JsonArray results = new JsonArray();
        if (series.results() != null) {
            series.results().forEach(results::add);
        }
        obj.add("results", results);
        obj.addProperty("testScore", series.testScore());
        obj.addProperty("fromTier", series.fromTier() == null ? "" : series.fromTier());
        obj.addProperty("toTier", series.toTier() == null ? "" : series.toTier());
        obj.addProperty("startedAt", series.startedAt());
        return obj;
    }

    /**
     * Missing fields get defaults: globalPosition -1 and an empty globalRank.
     */
    private static RankedPlayer playerFromJson(JsonObject obj) {
        UUID uuid = null;
        if (obj.has("uuid") && !obj.get("uuid").getAsString().isBlank()) {
            try {
                uuid = UUID.fromString(obj.get("uuid").getAsString());
            } catch (IllegalArgumentException ignored) {
            }
        }

        Map<String, KitStats> kits = new LinkedHashMap<>();
        if (obj.has("kits") && obj.get("kits").isJsonArray()) {
            for (JsonElement element : obj.getAsJsonArray("kits")) {
                // A kit element that is not an object throws, which skips the whole cache entry in
                // loadFromDisk. Kits without an apiKey are stored under "", and a repeated key
                // keeps the last one.
                JsonObject kitObj = element.getAsJsonObject();
                String apiKey = kitObj.has("apiKey") ? kitObj.get("apiKey").getAsString() : "";
                KitStats stats = kitStatsFromJson(apiKey, kitObj);
                kits.put(apiKey, stats);
            }
        }

        int globalPosition = obj.has("globalPosition") ? obj.get("globalPosition").getAsInt() : -1;
        String globalRank = obj.has("globalRank") ? obj.get("globalRank").getAsString() : "";
        // Map.copyOf makes the kits immutable and does not keep the LinkedHashMap's insertion
        // order.
        return new RankedPlayer(uuid, Map.copyOf(kits), globalPosition, globalRank);
    }

    private static KitStats kitStatsFromJson(String apiKey, JsonObject obj) {
        PromotionSeries series = null;
        if (obj.has("series") && obj.get("series").isJsonObject()) {
            series = seriesFromJson(obj.getAsJsonObject("series"));
        }
        // Missing numbers default to 0, except placementTarget, which defaults to 10, and
        // leaderboardPosition, which defaults to -1.
        return new KitStats(
                apiKey,
                intOr(obj, "rating", 0),
                intOr(obj, "gamesPlayed", 0),
                intOr(obj, "wins", 0),
                intOr(obj, "losses", 0),
                intOr(obj, "placementGames", 0),
                intOr(obj, "placementTarget", 10),
                intOr(obj, "peakRating", 0),
                stringOr(obj, "grantedTier", ""),
                stringOr(obj, "tierColor", ""),
                intOr(obj, "leaderboardPosition", -1),
                intOr(obj, "tr", 0),
                series,
                boolOr(obj, "retired", false),
                longOr(obj, "attained", 0L));
    }

    private static PromotionSeries seriesFromJson(JsonObject obj) {
        List<String> results = new ArrayList<>();
        if (obj.has("results") && obj.get("results").isJsonArray()) {
            obj.getAsJsonArray("results").forEach(e -> results.add(e.getAsString()));
        }
        return new PromotionSeries(
                stringOr(obj, "kind", ""),
                intOr(obj, "played", 0),
                intOr(obj, "target", 0),
                List.copyOf(results),
                intOr(obj, "testScore", 0),
                stringOr(obj, "fromTier", ""),
                stringOr(obj, "toTier", ""),
                longOr(obj, "startedAt", 0L));
    }

    private static int intOr(JsonObject json, String key, int fallback) {
        // The primitive check sends JSON null, arrays and objects to the fallback. A non-numeric
        // string primitive still throws from getAsInt.
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsInt() : fallback;
    }

    private static long longOr(JsonObject json, String key, long fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsLong() : fallback;
    }

    private static String stringOr(JsonObject json, String key, String fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : fallback;
    }

    private static boolean boolOr(JsonObject json, String key, boolean fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsBoolean() : fallback;
    }

    /**
     * Record equality on uuid and provider is what makes this usable as a map key.
     */
    private record CacheKey(UUID uuid, RankProvider provider) {
    }

    private record CacheEntry(RankedPlayer player, long fetchedAt) {
        boolean expired(long ttlMillis) {
            // The comparison is strictly greater, so an entry exactly TTL milliseconds old still
            // counts as fresh.
            return System.currentTimeMillis() - fetchedAt > ttlMillis;
        }
    }
}
