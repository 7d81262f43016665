package dev.cymelix.pvphqtagger.compat;

/**
 * Tells whether the game runs inside Lunar Client. Lunar starts the game from its own main class,
 * so the JVM's start command names a Lunar package; a plain Fabric client starts from Fabric's
 * launcher. Read once, since it cannot change while the game runs.
 */
public final class LunarCompat {
    private static final boolean LUNAR =
            System.getProperty("sun.java.command", "").startsWith("com.moonsworth.lunar.");

    private LunarCompat() {
    }

    public static boolean isLunarClient() {
        return LUNAR;
    }
}
