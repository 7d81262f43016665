package dev.cymelix.pvphqtagger.config;

/** Color palette applied to the tags. */
public enum ColorStyle {
    /**
     * MODERN is also the fallback whenever the stored style is null.
     */
    MODERN,

    CLASSIC,

    PVPTIERS,

    MCTIERS
}
