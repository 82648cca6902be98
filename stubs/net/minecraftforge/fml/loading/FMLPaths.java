// Stand-in for Forge's game paths (host code, not the mod's): CONFIGDIR is the game directory's config folder.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Forge also has GAMEDIR, MODSDIR and more.
     */
    CONFIGDIR;

    private static Path gameDir = Path.of(".");

    /** Host side: the game directory the game was started in. */
    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path get() { return gameDir.resolve("config"); }
}
