/*
 * Holds constants shared across the mod: its id and display name, a logger named after the display
 * name that the API clients log through, the User-Agent string and the default API base address.
 */
package dev.cymelix.pvphqtagger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PvpHQTagger {
    public static final String MOD_ID = "pvphqtagger";
    public static final String MOD_NAME = "Universal Tier Tagger";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);

    public static final String API_USER_AGENT = "UniversalTierTagger/1.0.0 (SampleStudio; +https://tagger.example)";
    public static final String DEFAULT_API_BASE = "https://tagger.example/api";

    private PvpHQTagger() {
    }
}
