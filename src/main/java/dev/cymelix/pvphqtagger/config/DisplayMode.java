package dev.cymelix.pvphqtagger.config;

/** Which tier a tag slot shows. */
public enum DisplayMode {
    /**
     * HIGHEST is the fallback for every slot mode left null.
     */
    HIGHEST,

    GLOBAL,

    KIT,

    AUTO
}
