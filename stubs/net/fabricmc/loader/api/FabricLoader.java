// Stand-in for Fabric Loader's FabricLoader: the game folder's config/ directory (the host sets the game folder).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static Path gameDir = Path.of(".");

    public static void setGameDir(Path dir) { gameDir = dir; }

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
