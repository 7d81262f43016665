/*
 * Immutable promotion-series state built by fromJson from a JSON object. Each missing field falls
 * back to an empty string, zero or an empty list, so a partial object still produces a record.
 * results keeps the array order and is stored as an unmodifiable copy.
 */
package dev.cymelix.pvphqtagger.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public record PromotionSeries(
	String kind,
	int played,
	int target,
	List<String> results,
	int testScore,
	String fromTier,
	String toTier,
	long startedAt
) {
	public static PromotionSeries fromJson(JsonObject json) {
		final List<String> results = new ArrayList<>();
		// A results value that is not an array is ignored, which gives an empty list.
		if (json.has("results") && json.get("results").isJsonArray()) {
			final JsonArray array = json.getAsJsonArray("results");
			array.forEach(element -> results.add(element.getAsString()));
		}
		return new PromotionSeries(
			json.has("kind") ? json.get("kind").getAsString() : "",
			json.has("played") ? json.get("played").getAsInt() : 0,
			json.has("target") ? json.get("target").getAsInt() : 0,
			List.copyOf(results),
			json.has("testScore") ? json.get("testScore").getAsInt() : 0,
			json.has("fromTier") ? json.get("fromTier").getAsString() : "",
			json.has("toTier") ? json.get("toTier").getAsString() : "",
			json.has("startedAt") ? json.get("startedAt").getAsLong() : 0L
		);
	}
}
