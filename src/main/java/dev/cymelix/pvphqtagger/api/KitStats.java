/*
 * Stores one kit's ranked statistics as an immutable record. The record is built either from a
 * full JSON object by fromJson or from partial data through the of factories, which the tier
 * parsers use. ranked() and inPlacement() derive status from the stored fields. Missing JSON
 * fields fall back to fixed defaults, so a sparse object still yields a complete record.
 */
package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonObject;

public record KitStats(
        String apiKey,
        int rating,
        int gamesPlayed,
        int wins,
        int losses,
        int placementGames,
        int placementTarget,
        int peakRating,
        String grantedTier,
        String tierColor,
        int leaderboardPosition,
        int tr,
        PromotionSeries series,
        boolean retired,
        long attained
) {
    /**
     * A position of -1, which the tier parsers pass, makes this false whatever the tier is.
     */
    public boolean ranked() {
        return leaderboardPosition >= 0 && grantedTier != null && !grantedTier.isBlank();
    }

    /**
     * A target of 0 or less disables placement. The of factories store 0 games against a target of
     * 10, so their records report true.
     */
    public boolean inPlacement() {
        return placementTarget > 0 && placementGames < placementTarget;
    }

    public static KitStats of(String apiKey, int rating, int wins, int losses,
                              String grantedTier, String tierColor, int leaderboardPosition) {
        // gamesPlayed is derived as wins + losses (7 wins and 3 losses give 10), and peakRating
        // copies rating. series is null and tr is 0.
        return new KitStats(apiKey, rating, wins + losses, wins, losses, 0, 10,
                rating, grantedTier, tierColor, leaderboardPosition, 0, null, false, 0L);
    }

    /** Variant that also carries the retired flag. */
    public static KitStats of(String apiKey, int rating, int wins, int losses,
                              String grantedTier, String tierColor, int leaderboardPosition, boolean retired) {
        return new KitStats(apiKey, rating, wins + losses, wins, losses, 0, 10,
                rating, grantedTier, tierColor, leaderboardPosition, 0, null, retired, 0L);
    }

    /** Variant that also carries the retired flag and the {@code attained} value. */
    public static KitStats of(String apiKey, int rating, int wins, int losses,
                              String grantedTier, String tierColor, int leaderboardPosition,
                              boolean retired, long attained) {
        return new KitStats(apiKey, rating, wins + losses, wins, losses, 0, 10,
                rating, grantedTier, tierColor, leaderboardPosition, 0, null, retired, attained);
    }

    public static KitStats fromJson(String apiKey, JsonObject json) {
        PromotionSeries series = null;
        // A series is parsed only when the field is a JSON object; otherwise it stays null.
        if (json.has("series") && json.get("series").isJsonObject()) {
            series = PromotionSeries.fromJson(json.getAsJsonObject("series"));
        }
        // Defaults are a placementTarget of 10, a leaderboardPosition of -1 (so ranked() is false
        // when the field is absent), empty strings, false for retired, and 0 for every other
        // number.
        return new KitStats(
                apiKey,
                intOr(json, "rating", 0),
                intOr(json, "gamesPlayed", 0),
                intOr(json, "wins", 0),
                intOr(json, "losses", 0),
                intOr(json, "placementGames", 0),
                intOr(json, "placementTarget", 10),
                intOr(json, "peakRating", 0),
                stringOr(json, "grantedTier", ""),
                stringOr(json, "tierColor", ""),
                intOr(json, "leaderboardPosition", -1),
                intOr(json, "tr", 0),
                series,
                boolOr(json, "retired", false),
                longOr(json, "attained", 0L)
        );
    }

    /**
     * A key that is absent, JSON null, an object or an array uses the fallback. A primitive of the
     * wrong kind, such as a non-numeric string read as an int, still makes Gson throw.
     */
    private static int intOr(JsonObject json, String key, int fallback) {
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
}
