package dev.cymelix.pvphqtagger.config;

/** A corner of the HUD panel. */
public enum HudAnchor {
    /**
     * TOP_LEFT is the fallback whenever the stored anchor is null.
     */
    TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
